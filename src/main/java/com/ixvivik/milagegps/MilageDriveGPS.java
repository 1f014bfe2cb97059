/*
 * Plain value holder for one row of the GPS mileage list: icon resource, category label, distance
 * shown to the user, and the property code the adapter sends when that category is reset.
 */
package com.ixvivik.milagegps;

public class MilageDriveGPS {
	private int image;
	private String catagery;
	/**
	 * Boxed; the adapter unboxes it when comparing against thresholds, so a null here would throw
	 * there.
	 */
	private Double distance;
	private String propertyCode;
	
	public MilageDriveGPS (int image, String catagery, Double distance, String propertyCode){
		this.image = image;
		this.catagery = catagery;
		this.distance = distance;
		this.propertyCode = propertyCode;
	}
	
	public int getImage(){
		return this.image;
	}
	public String getCatagery(){
		return this.catagery;
	}
	public Double getDistance(){
		return this.distance;
	}
	public void setImage(int image){
		this.image = image;
	}
	public void setCatagery(String catagery){
		this.catagery = catagery;
	}
	public void setDistance(Double distance){
		this.distance = distance;
	}
	public String getPropertyCode() {
		return propertyCode;
	}
	public void setPropertyCode(String propertyCode) {
		this.propertyCode = propertyCode;
	}
}
