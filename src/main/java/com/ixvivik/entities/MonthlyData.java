/*
 * The month's six checklist answers as the server sends them under User's mdata; any answer absent
 * from the reply stays false.
 */
package com.ixvivik.entities;

/**
 * The six monthly checklist answers, under the keys MonthlyInspectionData posts.
 */
public class MonthlyData {
	private boolean sparetire;
	private boolean hub;
	private boolean fluid;
	private boolean windscreen;
	private boolean viper;
	private boolean jack;

	public boolean isSparetire() {
		return sparetire;
	}

	public boolean isHub() {
		return hub;
	}

	public boolean isFluid() {
		return fluid;
	}

	public boolean isWindscreen() {
		return windscreen;
	}

	/**
	 * Named as the key it is read from; renaming it breaks the mapping.
	 */
	public boolean isViper() {
		return viper;
	}

	public boolean isJack() {
		return jack;
	}
}
