/*
 * Keeps a foreground service receiving fused location updates at a rate set by the extra in each
 * start intent: open gives 60 s, fast gives 1 to 3 s, close stops it. Each fix is checked for
 * plausible speed and time, then broadcast locally for display. Inside the GPSBeginTime–GPSEndTime
 * window, at most one fix per about 57 s is written to TrackerDb with kind 66 and TS2 is started
 * to send it. A partial wake lock and the open database last from onCreate to onDestroy.
 */
package com.obvarex.android.familytrackergg.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.obvarex.android.familytrackergg.MainActivity2;
import com.obvarex.android.familytrackergg.R;
import com.obvarex.android.familytrackergg.TrackerDb;
import com.obvarex.android.familytrackergg.TrackerUtils;

public class GPL2 extends Service {
	//Gets locations through FusedLocationProviderClient.
	
	private LocationRequest locationRequest;
	private FusedLocationProviderClient fusedLocationClient;
	private LocationCallback locationCallback;
	private Context context;
	private LocalBroadcastManager broadcastManager;
	private Intent latLngIntent;
	private Intent trackIntent;
	/**
	 * In km/h, compared against the location's speed after conversion from m/s.
	 */
	private static final float maxSpeed = 1000.0f;
	private static final long oneDayMillis=24*3600*1000L;
	/**
	 * Both hold location times, not clock times; lastUploadTime is 0 until the first row is
	 * written.
	 */
	private long lastLocationTime=0, lastUploadTime=0;
	private float speedKmh=0.0f;
	private float accuracy=0.0f;
	/**
	 * Reset to 60000 on every start, including fast mode, so the database write rate does not
	 * follow the request interval.
	 */
	private int minIntervalMs;
	private PowerManager.WakeLock wakeLock;
	private TrackerDb trackerDb;
	private void requestLocationUpdates() {
		try{
			// Callbacks run on the calling thread's looper, here the main thread from
			// onStartCommand; calling again with the same callback replaces the earlier request.
			fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
		}catch(SecurityException se){
			Log.e("FamilyTrackerGG", "Location SecurityException", se);
		}
	}
	
	private void handleLocation(Location location){
		lastLocationTime=location.getTime();
		// getSpeed is in m/s; times 3.6 gives km/h, so 10 m/s becomes 36 km/h.
		speedKmh=location.getSpeed()*3.6f;
		accuracy=location.getAccuracy();

		String timeText=TrackerUtils.formatTimestamp(lastLocationTime, 19);
		// An invalid fix is dropped before the broadcast, so the display never sees it.
		if(!isLocationValid(lastLocationTime, speedKmh, accuracy)){
			Log.d("FamilyTrackerGG","GPL2:error location:"+timeText);
			return;
		}

		// Catches a fix dated about one day ahead: with now + 24 h + 30 s the difference is 30 s,
		// under 2 minutes, so the time is shifted back one day.
		if(Math.abs(lastLocationTime-System.currentTimeMillis()-oneDayMillis)<2*60*1000L){
			//location time is about one day ahead of the clock: shift it back
			lastLocationTime-=oneDayMillis;
			location.setTime(lastLocationTime);
		}
		
		//send the location to be displayed
		latLngIntent.putExtra("com.obvarex.android.familytrackergg.location", location);
		broadcastManager.sendBroadcast(latLngIntent);

		// Writes the first fix, then one whose time is over minIntervalMs minus 3 s past the last
		// write: at 60000, a fix 58 s later is saved and one 50 s later is not.
		if(isInGpsTimeWindow(timeText) && (lastUploadTime==0 || (lastLocationTime-lastUploadTime)>minIntervalMs-3*1000) ) {
			trackerDb.insertLocation(66, location);
			lastUploadTime = lastLocationTime;
			startService(trackIntent);
		}
	}
	
	/**
	 * Rejects a fix at 1000 km/h or more, or dated more than two days from the device clock;
	 * accuracy plays no part.
	 */
	private boolean isLocationValid(long locTime, float speedKmh, float accuracy){
		long curTime=System.currentTimeMillis();

		if(
			speedKmh>=maxSpeed || Math.abs(locTime-curTime)>2*oneDayMillis
		)
			return false;
		else
			return true;
	}

	/**
	 * Compares hh:mm from the fix text; equal begin and end give false, and both ends are
	 * inclusive, so with 08:00 to 20:00 a fix at 20:00 counts, and across midnight 22:00 to 06:00
	 * both 23:10 and 06:00 count.
	 */
	private boolean isInGpsTimeWindow(String timeText){
		String gpsBeginTime=TrackerUtils.getPrefString(this, "GPSBeginTime", "08:00");
		String gpsEndTime=TrackerUtils.getPrefString(this, "GPSEndTime", "20:00");
		// Characters 11 to 16 of the text from formatTimestamp are taken as the hh:mm part.
		String hhMM=timeText.substring(11, 16);
		if(gpsBeginTime.equals(gpsEndTime))
			return false;
		else if(gpsBeginTime.compareTo(gpsEndTime)<0)
			return (gpsBeginTime.compareTo(hhMM)<=0 && hhMM.compareTo(gpsEndTime)<=0);
		else
			return (gpsBeginTime.compareTo(hhMM)<=0 || hhMM.compareTo(gpsEndTime)<=0);
	}

