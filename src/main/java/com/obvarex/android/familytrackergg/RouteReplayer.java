/*
 * Draws a recorded route on a map, either all at once or animated minute by minute. setLocations
 * must run first, because it builds the LatLng list and camera bounds that start reads. start
 * parses the replay window, then either draws the whole polyline with spaced markers or runs step,
 * which draws the segments and markers for points due in each simulated minute, advances a
 * progress bar and reschedules itself through a Handler. A play button pauses by removing the
 * pending step message and resumes by sending it again; stop cancels pending steps and removes
 * everything drawn.
 */
package com.obvarex.android.familytrackergg;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obvarex.android.familytrackergg.bean.LocationBean;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class RouteReplayer {
	/**
	 * points[i] is the LatLng of locations[i], so indexes in the two lists must stay aligned.
	 */
	private ArrayList<LatLng> points;
	private ArrayList<LocationBean> locations;
	private ArrayList<Marker> markers;
	private ArrayList<Polyline> trailSegments;
	private Polyline trailSegment;
	private LatLngBounds.Builder boundsBuilder;
    private GoogleMap map;
    private PolylineOptions polylineOptions;
    String timeText;//for check time
    private DecimalFormat speedFormat;
    private boolean paused;
    private LinearLayout infoPanel;
    private LinearLayout playButton;
    private ProgressBar progressBar;
    private TextView timeView;
    long startTime;
    /**
     * Number of minute steps, counting both ends of the window; it is also the progress bar
     * maximum.
     */
    int minuteCount;
    int pointCount;
    /**
     * Real milliseconds spent per replayed minute, capped at 5000.
     */
    long frameDelay;
    long pauseStart;//for setting animation start time when pause or resume
    long pausedDuration;//for setting animation start time when pause or resume
    long startMillis;
    long endMillis;
    long pointTime;
    String timeLabel;

	int minuteIndex;
	int pointIndex;

	BitmapDescriptor pointIcon;
	BitmapDescriptor arrowIcon;
    long currentMillis=0;
    /**
     * Location time of the last point that got a marker, so that markers are spaced at least one
     * minute apart.
     */
    long lastMarkerMillis=0;
    private String speedUnit="km/h";
    private String accuracyUnit="m";

	public RouteReplayer(GoogleMap map, int linecolor,
			int width, LinearLayout infoPanel,
			LinearLayout playButton, ProgressBar progressBar, TextView timeView) {
		super();
		pointIcon = BitmapDescriptorFactory.fromResource(R.drawable.red_point_10);
		arrowIcon = BitmapDescriptorFactory.fromResource(R.drawable.arrow_up_16_2);
		this.map = map;
		polylineOptions = new PolylineOptions().color(linecolor).width(width)
				.geodesic(true);
		speedFormat = new DecimalFormat("0.#");
		paused = false;
		this.infoPanel = infoPanel;
		this.playButton = playButton;
		this.progressBar = progressBar;
		this.timeView = timeView;
		pausedDuration = 0L;
		pauseStart = 0L;
		this.timeView.setTextColor(Color.WHITE);
	}

	/**
	 * Adds a marker for locations[index] at points[index]: an arrow rotated to the bearing, or a
	 * plain dot when the bearing is negative; the title is the formatted fix time.
	 */
	private void addMarker(int index) {
		int bearing;
		MarkerOptions markerOptions;
		LocationBean locationBean = locations.get(index);
		bearing = (int) locationBean.getBearing();
		double speed = locationBean.getSpeed();
		double accuracy = locationBean.getAccuracy();
		String title = TrackerUtils.formatTimestamp(
				locationBean.getLocationTime(),19);
		String snippet;
		String accuracySnippet="";
		//form content of Marker
		if(speed<0)
			snippet="";
		else
			snippet=speedFormat.format(speed)+speedUnit;
		if(accuracy<1)
			accuracySnippet = "";
		else
			accuracySnippet="~"+(int)accuracy+accuracyUnit;
		if(snippet.equals("")) {
			snippet=accuracySnippet;
		} else {
			if(!accuracySnippet.equals(""))
				snippet+="    "+accuracySnippet;
		}

		if (bearing < 0)
			markerOptions = new MarkerOptions().position(points.get(index))
					.icon(pointIcon);
		else
			markerOptions = new MarkerOptions().position(points.get(index))
					.icon(arrowIcon).rotation(bearing);
		// Anchoring at the centre makes the rotated arrow or dot sit on the point itself.
		markerOptions.anchor(0.5f, 0.5f).title(title).snippet(snippet);
		markers.add(map.addMarker(markerOptions));
	}

	/**
	 * One animation frame: draws every point due by the current simulated minute, advances the
	 * progress bar, then schedules the next frame through the handler.
	 */
	private void step() {
		long elapsed;
		long gap;

		// minuteCount counts both end minutes, so the last step is the end minute itself.
		if (minuteIndex >= minuteCount) {
			infoPanel.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			paused = false;
			return;
		}
		// Example: with startMillis at 10:00 and minuteIndex 3, currentMillis is 10:03:00.
		currentMillis = startMillis+minuteIndex*60*1000;
		timeLabel = new Timestamp(currentMillis).toString();

		// Every point due by this minute is drawn in this step, so several fixes within one minute
		// are drawn together.
		while (pointIndex < pointCount) {
			pointTime = locations.get(pointIndex).getLocationTime();
			timeText = TrackerUtils.formatTimestamp(pointTime,19);
			// Points are compared by their formatted text against timeLabel, not by millis, so
			// this orders them in time only while both strings share the same date-time layout.
			if (timeLabel.compareTo(timeText) >= 0) {
				// The first point gets only a marker. Each later point gets a polyline segment
				// from the previous point, plus a marker if at least 60 s passed since the last
				// one.
				if (pointIndex == 0) {
					addMarker(0);
					lastMarkerMillis=pointTime;
				} else {
					trailSegment = map.addPolyline(polylineOptions);
					// subList's end is exclusive, so each segment holds exactly two points: the
					// previous one and this one.
					trailSegment.setPoints(points.subList(pointIndex - 1,
							pointIndex + 1));
					trailSegments.add(trailSegment);
					if(pointTime-lastMarkerMillis>=60000L) {
						addMarker(pointIndex);
						lastMarkerMillis=pointTime;
					}
				}
				timeView.setText(timeText);
                pointIndex++;
			} else break;
		}
		// Progress counts finished minutes, so it reaches minuteCount on the last frame.
		progressBar.setProgress(++minuteIndex);
		
		//send a new message with appropriate delay
		elapsed = SystemClock.uptimeMillis() - pausedDuration - startTime;//must remove paused milliseconds
		// This aligns the next frame to a frameDelay grid measured from startTime, so the time
		// spent drawing does not pile up as drift. Example: frameDelay 500 and elapsed 1230 give a
		// gap of 270, so the next frame lands at 1500.
		gap=frameDelay - (elapsed % frameDelay);
		handler.sendEmptyMessageDelayed(11, gap);
	}

	/**
	 * Removes the full-route polyline and every segment from the map and drops the lists; points
	 * becomes null, so setLocations must run again before the next start.
	 */
	private void clearTrail() {
		points = null;
		if (trailSegment != null) {
			trailSegment.remove();
			trailSegment = null;
		}
		if (trailSegments != null) {
			for (int i = 0; i < trailSegments.size(); i++)
				trailSegments.get(i).remove();
			trailSegments = null;
		}
	}

	private void clearMarkers() {
		if (markers != null) {
			for (int i = 0; i < markers.size(); i++)
				markers.get(i).remove();
			markers = null;
		}
	}

	/**
	 * Message code 11 is the only one handled; pausing and stopping cancel pending frames by
	 * removing that code.
	 */
	private final Handler handler = new ReplayHandler();

	private class ReplayHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				step();
				break;
			default:
				Log.v("FamilyTrackerGG", "Unhandled message: " + msg.what);
				break;
			}
		}
	}

	/**
	 * Pending steps are cancelled first, so no frame draws after the map objects are removed.
	 */
	public void stop() {
		handler.removeMessages(11);
		infoPanel.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);
		clearTrail();
		clearMarkers();
	}

	/**
	 * movingTime is the total real time in ms the animation should take, and 0 draws the route at
	 * once. date plus the times must be strings Timestamp.valueOf accepts; a parse failure leaves
	 * the millis at 0, and the call returns.
	 */
	public void start(long movingTime, String date, String startTime, String endTime) {
		startMillis=0L;
		endMillis=0L;
		try {
			startMillis = Timestamp.valueOf(date+" "+startTime).getTime();
			endMillis = Timestamp.valueOf(date+" "+endTime).getTime();
		}catch (java.lang.IllegalArgumentException e) {
			Log.e("FamilyTrackerGG", "IllegalArgumentException:"+date+" "+startTime+" "+endTime);
		}
		if(startMillis==0L || endMillis==0L || endMillis-startMillis<60*1000) {//one minute
			Log.e("FamilyTrackerGG", "route replay perion is too short.");
			return;
		}

		// Both ends are counted: 10:00 to 10:05 gives 6 steps.
		minuteCount = (int) ((endMillis - startMillis)/60/1000 + 1);
		minuteIndex = 0;
		// The +1 keeps the delay above zero. Example: movingTime 30000 over 6 minutes gives 5001,
		// which is then capped to 5000.
		frameDelay = movingTime / minuteCount + 1;
		if (frameDelay > 5000L)
			frameDelay = 5000L;
		// points comes from setLocations; with fewer than two points nothing is drawn.
		pointCount = points.size();
        if(map==null || pointCount<2 ) {
            return;
        }
		if(movingTime!=0L){
			paused = true;
			infoPanel.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			progressBar.setMax(minuteCount);
			progressBar.setProgress(0);
			playButton.setOnClickListener(new View.OnClickListener() {
											  @Override
											  public void onClick(View v) {
												  // pauseStart 0 means the replay is running. The
												  // first click records the pause time and cancels the
												  // pending frame; the next click stores this pause's
												  // length in pausedDuration, which step subtracts
												  // from elapsed time, and sends an immediate frame.
												  if (pauseStart == 0) {
													  pauseStart = SystemClock.uptimeMillis();
													  timeView.setTextColor(Color.RED);
													  handler.removeMessages(11);
												  } else {
													  pausedDuration = SystemClock.uptimeMillis()-pauseStart;
													  pauseStart = 0L;
													  timeView.setTextColor(Color.WHITE);
													  handler.sendEmptyMessage(11);
												  }
											  }
										  }
			);
			LatLngBounds bounds = boundsBuilder.build();
			map.animateCamera(
					CameraUpdateFactory.newLatLngBounds(bounds, 40), 1000, null);// optional callback
			// This is the reference time that step uses to align frames.
			this.startTime = SystemClock.uptimeMillis();

			timeView.setText("");
			trailSegments = new ArrayList<Polyline>();
			pointIndex = 0;
			minuteIndex = 0;
			// The first frame runs at once; later frames come from the handler.
			step();
		} else {
			// Static mode: one polyline through all points, then markers spaced at least a minute
			// apart by location time, with the first point always marked.
			trailSegment = map.addPolyline(polylineOptions);
			trailSegment.setPoints(points);
			LatLngBounds bounds = boundsBuilder.build();
			map.animateCamera(
					CameraUpdateFactory.newLatLngBounds(bounds, 40), 1000, null);// optional callback

			int lastIndex=0;
			for(int i=0; i<pointCount; i++){
				if (i == 0) {
					addMarker(0);
					lastIndex=0;
				} else if(locations.get(i).getLocationTime()
						-locations.get(lastIndex).getLocationTime()>=60000L){
					addMarker(i);
					lastIndex=i;
				}
			}
		}
	}

	// builds the map points and camera bounds from the given locations
	public void setLocations(ArrayList<LocationBean> locations) {
		// locations is kept as given, and bounds include every point. markers is replaced with an
		// empty list, so markers from an earlier route stay on the map unless stop ran first.
		this.locations=locations;
		this.points = new ArrayList<LatLng>();
		this.markers = new ArrayList<Marker>();
		boundsBuilder = new LatLngBounds.Builder();
		LatLng latLng;
		for (LocationBean loc : locations) {
			latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
			points.add(latLng);
			boundsBuilder.include(latLng);
		}
	}
}
