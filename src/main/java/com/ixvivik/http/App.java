package com.ixvivik.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.ixvivik.caredrive.R;
import com.ixvivik.helper.DeviceInfo;

/**
 * The server's address from the settings in res, the signed-in credentials, kept in preferences
 * so that they outlive a restart, and the device's GPS state.
 */
public class App {
	private SharedPreferences settings;
	private String host;
	private String port;
	private String url;
	private DeviceInfo client = new DeviceInfo();

	/**
	 * Must run on a thread with a Looper, which delivers the GPS fixes to the client.
	 */
	public App(Context context) {
		settings = context.getSharedPreferences("application", Context.MODE_PRIVATE);
		host = context.getString(R.string.server_host);
		port = context.getString(R.string.server_port);
		url = "http://" + host + ":" + port + "/";
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, client);
	}

	public void setApplication(String user, String password, boolean remember, String url) {
		settings.edit().putString("user", user).putString("password", password).putBoolean("remember", remember).commit();
		this.url = url;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return settings.getString("user", "");
	}

	public String getPassword() {
		return settings.getString("password", "");
	}

	public boolean getRemembere() {
		return settings.getBoolean("remember", false);
	}

	public DeviceInfo getClient() {
		return client;
	}
}
