package com.ixvivik.helper;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.gson.Gson;
import com.ixvivik.entities.LocationData;

/**
 * Holds the last GPS fix; App registers it for the GPS provider's updates. Every value is null
 * until the first fix arrives.
 */
public class DeviceInfo implements LocationListener {
	private String latitude;
	private String longitude;
	private String speed;
	private String accuracy;
	private long time;

	@Override
	public void onLocationChanged(Location location) {
		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());
		speed = String.valueOf(location.getSpeed());
		accuracy = String.valueOf(location.getAccuracy());
		time = location.getTime() / 1000L;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public String getDeviceLatitude() {
		return latitude;
	}

	public String getDeviceLongitude() {
		return longitude;
	}

	public String getDeviceSpeed() {
		return speed;
	}

	public String getLocationAccuracy() {
		return accuracy;
	}

	/**
	 * The last fix as LocationData JSON, with its time in seconds and a distance of "0".
	 */
	public String getLocationRequestParamsJson() {
		return new Gson().toJson(new LocationData(latitude, longitude, time, "0"));
	}
}
