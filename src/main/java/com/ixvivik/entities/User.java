package com.ixvivik.entities;

import java.util.List;

/**
 * The driver as the server sends it at login; Gson reads and writes it, so the field names are
 * the JSON keys.
 */
public class User {
	private String app;
	private String vehicle_no;
	private MileageRecordGPS mileage;
	private MileageChange change;
	private List<TFDetail> bsa;
	private boolean daily;
	private DailyDataRecord ddata;
	private boolean monthly;
	private MonthlyData mdata;

	public String getApp() {
		return app;
	}

	public String getVehicle_no() {
		return vehicle_no;
	}

	public MileageRecordGPS getMileage() {
		return mileage;
	}

	public void setMileage(MileageRecordGPS mileage) {
		this.mileage = mileage;
	}

	public MileageChange getChange() {
		return change;
	}

	public void setChange(MileageChange change) {
		this.change = change;
	}

	public List<TFDetail> getBsa() {
		return bsa;
	}

	public void setBsa(List<TFDetail> bsa) {
		this.bsa = bsa;
	}

	public boolean isDaily() {
		return daily;
	}

	public DailyDataRecord getDdata() {
		return ddata;
	}

	public boolean isMonthly() {
		return monthly;
	}

	public MonthlyData getMdata() {
		return mdata;
	}
}
