package com.ixvivik.mileage;

/**
 * One mileage row: its index, bullet image, category label, the property code sent to the server
 * and the current and next readings.
 */
public class MileageDrive {
	private int id;
	private int imageID;
	private String category;
	private String propertyCode;
	private String currentMileage;
	private String nextMileage;

	public MileageDrive(int id, int imageID, String category, String propertyCode, String currentMileage, String nextMileage) {
		this.id = id;
		this.imageID = imageID;
		this.category = category;
		this.propertyCode = propertyCode;
		this.currentMileage = currentMileage;
		this.nextMileage = nextMileage;
	}

	public int getId() {
		return id;
	}

	public int getImageID() {
		return imageID;
	}

	public String getCategory() {
		return category;
	}

	public String getPropertyCode() {
		return propertyCode;
	}

	public String getCurrentMileage() {
		return currentMileage;
	}

	public void setCurrentMileage(String currentMileage) {
		this.currentMileage = currentMileage;
	}

	public String getNextMileage() {
		return nextMileage;
	}

	public void setNextMileage(String nextMileage) {
		this.nextMileage = nextMileage;
	}
}
