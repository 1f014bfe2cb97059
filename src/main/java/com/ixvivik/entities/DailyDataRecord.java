/*
 * The day's checklist as the server sends it: ten flags with getters only, which Gson sets by
 * field name from User's ddata, so an answer missing from the reply reads as false.
 */
package com.ixvivik.entities;

/**
 * The ten daily checklist answers, under the keys DailyInspectionData posts.
 */
public class DailyDataRecord {
	/**
	 * Each field name must match its JSON key exactly, spelling included, or the value stays
	 * false.
	 */
	private boolean guages;
	private boolean tire;
	private boolean coolant;
	private boolean battery;
	private boolean engineoil;
	private boolean mirror;
	private boolean horn;
	private boolean seatbelt;
	private boolean brake;
	private boolean steering;

	public boolean isGuages() {
		return guages;
	}

	public boolean isTire() {
		return tire;
	}

	public boolean isCoolant() {
		return coolant;
	}

	public boolean isBattery() {
		return battery;
	}

	public boolean isEngineoil() {
		return engineoil;
	}

	public boolean isMirror() {
		return mirror;
	}

	public boolean isHorn() {
		return horn;
	}

	public boolean isSeatbelt() {
		return seatbelt;
	}

	public boolean isBrake() {
		return brake;
	}

	public boolean isSteering() {
		return steering;
	}
}
