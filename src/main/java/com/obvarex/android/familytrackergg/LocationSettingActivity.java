/*
 * Edits the tracking window on a working copy: beginTime and endTime are read from prefs at
 * creation, changed only in memory by the pickers, and written back only when save is pressed, so
 * leaving by back keeps the stored window. Each pick refreshes both button labels through
 * showTimes. Save writes both keys before scheduleGpsAlarms runs, then finishes.
 */
package com.obvarex.android.familytrackergg;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Sets the daily tracking window. Begin and end are saved as zero-padded "HH:mm" in GPSBeginTime
 * and GPSEndTime, which CG, GPL2 and scheduleGpsAlarms compare as strings, and the alarms are
 * then rescheduled.
 */
public class LocationSettingActivity extends AppCompatActivity {
	private String beginTime;
	private String endTime;
	private Button beginButton;
	private Button endButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_setting);
		setTitle(R.string.location_setting_title);

		// The defaults 08:00 and 20:00 apply only while a key has never been saved.
		beginTime = TrackerUtils.getPrefString(this, "GPSBeginTime", "08:00");
		endTime = TrackerUtils.getPrefString(this, "GPSEndTime", "20:00");

		((TextView) findViewById(R.id.tvLocationSettingHint)).setText(R.string.tracking_window_hint);
		beginButton = (Button) findViewById(R.id.btnBeginTime);
		endButton = (Button) findViewById(R.id.btnEndTime);
		showTimes();

		beginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the working value, so a second pick starts from the first
				// one, even before saving.
				showTimePicker(true, beginTime);
			}
		});
		endButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(false, endTime);
			}
		});

		Button saveButton = (Button) findViewById(R.id.btnSaveLocationSetting);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackerUtils.putPrefString(LocationSettingActivity.this, "GPSBeginTime", beginTime);
				TrackerUtils.putPrefString(LocationSettingActivity.this, "GPSEndTime", endTime);
				TrackerUtils.scheduleGpsAlarms(LocationSettingActivity.this, true);
				finish();
			}
		});
	}

	private void showTimes() {
		beginButton.setText(getString(R.string.track_from) + " " + beginTime);
		endButton.setText(getString(R.string.track_until) + " " + endTime);
	}

	/**
	 * "HH:mm" is split on the colon; a stored value that does not parse opens the picker at 0:00.
	 */
	private void showTimePicker(final boolean begin, String time) {
		// Both parts fall back to 0 separately: for "7" the hour becomes 7 before hhmm[1] throws,
		// so the picker opens at 7:00; for "ab:30" both stay 0.
		int hour = 0, minute = 0;
		String[] hhmm = time.split(":");
		try {
			hour = Integer.parseInt(hhmm[0]);
			minute = Integer.parseInt(hhmm[1]);
		} catch (Exception e) {}

		// The final true argument sets a 24-hour clock, matching the HH:mm strings.
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Padding keeps string order equal to time order: "07:05" sorts before "21:30",
				// but "7:5" would sort after it. Locale.US keeps the digits ASCII under any device
				// locale.
				String picked = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
				if (begin) {
					beginTime = picked;
				} else {
					endTime = picked;
				}
				showTimes();
			}
		}, hour, minute, true).show();
	}
}
