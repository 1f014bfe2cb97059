/*
 * Receives a broadcast and, in debug mode, logs that it ran; it takes no other action.
 */
package com.ixvivik.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvivik.caredrive.GlobalInstance;

public class PullReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(GlobalInstance.getInstance().getDebug()){
			Log.d("FFA-FETCHING","Alarm Receiver Executed!");
		}
	}

}