	private void removeLocationUpdates() {
		fusedLocationClient.removeLocationUpdates(locationCallback);
	}

	/**
	 * Same channel id as CG's, so both services post under one channel.
	 */
	private void createNotificationChannel(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			NotificationChannel channel=new NotificationChannel("com.obvarex.android.familytrackergg.channelid1", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			channel.enableLights(false);
			channel.setShowBadge(false);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		}
	}

	private Notification createNotification(){
		Intent notificationIntent=new Intent(this, MainActivity2.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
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

		return (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)?builder.build():builder.getNotification();

	}

	private void releaseWakeLock() {
		if ((wakeLock != null) && wakeLock.isHeld()) {
			wakeLock.release(); wakeLock = null;
		}
	}

	/**
	 * Same as CG's, but the lock has no timeout here.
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
						"FamilyTrackerGG:WakeLock:Tag1");
				if (wakeLock == null) {
					Log.e("FamilyTrackerGG", "Cannot create a new wake lock.");
				}
			}
			if (wakeLock != null && !wakeLock.isHeld()) {
				// Acquired without a timeout, so it is held until onDestroy.
				wakeLock.acquire();
				if (!wakeLock.isHeld()) Log.e("FamilyTrackerGG", "Cannot acquire wake lock.");
			}
		} catch (RuntimeException e) {
			Log.e("FamilyTrackerGG", e.getMessage(), e);
		}

		return wakeLock;
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Binding throws, so this service works only through startService or
		// startForegroundService.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate(){
		Log.d("FamilyTrackerGG", "GPL2:OnCreate()---");

		context=this;
		broadcastManager=LocalBroadcastManager.getInstance(context);
		latLngIntent=new Intent("com.obvarex.android.familytrackergg.latlngDisplay");
		//started after a good location has been saved in the local db
		trackIntent= new Intent(this, TS2.class);
		trackIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_SentOutCmdKind", 66);
		
		//Initialize locationRequest and LocationCallback here but request Location updates later
		locationRequest=LocationRequest.create();
		// These starting values are replaced in onStartCommand before updates are requested in
		// open or fast mode.
		locationRequest.setInterval(5000);
		locationRequest.setFastestInterval(1000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationSettingsRequest.Builder builder=new LocationSettingsRequest.Builder();
		builder.addLocationRequest(locationRequest);
		LocationSettingsRequest locationSettingsRequest=builder.build();
		//Check LocationSettings to get ready
		LocationServices.getSettingsClient(this).checkLocationSettings(locationSettingsRequest);
		
		fusedLocationClient=LocationServices.getFusedLocationProviderClient(context);
		// Only the last location of each batch is handled; earlier ones in the same result are
		// skipped.
		locationCallback=new LocationCallback(){
			@Override
			public void onLocationResult(LocationResult locationResult) {
				handleLocation(locationResult.getLastLocation());
			}
		};
		// Opened once here and closed in onDestroy; handleLocation writes to it while the service
		// lives.
		trackerDb=new TrackerDb(this);
		trackerDb.open();

		wakeLock = acquireWakeLock(this, wakeLock);
		createNotificationChannel();
	}

	@Override
	public void onDestroy() {
		Log.d("FamilyTrackerGG", "GPL2:onDestroy()---");

		stopForeground(true);
		releaseWakeLock();

		if(trackerDb!=null)
			trackerDb.close();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("FamilyTrackerGG", "GPL2: OnStart()---");
		
		String locationOp="open";
		// A null intent, as on a restart after START_STICKY, or a missing extra falls back to
		// open.
		if(intent!=null) {
			locationOp=intent.getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_ifOpenGpsListener");
			if(locationOp==null)
				locationOp="open";
		}

		minIntervalMs=60000;
		// An unknown value matches no case; the service then returns START_STICKY with nothing
		// changed.
		switch(locationOp){
			case "open":
				startForeground(110, createNotification());
				locationRequest.setFastestInterval(60000);
				locationRequest.setInterval(60000);
				Log.d("FamilyTrackerGG","GPL2:INTERVAL=60s,60s");
				requestLocationUpdates(); 
				break;
			case "close":
				// Reschedules the GPS alarms before stopping updates and the service; this path
				// returns START_NOT_STICKY so the system does not restart it.
				Log.d("FamilyTrackerGG","GPL2: close now!---");
				TrackerUtils.scheduleGpsAlarms(context,false);
				removeLocationUpdates();
				stopSelf(); 
				return START_NOT_STICKY;
			case "fast":
				startForeground(110, createNotification());
				// Fast mode asks for a fix every 3 s, but with minIntervalMs at 60000 only about
				// one per 57 s still reaches the database.
				locationRequest.setFastestInterval(1000);
				locationRequest.setInterval(3000);
				Log.d("FamilyTrackerGG","GPL2:INTERVAL=1000,3000.");
				requestLocationUpdates();
				break;
		}

		// Asks the system to restart the service after it is killed; the restart then arrives with
		// a null intent and opens at 60 s.
		return START_STICKY;
	}


}
