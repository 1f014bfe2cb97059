/*
 * Starts LocationService each time its broadcast arrives and does no other work itself.
 */
package com.ixvivik.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GlobalInstance.LocationServiceAlarm and starts LocationService.
 */
public class LocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A fresh intent is built, so nothing in the broadcast's extras reaches the service.
		context.startService(new Intent(context, LocationService.class));
	}

}
