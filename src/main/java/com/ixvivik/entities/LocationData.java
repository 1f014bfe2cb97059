package com.ixvivik.entities;

/**
 * One GPS fix as it is stored and sent: time in seconds since the epoch, distance in meters from
 * the fix before it.
 */
public class LocationData {
	private String lat;
	private String lng;
	private long time;
	private String distance;

	public LocationData() {
	}

	public LocationData(String lat, String lng, long time, String distance) {
		this.lat = lat;
		this.lng = lng;
		this.time = time;
		this.distance = distance;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public long getTime() {
		return time;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
