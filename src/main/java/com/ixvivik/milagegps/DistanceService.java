/*
 * Each intent delivered to this IntentService is handled off the main thread by calling
 * calculateDistance, which ignores the intent's contents.
 */
package com.ixvivik.milagegps;

import android.app.IntentService;
import android.content.Intent;

public class DistanceService extends IntentService {
	public DistanceService() {
		super("CareDriveDistaceService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		calculateDistance();
	}
	
	private void calculateDistance(){
		
	}
}
