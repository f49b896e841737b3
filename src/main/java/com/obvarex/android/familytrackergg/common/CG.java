/*
 * Runs once per alarm and then stops. Each start shows a foreground notification, reads the GPS
 * window from preferences, and starts GPL2 with the open extra when the app's process is not in
 * the foreground and the clock falls inside the window. It then schedules the next alarm and
 * starts TS2 with command kind 66 before calling stopSelf. A partial wake lock taken in onCreate
 * for 1000 ms covers the work, and onDestroy releases it if it is still held.
 */
package com.obvarex.android.familytrackergg.common;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.obvarex.android.familytrackergg.MainActivity2;
import com.obvarex.android.familytrackergg.R;
import com.obvarex.android.familytrackergg.TrackerUtils;

import java.sql.Timestamp;
import java.util.List;

public class CG extends Service {
	/* Short-lived service started by an alarm: while the app is not in the
	  foreground it restarts the location service inside the GPS time window,
	  then sets the alarm again, starts the sending service and stops itself.
	 */
	private Intent trackIntent;
	/**
	 * Built once in onCreate with the open extra, so GPL2 requests 60-second updates when started
	 * from here.
	 */
	private Intent locationIntent;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set in onStartCommand before isAppInForeground runs; it is null until then.
	 */
	private ActivityManager activityManager;

	/**
	 * Returns true only when a running process named exactly as the app's package has foreground
	 * importance; a background or missing process gives false.
	 */
	private boolean isAppInForeground() {
		 List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
	        if (runningAppProcesses.size() == 0) {
	            return false;
	        } else {
	            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
	                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.processName.equals("com.obvarex.android.familytrackergg")) {
	                    return true;
	                }
	            }
	            return false;
	        }
	}

	/**
	 * Same notification as GPL2's, with the same id 110 in startForeground, so both services show
	 * one notice.
	 */
	private Notification createNotification(){
		Intent notificationIntent=new Intent(this, MainActivity2.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras each time; tapping opens MainActivity2 and clears activities above it.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			// The channel id must match the one created in createNotificationChannel, or the
			// notification is not shown on O and later.
			builder=new Notification.Builder(this, "com.obvarex.android.familytrackergg.channelid1");
		}else{
			builder=new Notification.Builder(this);
		}

		builder.setContentTitle(getString(R.string.notification_title))
				.setContentText(getString(R.string.notification_content_locating))
				.setContentIntent(pendingIntent)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification))
				.setSmallIcon(R.drawable.ic_notification)
				.setTicker(getString(R.string.notification_content_locating))
				.setAutoCancel(true)
				.setOngoing(true)
				.setWhen(System.currentTimeMillis());

		// Before Jelly Bean, build() is not available, so getNotification() is used.
		return (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)?builder.build():builder.getNotification();

	}

	/**
	 * Channel creation exists only on O and later; the call can repeat on each onCreate because
	 * the channel id stays the same.
	 */
	private void createNotificationChannel(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			NotificationChannel channel=new NotificationChannel("com.obvarex.android.familytrackergg.channelid1", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			channel.enableLights(false);
			channel.setShowBadge(false);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * The lock is released only while held; once the 1000 ms timeout has passed it is no longer
	 * held and the field is left as is.
	 */
	private void releaseWakeLock() {
		if ((wakeLock != null) && wakeLock.isHeld()) {
			wakeLock.release(); wakeLock = null;
		}
	}

	/**
	 * A call with a null lock creates it; a lock that is not held is then acquired for 1000 ms.
	 */
	public PowerManager.WakeLock acquireWakeLock(Context context, PowerManager.WakeLock wakeLock) {
		Log.i("FamilyTrackerGG", "Acquiring wake lock.");
		try {
			PowerManager pm = (PowerManager) context.getSystemService(
					Context.POWER_SERVICE);
			if (pm == null) {
				Log.e("FamilyTrackerGG", "Power manager null.");
			} else if (wakeLock == null) {
				//a newly created lock is acquired below
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"FamilyTrackerGG:WakeLock:Tag2");
				if (wakeLock == null) {
					Log.e("FamilyTrackerGG", "Cannot create a new wake lock.");
				}
			}
			if (wakeLock != null && !wakeLock.isHeld()) {
				wakeLock.acquire(1000);
				if (!wakeLock.isHeld()) Log.e("FamilyTrackerGG", "Cannot acquire wake lock.");
			}
		} catch (RuntimeException e) {
			Log.e("FamilyTrackerGG", e.getMessage(), e);
		}

		return wakeLock;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		// GPL2 reads this extra in onStartCommand; "open" switches it to 60-second updates.
		locationIntent = new Intent(this, GPL2.class);
		locationIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_ifOpenGpsListener", "open");
		trackIntent= new Intent(this, TS2.class);
		// The value 66 matches the kind GPL2 uses for its database rows and its own TS2 intent.
		trackIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_SentOutCmdKind", 66);
		wakeLock = acquireWakeLock(this, wakeLock);
		createNotificationChannel();
	}
	@Override
	public void onDestroy() {
		Log.d("FamilyTrackerGG", "CG.onDestroy---");
		stopForeground(true);
		releaseWakeLock();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d("FamilyTrackerGG","cg: onStart---");
		// Puts the service in the foreground before any work, under the channel created in
		// onCreate.
		startForeground(110, createNotification());

		activityManager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);

		java.sql.Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f...", so characters 11 to 19 are
		// "hh:mm:ss", for example "08:00:00".
		String curTime = timestamp.toString().substring(11, 19);

		String gpsBeginTime = TrackerUtils.getPrefString(this, "GPSBeginTime", "08:00");
		String gpsEndTime = TrackerUtils.getPrefString(this, "GPSEndTime", "20:00");

		//only restart location while the app is not in the foreground
		if(!isAppInForeground()) {

			// Times compare as strings, so this works only for zero-padded "HH:mm" values; equal
			// begin and end match neither branch, and nothing is restarted.
			int comapreStart = gpsBeginTime.compareTo(gpsEndTime);
			if (comapreStart < 0) {
				// Daytime window, begin inclusive, end exclusive: with 08:00 to 20:00, "08:00:00"
				// sorts after "08:00" and restarts, while "20:00:00" also sorts after "20:00", so
				// at 20:00:00 nothing starts.
				if (curTime.compareTo(gpsBeginTime) >= 0 && curTime.compareTo(gpsEndTime) < 0) {
					//restart the service
					Log.d("FamilyTrackerGG", "CG: restart location---");
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
						startService(locationIntent);
					} else {
						startForegroundService(locationIntent);
					}
				}
			} else if (comapreStart > 0) {
				// Window across midnight, such as 22:00 to 06:00: 23:15:00 and 05:30:00 both
				// restart location, while 12:00:00 does not.
				if (curTime.compareTo(gpsBeginTime) >= 0 || curTime.compareTo(gpsEndTime) < 0) {
					Log.d("FamilyTrackerGG", "CG: restart location---");
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
						startService(locationIntent);
					} else {
						startForegroundService(locationIntent);
					}
				}
			}
		}

		//set the alarm again no matter what happened above
		Log.d("FamilyTrackerGG",  "CG: set alarm to check location---");
		// Runs whether or not location was restarted, so the chain of alarms goes on.
		TrackerUtils.scheduleLocationAlarm(this);

		// Started every run, even with the app in the foreground or outside the window.
		startService(trackIntent);
		// Stops the service right after starting the others, so onDestroy releases the wake lock
		// and removes the notification.
		stopSelf();

		return START_NOT_STICKY;
	}

}
