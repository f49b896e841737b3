/*
 * Logs the action of each broadcast it receives and reschedules the GPS alarms through
 * TrackerUtils.scheduleGpsAlarms with false.
 */
package com.obvarex.android.familytrackergg.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvarex.android.familytrackergg.TrackerUtils;

public class BW extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("FamilyTrackerGG", "BW intent="+intent.getAction());
		TrackerUtils.scheduleGpsAlarms(context, false);
		
	}

}
