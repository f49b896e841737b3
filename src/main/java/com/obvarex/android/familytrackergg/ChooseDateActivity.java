/*
 * Lets the user choose which day of route data to replay, and returns the choice to the caller
 * with result code 2. Tapping today or yesterday returns that date at once with the
 * today/yesterday flag set to true; the input option shows a form instead. In the form, date,
 * start time and end time come from picker dialogs, and the duration is typed in. The state lives
 * in static fields so the static nested dialog fragments can write a picked value back, save it
 * through TrackerUtils preferences and refresh the matching EditText. onCreate must have run
 * before any picker fires, because the fragments use the EditText references it stores.
 */
package com.obvarex.android.familytrackergg;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

public class ChooseDateActivity extends FragmentActivity {
	
    /**
     * "HH:mm" strings that the time picker writes and Confirm reads. They are static so
     * TimePickerFragment can set them without a reference to the activity.
     */
    private static String replayStart;
    private static String replayEnd;
    /**
     * Static so the static fragments can update them. Each onCreate points them at the newest
     * views.
     */
    private static EditText replayDateEdit;
    private static EditText replayStartEdit;
    private static EditText replayEndEdit;
    private static EditText replayDurationEdit;
	/**
	 * The month is zero-based, as in Calendar. These values seed the pickers, and onDateSet and
	 * onTimeSet overwrite them.
	 */
	private static int startHour, startMinute, endHour, endMinute, year, month, day;
	private static String replayDate;
	/**
	 * Used only to fill the duration field. Confirm parses its own local value from the text.
	 */
	private int replayDuration;
	private LinearLayout todayYesterdayLayout, inputLayout;
	
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Window features have to be requested before setContentView adds content.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_choose_date);
    	Log.d("FamilyTrackerGG", "ChooseDate:onCreate---");

    	todayYesterdayLayout = (LinearLayout)findViewById(R.id.llTodayYesterday);
    	inputLayout = (LinearLayout)findViewById(R.id.llInput);
    	// Only the quick today/yesterday choices show at first. The form appears when the input
    	// option is tapped.
    	inputLayout.setVisibility(View.GONE);
    	
    	TextView tv = (TextView)findViewById(R.id.tvToday);
    	tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	Intent returnIntent = new Intent();
		    	// The quick paths send only the date and a true flag, with no start, end or
		    	// duration extras.
		    	String today = TrackerUtils.formatTimestamp(System.currentTimeMillis(), 10);
		    	returnIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_routeDate", today);
		    	returnIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_replayTodayYesterday", true);
		    	// All three returning paths use the code 2 rather than RESULT_OK, so the caller
		    	// has to check for 2.
		    	setResult(2,returnIntent);
		    	finish();
			}
		});
    	
    	tv = (TextView)findViewById(R.id.tvYesterday);
    	tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	Intent returnIntent = new Intent();
		    	// One calendar day back, so a daylight saving change cannot skip a day.
		    	Calendar yesterdayCalendar = Calendar.getInstance();
		    	yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
		    	String yesterday = TrackerUtils.formatTimestamp(yesterdayCalendar.getTimeInMillis(), 10);
		    	returnIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_routeDate", yesterday);
		    	returnIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_replayTodayYesterday", true);
		    	setResult(2,returnIntent);
		    	finish();
			}
		});
    	
    	tv = (TextView)findViewById(R.id.tvInputDate);
    	tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the quick choices for the form. Nothing shown swaps them back.
				todayYesterdayLayout.setVisibility(View.GONE);
				inputLayout.setVisibility(View.VISIBLE);
			}
		});
    	
    	// The date defaults to today when no replay date has been saved.
    	final Calendar c = Calendar.getInstance();
		year  = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);  //January is 0
		day   = c.get(Calendar.DATE);
		replayDate = TrackerUtils.getPrefString(ChooseDateActivity.this, "PREFS_REPLAY_DATE", "");
		if (replayDate.equals("")) {
			// Builds "yyyy-MM-dd" with month+1 zero-padded. For Calendar month 2 and day 7, the
			// result ends in "-03-07".
			replayDate = year + "-"+String.format(Locale.US,"%02d",(month+1))+"-"+String.format(Locale.US,"%02d",day);
		} else {
			// Reads fixed positions 0–4, 5–7 and 8–10 of the saved string and turns the month back
			// to zero-based. If parsing fails partway, the fields parsed before the failure keep
			// their new values and the rest stay at today.
			try {
				year = Integer.parseInt(replayDate.substring(0, 4));
				month = Integer.parseInt(replayDate.substring(5, 7))-1;
				day = Integer.parseInt(replayDate.substring(8, 10));
			} catch (Exception e) {}
		}
		
		replayDateEdit = (EditText)findViewById(R.id.etReplayDate);
		replayDateEdit.setText(replayDate);
		replayDateEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the current static date, so it shows the last chosen day.
				showDatePicker(year, month, day);
			}
			
		});
		
		// "08:00" is used when nothing is saved. Its parsed hour is what the start picker opens
		// with.
		replayStart = TrackerUtils.getPrefString(ChooseDateActivity.this, "PREFS_REPLAY_START", "08:00");
		// "HH:mm" is split on the colon. If the stored value has no colon, startHhmm[1] throws and is
		// swallowed, so startMinute keeps its previous static value, which is 0 on a fresh
		// process.
		String[] startHhmm = replayStart.split(":");
		try {
			startHour = Integer.parseInt(startHhmm[0]);
			startMinute = Integer.parseInt(startHhmm[1]);
		} catch (Exception e) {}
		
		replayStartEdit = (EditText)findViewById(R.id.etReplayStart);
		replayStartEdit.setText(replayStart);
		replayStartEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker("start", startHour, startMinute);
			}
		});
    	
		replayEnd = TrackerUtils.getPrefString(ChooseDateActivity.this, "PREFS_REPLAY_END", "18:00");
		// Parsed the same way as the start time, with "18:00" as the default. A failure leaves the
		// previous static values in place.
		String[] endHhmm = replayEnd.split(":");
		try {
			endHour = Integer.parseInt(endHhmm[0]);
			endMinute = Integer.parseInt(endHhmm[1]);
		} catch (Exception e) {}
		replayEndEdit = (EditText)findViewById(R.id.etReplayEnd);
		replayEndEdit.setText(replayEnd);
		replayEndEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker("end", endHour, endMinute);
			}
		});
    	
		// The default is 10. A stored 0 or a negative value leaves the field empty.
		replayDuration = TrackerUtils.getPrefInt(ChooseDateActivity.this, "PREFS_REPLAY_DURATION", 10);
		
		replayDurationEdit = (EditText)findViewById(R.id.etReplayDuration);
		if (replayDuration>0) replayDurationEdit.setText(String.valueOf(replayDuration));
		
        Button button = (Button)findViewById(R.id.btnCancel);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	setResult(RESULT_CANCELED);
            	finish();
            }
        });
        
		button = (Button)findViewById(R.id.btnConfirm);
		button.setOnClickListener(new OnClickListener() {        
		    @Override
		    public void onClick(View v) {
		    	// Blank or non-numeric text gives 0. That 0 is saved, so the next open shows an
		    	// empty field.
		    	int replayDuration=0;
		    	try {
		    		replayDuration = Integer.parseInt(replayDurationEdit.getText().toString().trim());
		    	} catch (NumberFormatException nfe) {}
		    	TrackerUtils.putPrefInt(ChooseDateActivity.this.getApplicationContext(), "PREFS_REPLAY_DURATION", replayDuration);
		    	
		    	Intent returnIntent = new Intent();
		    	// The static replayDate is sent, not the EditText text. It holds the last date
		    	// picked or loaded.
		    	returnIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_routeDate", replayDate);
		    	// Seconds and nine fractional digits are appended, so "08:00" becomes
		    	// "08:00:00.000000000".
		    	returnIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_replayStart", replayStart+":00.000000000");
		    	returnIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_replayEnd", replayEnd+":00.000000000");
		    	returnIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_replayTodayYesterday", false);
		    	returnIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_replayDuration", replayDuration);
		    	setResult(2,returnIntent);
		    	finish();
		    }
		});
    }

    /**
     * The support FragmentManager shows the dialog under the tag "datePicker".
     */
    private void showDatePicker(int year, int month, int day) {
    	DialogFragment newFragment = DatePickerFragment.newInstance(year, month, day);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    
    /**
     * It is public and static so the framework can recreate it with its no-argument constructor.
     * The initial date is carried in the arguments Bundle, which survives that recreation.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        int year, month, day;

        static DatePickerFragment newInstance(int year, int month, int day) {
        	DatePickerFragment dpf = new DatePickerFragment();
            Bundle args = new Bundle();
            args.putInt("year", year);
            args.putInt("month", month);
            args.putInt("day", day);
            dpf.setArguments(args);
            return dpf;
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The arguments are read each time the dialog is built, so a recreated fragment still
            // opens on the date it was given.
            Bundle args = getArguments();
            year = args.getInt("year");
            month = args.getInt("month");
            day = args.getInt("day");
            
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Updates the shared statics and rebuilds the string in the same format as onCreate. The
         * date is saved to preferences immediately, so it is kept for the next open even if the
         * user later taps Cancel.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
        	ChooseDateActivity.year = year;
        	ChooseDateActivity.month = month;
        	ChooseDateActivity.day = day;
        	ChooseDateActivity.replayDate = year+"-"+String.format(Locale.US,"%02d",(month+1))+"-"+String.format(Locale.US,"%02d",day);
	    	TrackerUtils.putPrefString(getActivity(), "PREFS_REPLAY_DATE", replayDate);
        	replayDateEdit.setText(replayDate);
        }
    }

    /**
     * "which" names the field that the picked time will fill.
     */
    private void showTimePicker(String which, int hour, int minute) {
    	DialogFragment newFragment = TimePickerFragment.newInstance(which, hour, minute);
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }
    
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    	
    	String which;
        int hour, minute;

        /**
         * Stores "which", hour and minute in the arguments, in the same way as DatePickerFragment.
         */
        static TimePickerFragment newInstance(String which, int hour, int minute) {
        	TimePickerFragment tpf = new TimePickerFragment();
            Bundle args = new Bundle();
            args.putString("which", which);
            args.putInt("hour", hour);
            args.putInt("minute", minute);
            tpf.setArguments(args);
            return tpf;
        }
        
        // Use the current time as the default values for the picker
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            which = args.getString("which");
            hour = args.getInt("hour");
            minute = args.getInt("minute");
            
            // The current time is only a fallback. It is used when the given hour is above 24.
            Calendar c = Calendar.getInstance();
            int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            int minutes = c.get(Calendar.MINUTE);

            // Hours parsed from a stored "HH:mm" are normally 0 to 23, so the stored time is
            // usually shown.
            if (hour <= 24) {
            	hourOfDay = hour;
            	minutes = minute;
            }
            
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hourOfDay, minutes, DateFormat.is24HourFormat(getActivity()));
        }
    	
        /**
         * Only "start" and "end" are handled. Any other value of which does nothing.
         */
        public void onTimeSet(TimePicker view, int hour, int minute) {
        	if ("start".equals(which)) {
        		ChooseDateActivity.startHour=hour;
        		ChooseDateActivity.startMinute=minute;
        		// Both parts are zero-padded, so hour 7 and minute 5 give "07:05", matching the
        		// split(":") parsing in onCreate.
        		ChooseDateActivity.replayStart = String.format(Locale.US,"%02d",(hour))+":"+String.format(Locale.US,"%02d",minute);
		    	TrackerUtils.putPrefString(getActivity(), "PREFS_REPLAY_START", replayStart);
        		replayStartEdit.setText(replayStart);
        		Log.d("FamilyTrackerGG", "----start:"+replayStart);
        	} else if ("end".equals(which)) {
        		ChooseDateActivity.endHour=hour;
        		ChooseDateActivity.endMinute=minute;
        		ChooseDateActivity.replayEnd = String.format(Locale.US,"%02d",(hour))+":"+String.format(Locale.US,"%02d",minute);
		    	TrackerUtils.putPrefString(getActivity(), "PREFS_REPLAY_END", replayEnd);
        		replayEndEdit.setText(replayEnd);
        		Log.d("FamilyTrackerGG", "----end:"+replayEnd);
        	}
        }
    	
    }

	/**
	 * Only passes the call to super.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
}
