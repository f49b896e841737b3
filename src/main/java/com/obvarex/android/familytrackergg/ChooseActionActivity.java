package com.obvarex.android.familytrackergg;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/* Lets the user choose an action for a member:
 * (1)Call panel
 * (2)Chat panel
 * (3)Navigation panel
 * (4)Replay panel
 * The action type extra of the starting intent selects which panel is opened at start.
 * 
 * This activity saves the user input from the "replay" panel into preferences. */
 
public class ChooseActionActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Result code sent back with every chosen action. The caller reads the action type extra: 1
	 * call, 2 chat, 3 navigation, 4 replay.
	 */
	private static final int RESULT_CHOOSE_ACTION=1;
	/**
	 * Same value as the platform's own cancel code, 0.
	 */
	private static final int RESULT_CANCELED=0;
	
	private Context context=this;
	private Resources resources;
	private int mHighlightedColor;                   // The color for an object, such as text/divider, to be highlighted

	private LinearLayout llCall;                     // layout for calling
	private LinearLayout llChat;                     // layout for Chat
	private LinearLayout llNavigation;               // layout for navigation
	private LinearLayout llReplay;                   // layout for route replay
	
	private LinearLayout llButtons;                  // Cancel/Confirm buttons
	
	private LinearLayout llCallDetails;              // Phone number input field for calling
	private LinearLayout llNavigationDetails;        // The layout for showing navigation from/to
	private LinearLayout llReplayDetails;            // The layout for route replay details
	private LinearLayout llTodayYesterday;           // The layout for the Today/Yesterday choices
	
	private TableLayout tlInputDate;                    // For locating the table for input date
	
	private TextView tvInputPhoneNumber;                //"Input - phone number of <nickname>:"
	private EditText etInputPhoneNumber;                // Phone number entered by the user
	
	private TextView tvNavigationHint;   			    // The hint for navigation. Show the from_location and to_location

	private ImageView ivDrive;								// Car icon, select driving navigation			
	private ImageView ivBus;								// Bus icon, select transit navigation
	private ImageView ivWalk;								// Walk icon, select walking navigation
	private String navigationMode="";		        // Navigation Mode. Possible values are:"driving", "walking", "bicycling", "transit"

	/**
	 * Read with a default of 10. Only a value above 0 is shown in the duration field.
	 */
	private int savedReplayDuration;                    // Replay duration read from preferences

	
	 /** Show a date picker dialog for setting of date replayed. */
		public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		    /**
		     * This picker is a static nested class, so it reaches the activity only through the
		     * static replay fields and EditTexts below. initReplayInputs must have set them before
		     * the picker opens.
		     */
		    int year,month,day;
		    static ChooseActionActivity.DatePickerFragment newInstance(int year,int month,int day) {
		    	ChooseActionActivity.DatePickerFragment pf = new ChooseActionActivity.DatePickerFragment();
		        Bundle args = new Bundle();
		        args.putInt("year", year);
		        args.putInt("month", month);
		        args.putInt("day", day);
		        pf.setArguments(args);
		        return pf;
		    }

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the date passed in the arguments as the default date in the picker
		        final Bundle args = getArguments();
		        // Month is 0-based, as Calendar and DatePickerDialog use it.
		        year = args.getInt("year");
		        month = args.getInt("month");
		        day = args.getInt("day");

		        // Create a new instance of DatePickerDialog and return it
		        return new DatePickerDialog(getActivity(), this, year, month, day);
		    }

			/**
			 * The static date fields and replayDate are set before setText, because setText fires
			 * the watcher that calls updateMaxSpeed, which reads replayDate. Month index 2 and day
			 * 9 become "-03-09".
			 */
			public void onDateSet(DatePicker view, int year, int month,
					int day) {
				replayDay=day;
				replayMonth=month;
				replayYear=year;
				replayDate=  String.format(Locale.US,"%d-%02d-%02d", replayYear, replayMonth+1, replayDay);
				etReplayDate
					.setText(replayDate);
			}
		    
		}
	  

		/** 
		 * Show a time picker dialog for setting of the start or end time of the replay.
		 * 
		 * The argument "which" tells whether the start or the end time is set.
		 * */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		    /**
		     * Either "start" or "end", the strings passed by showTimePicker. Any other value makes
		     * onTimeSet do nothing.
		     */
		    String which;
		    int hour,minute;
		    static TimePickerFragment newInstance(String which,int hour,int minute) {
		    	TimePickerFragment pf = new TimePickerFragment();
		        Bundle args = new Bundle();
		        args.putString("which", which);
		        args.putInt("hour", hour);
		        args.putInt("minute", minute);
		        pf.setArguments(args);
		        return pf;
		    }

		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		    	final Bundle bundle=getArguments();
		    	which=bundle.getString("which");
		    	hour=bundle.getInt("hour");
		    	minute=bundle.getInt("minute");
		    	
		        // Use the passed time, or the current time when the passed hour is out of range
		        final Calendar c = Calendar.getInstance();
		        // These locals shadow the fields: the fields hold the passed values, and the
		        // locals hold what the dialog opens with.
		        int hour = c.get(Calendar.HOUR_OF_DAY);
		        int minute = c.get(Calendar.MINUTE);
		        // An hour up to 24 is used as passed. A larger hour falls back to the current
		        // time.
		        if (this.hour<=24){
		        	hour=this.hour;
		        	minute=this.minute;
		        }

		        // Create a new instance of TimePickerDialog and return it
		        return new TimePickerDialog(getActivity(), this, hour, minute,
		                DateFormat.is24HourFormat(getActivity()));
		    }

			@Override
			public void onTimeSet(TimePicker view, int inputHour, int inputMinute) {
				// The static hour, minute and string are updated before setText, so the watcher's
				// updateMaxSpeed sees the new time. Hour 7 and minute 5 give "07:05".
				if ("start".equals(which)){
				    startHour=inputHour;
					startMinute=inputMinute;
					replayStart=  String.format(Locale.US,"%02d:%02d", startHour, startMinute);
	   				etReplayStart
						.setText(replayStart);
	   				Log.d("FamilyTrackerGG","----start:"+replayStart);
				}else if ("end".equals(which)){
					endHour=inputHour;
					endMinute=inputMinute;
					replayEnd= String.format(Locale.US,"%02d:%02d", endHour, endMinute);
					etReplayEnd
						.setText(replayEnd);
					Log.d("FamilyTrackerGG","----end:"+replayEnd);
				}
			}
		}
	  
	/**
	 * Static so the static picker fragments can write into them. Each new activity instance
	 * reassigns them in initReplayInputs.
	 */
	private static EditText etReplayDate;                          //The EditText for input date to be replayed
	private static EditText etReplayStart;                         //The EditText for input start time to be replayed
	private static EditText etReplayEnd;                           //The EditText for input end time to be replayed
	private static EditText etReplayDuration;                      //The EditText for input routes replay duration
	private static EditText etMaxSpeed;                            //The EditText for input Max Speed

	
	/** The following static variables hold the user's input for replaying routes. */
	private static int startHour;
	private static int startMinute;
	private static int endHour;
	private static int endMinute;
	
	// The following variables hold the date to be replayed
	private static int replayYear;
	private static int replayMonth;
	private static int replayDay;
	
	/**
	 * These strings are both saved to preferences and sent in the replay result. The date is
	 * "yyyy-mm-dd" and the times are "HH:mm".
	 */
	private static String replayDate;      //  date
	private static String replayStart;     //  start time : from
	private static String replayEnd;       //  end time :   to
	
	// ** End of static variables

	/** Show the date picker for the date to be replayed. */
	private void showDatePicker(int year,int month,int day){
		DatePickerFragment.newInstance(year,month,day).show(getSupportFragmentManager(), "datePicker");
	}

	/** Show the time picker for the start or end time to be replayed. */
	private void showTimePicker(String which,int hour,int minute){
		TimePickerFragment.newInstance(which,hour,minute).show(getSupportFragmentManager(), "timePicker");
	}
	
	/** Reads the previous replay date, times and duration from preferences
	 * and sets up the input fields of the replay panel.
	 * 
	 * The date is saved in preferences as "PREFS_REPLAY_DATE", in the format of "yyyy-mm-dd".
	 * */
    private void initReplayInputs() {
	   Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -2);                      // The default date is two days ago.
		replayYear= cal.get(Calendar.YEAR);
		replayMonth= cal.get(Calendar.MONTH);
		replayDay= cal.get(Calendar.DATE);

		
		// An empty stored date means none was saved, and the default of two days ago is used.
		replayDate= TrackerUtils.getPrefString(this, "PREFS_REPLAY_DATE", "");
		if (replayDate.equals("")){
			replayDate= String.format(Locale.US,"%d-%02d-%02d", replayYear, replayMonth+1, replayDay);         // Calendar months start at 0, so the actual month is X+1.
		}else{
			try{
			// Expects "yyyy-mm-dd", using characters 0-3, 5-6 and 8-9. If a later part fails to
			// parse, the earlier fields keep their parsed values and the rest keep the
			// two-days-ago default. replayDate stays the stored text either way.
			replayYear=Integer.parseInt(replayDate.substring(0, 4));
			replayMonth=Integer.parseInt(replayDate.substring(5, 7))-1;  
			replayDay=Integer.parseInt(replayDate.substring(8, 10));
			}catch(Exception e){
				// Do nothing.
			}
		}
		
		/*Set the default time periods for routes replay*/
			replayStart= TrackerUtils.getPrefString(this, "PREFS_REPLAY_START", "08:00");
			// A value without ":" yields one element, so index 1 throws and is caught. Any hour or
			// minute not yet parsed keeps its earlier static value, which is 0 in a new process.
			String[] startArray=replayStart.split(":");
			try{
			startHour=Integer.parseInt(startArray[0]);
			startMinute=Integer.parseInt(startArray[1]);
			}catch(Exception e){
				// Do nothing.
			}

			
			replayEnd= TrackerUtils.getPrefString(this, "PREFS_REPLAY_END", "18:00");
			String[] endArray=replayEnd.split(":");
			try{
				endHour=Integer.parseInt(endArray[0]);
				endMinute=Integer.parseInt(endArray[1]);
				}catch(Exception e){
					// Do nothing.
				}

			savedReplayDuration=TrackerUtils.getPrefInt(this, "PREFS_REPLAY_DURATION",
					10);
		
		
		// The texts are set here, before the watchers are added below, so opening the activity
		// never triggers a database lookup.
		etReplayDate = (EditText) findViewById(R.id.etReplayDate); 
		etReplayDate.setText(replayDate);
		
		etReplayDate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				/**Invoke the calendar Fragment for setting date.*/
				showDatePicker(replayYear,replayMonth,replayDay);		
			}
			
		});	
		
		etReplayStart = (EditText) findViewById(R.id.etReplayStart);
		etReplayStart.setText(replayStart);
		
		etReplayStart.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				/**Invoke the TimePickerFragment for setting start time.*/
				showTimePicker("start",startHour,startMinute);		
			}
			
		});	
		
		etReplayEnd = (EditText) findViewById(R.id.etReplayEnd);
		etReplayEnd.setText(replayEnd);
		
		etReplayEnd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				/**Invoke the TimePickerFragment for setting end time.*/
				showTimePicker("end",endHour,endMinute);		
			}
			
		});	
			etReplayDuration = (EditText) findViewById(R.id.etReplayDuration);
			if (savedReplayDuration>0){
				etReplayDuration.setText(String.valueOf(savedReplayDuration));
			}
			
			etMaxSpeed = (EditText) findViewById(R.id.etMaxSpeed);
										
			// Set a listener to the EditText to listen to the change of input date.
			etReplayDate.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {
					updateMaxSpeed();					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {					
				}
			});
			
			etReplayStart.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {
					updateMaxSpeed();					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {					
				}
			});
	
			
			etReplayEnd.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {
					updateMaxSpeed();					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {					
				}
			});			
			
			// This watcher only logs. The max speed is read from the field when Confirm is
			// pressed.
			etMaxSpeed.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {
					Log.d("FamilyTrackerGG","MaxSpeed:"+s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {					
				}
			});				
		
	} 
    
    /** 
     * When the user changes the date or times selected for replaying routes, we do these :
     * 1. Find out the max speed the user reached between the start date/time and end date/time from the database.
     * 2. Set the max speed field to a value somewhat above it, or empty it when there was no speed.
     * */ 
    private void updateMaxSpeed(){
    	// Only the user's own routes are looked up. isMyself is set in onCreate from the replay
    	// intent.
    	if (isMyself==false) return;
    	long now=System.currentTimeMillis();
    	
    	TrackerDb db=new TrackerDb(context);
    	db.open();
    	if (db.isOpen()){
			// The range is built as "yyyy-mm-dd HH:mm:00" from the static strings, e.g. the date
			// plus " 08:00:00" to the date plus " 18:00:00".
			float maxSpeed=db.queryMaxSpeed(TrackerUtils.parseTimestampToMillis(replayDate+" "+replayStart+":00"), TrackerUtils.parseTimestampToMillis(replayDate+" "+replayEnd+":00"));
			// A speed below 0.01 counts as no recorded speed, and the field is emptied. Confirm
			// then saves the empty field as -1.
			if (maxSpeed<0.01){
				etMaxSpeed.setText("");
			}else{
				float inputSpeed;
				// The margin is 50% below 10 and 20% from 10 up, and the result is truncated: 8
				// gives 12, 7.3 gives 10, and 20 gives 24.
				if (maxSpeed<10){
					inputSpeed=maxSpeed*(float)1.5;
				}else{
					inputSpeed=maxSpeed*(float)1.2;
				}
				etMaxSpeed.setText(String.valueOf((int)inputSpeed));
			}
    	}
    	// Runs whether or not open succeeded.
    	db.close();
    	Log.d("FamilyTrackerGG","Time of getMaxSpeed(ms):"+(System.currentTimeMillis()-now));
    }


	/**
	 * Handles clicks on the action tabs, the navigation modes and the buttons. 
	 * */
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.tvCall:
				Intent intent=getIntent();
				String phone=intent.getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_Member_Phone");
				String nickname=intent.getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_Member_Nickname");
				// Without a known phone number, the call panel asks for one. With a number, the
				// call action returns at once.
				if ((phone==null)||("".equals(phone))){			
					((TextView)findViewById(R.id.tvCall)).setTextColor(mHighlightedColor);
					findViewById(R.id.vCallDivider).setBackgroundColor(mHighlightedColor);
					tvInputPhoneNumber.setText(String.format(getString(R.string.phone_number),nickname));
					llCallDetails.setVisibility(View.VISIBLE);
					llChat.setVisibility(View.GONE);
					llNavigation.setVisibility(View.GONE);
					llReplay.setVisibility(View.GONE);
					llButtons.setVisibility(View.VISIBLE);
				}else{
					Intent result=new Intent().putExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_Type", 1)
							.putExtra("com.obvarex.android.familytrackergg.intentExtraName_Member_Phone", phone);
					setResult(RESULT_CHOOSE_ACTION,result);
					finish();
				}
				break;
			case R.id.tvChat:
				Intent result=new Intent().putExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_Type", 2);
				setResult(RESULT_CHOOSE_ACTION,result);
				finish();
				break;				
			case R.id.tvNavigation:
				String fromTo=getIntent().getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_Navigation_FromTo");
				// finish() does not end this method, so the panel setup below still runs while the
				// activity closes.
				if ((fromTo==null)||("".equals(fromTo))){			
					tvNavigationHint.setVisibility(View.GONE);
					setResult(RESULT_CANCELED);
					finish();
				}else tvNavigationHint.setText(fromTo);
				((TextView)findViewById(R.id.tvNavigation)).setTextColor(mHighlightedColor);
				findViewById(R.id.vNavigationDivider).setBackgroundColor(mHighlightedColor);
				llCall.setVisibility(View.GONE);
				llChat.setVisibility(View.GONE);
				llNavigationDetails.setVisibility(View.VISIBLE);
				llReplay.setVisibility(View.GONE);
				llButtons.setVisibility(View.VISIBLE);
				
				// Driving is the mode each time the navigation panel opens, matching the black car
				// icon.
				navigationMode="driving";
				ivDrive.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_car_black_24dp));
			
				break;
			case R.id.tvReplay:
				((TextView)findViewById(R.id.tvReplay)).setTextColor(mHighlightedColor);
				findViewById(R.id.vReplayDivider).setBackgroundColor(mHighlightedColor);
				llCall.setVisibility(View.GONE);
				llChat.setVisibility(View.GONE);
				llNavigation.setVisibility(View.GONE);
				llReplayDetails.setVisibility(View.VISIBLE);
				// The replay panel opens with the Today/Yesterday choices. The date table and the
				// Cancel/Confirm buttons appear only after Input date is chosen.
				tlInputDate.setVisibility(View.GONE);
				llButtons.setVisibility(View.GONE);				
				break;
			// Today and Yesterday return at once with replayTodayYesterday true and no start, end
			// or duration. They write nothing to preferences.
			case R.id.tvToday:				
				Intent todayReplay=new Intent().putExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_Type", 4)
						.putExtra("com.obvarex.android.familytrackergg.intentExtraName_routeDate", TrackerUtils.formatTimestamp(System.currentTimeMillis(), 10))
						.putExtra("com.obvarex.android.familytrackergg.intentExtraName_replayTodayYesterday", true);	
				setResult(RESULT_CHOOSE_ACTION,todayReplay);
				finish();
				break;
			case R.id.tvYesterday:
				// One calendar day back, so a daylight saving change cannot skip a day.
				Calendar yesterday = Calendar.getInstance();
				yesterday.add(Calendar.DAY_OF_MONTH, -1);
				Intent yesterdayReplay=new Intent().putExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_Type", 4)
						.putExtra("com.obvarex.android.familytrackergg.intentExtraName_routeDate", TrackerUtils.formatTimestamp(yesterday.getTimeInMillis(), 10))
						.putExtra("com.obvarex.android.familytrackergg.intentExtraName_replayTodayYesterday", true);				
				setResult(RESULT_CHOOSE_ACTION,yesterdayReplay);
				finish();
				break;	
			case R.id.tvInputDate:
				llTodayYesterday.setVisibility(View.GONE);
				tlInputDate.setVisibility(View.VISIBLE);
				llButtons.setVisibility(View.VISIBLE);
				break;
			// The selected mode's icon is black and the other icons are grey.
			case R.id.ivDrive :
				navigationMode="driving";
				ivDrive.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_car_black_24dp));
				ivBus.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_bus_grey600_24dp));
				ivWalk.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_walk_grey600_24dp));
				break;
			case R.id.ivBus:
				navigationMode="transit";
				ivDrive.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_car_grey600_24dp));
				ivBus.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_bus_black_24dp));
				ivWalk.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_walk_grey600_24dp));				
				break;
			case R.id.ivWalk:
				navigationMode="walking";
				ivDrive.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_car_grey600_24dp));
				ivBus.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_bus_grey600_24dp));
				ivWalk.setImageDrawable(resources.getDrawable(R.drawable.ic_directions_walk_black_24dp));					
				break;
			case R.id.ivBike:
				navigationMode="bicycling";
				break;
			case R.id.btnCancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			// Panels are tested in the order call, navigation, replay. Only the one left visible
			// matches, because opening a panel hides the others.
			case R.id.btnConfirm:
				Intent confirm=null;
				if (llCall.getVisibility()==View.VISIBLE){
					String inputPhoneNumber=etInputPhoneNumber.getText().toString().trim();
					// An empty number shows a toast and keeps the activity open for another try.
					if ("".equals(inputPhoneNumber)){
						TrackerUtils.showToast(context, getString(R.string.input_phone_number));
						break;
					}
					confirm=new Intent().putExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_Type", 1)
							.putExtra("com.obvarex.android.familytrackergg.intentExtraName_Member_Phone", inputPhoneNumber);
				}else if (llNavigation.getVisibility()==View.VISIBLE){
					confirm=new Intent().putExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_Type", 3)
							.putExtra("com.obvarex.android.familytrackergg.intentExtraName_Navigation_Mode", navigationMode);
				}else if (llReplay.getVisibility()==View.VISIBLE){
					// A duration that is not a number is saved as 0, which initReplayInputs then
					// leaves out of the field.
					int replayDuration=0;
					try{
						replayDuration=Integer.parseInt(etReplayDuration.getText().toString().trim());
					}catch(NumberFormatException e){
						// Keep 0 when the duration is not a number.
					}
					TrackerUtils.putPrefInt(context, "PREFS_REPLAY_DURATION", replayDuration);
					String inputSpeed=etMaxSpeed.getText().toString().trim();
					int maxSpeed;
					// -1 when the field is empty, 0 when it is not a number
					if (inputSpeed.equals("")){
						maxSpeed=-1;
						
					}else{
						try{
							maxSpeed=Integer.valueOf(inputSpeed);
						}catch(NumberFormatException e){
							Log.e("FamilyTrackerGG","ChooseActionActivity: MaxSpeed-NumberFormatException:"+inputSpeed);
							maxSpeed=0;
						}
					}		
					TrackerUtils.putPrefInt(context, "PREFS_Max_Speed", maxSpeed);
					
					// Write routes dates and times into preferences.
					TrackerUtils.putPrefString(context, "PREFS_REPLAY_DATE", replayDate);
					TrackerUtils.putPrefString(context, "PREFS_REPLAY_START", replayStart);
					TrackerUtils.putPrefString(context, "PREFS_REPLAY_END", replayEnd);
					Log.d("FamilyTrackerGG",replayDate+" "+replayStart+"-"+replayEnd+", "+replayDuration+", "+maxSpeed);    			
					
					// Seconds and nanoseconds are appended to the times: "08:00" is sent as
					// "08:00:00.000000000".
					confirm= new Intent().putExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_Type", 4)
			                .putExtra("com.obvarex.android.familytrackergg.intentExtraName_routeDate", replayDate)
			                .putExtra("com.obvarex.android.familytrackergg.intentExtraName_replayStart", replayStart+":00.000000000")
			                .putExtra("com.obvarex.android.familytrackergg.intentExtraName_replayEnd", replayEnd+":00.000000000")			                
			                .putExtra("com.obvarex.android.familytrackergg.intentExtraName_replayTodayYesterday", false)
			                .putExtra("com.obvarex.android.familytrackergg.intentExtraName_replayDuration", replayDuration);
				}else{
					// With no panel visible, the activity closes without setting a result.
					finish();
					break;
				}
				
				setResult(RESULT_CHOOSE_ACTION, confirm);
				finish();
				break;
		}
	}
	
	/** True when the replay is for the user's own routes; only then the max speed is looked up in the database. */
	private boolean isMyself; 
    
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_action);
		Log.d("FamilyTrackerGG", "ChooseAction :onCreate---");	
		
		resources=getResources();
		mHighlightedColor=resources.getColor(R.color.dialog_title_color);
		llCall=(LinearLayout) findViewById(R.id.llCall);
		llChat=(LinearLayout) findViewById(R.id.llChat);
		llNavigation=(LinearLayout) findViewById(R.id.llNavigation);
		llReplay=(LinearLayout) findViewById(R.id.llReplay);
		llButtons=(LinearLayout) findViewById(R.id.llButtons);
		llCallDetails=(LinearLayout) findViewById(R.id.llCallDetails);
		llNavigationDetails=(LinearLayout) findViewById(R.id.llNavigationDetails);
		llReplayDetails=(LinearLayout) findViewById(R.id.llReplayDetails);
		llTodayYesterday=(LinearLayout) findViewById(R.id.llTodayYesterday);
		tlInputDate=(TableLayout) findViewById(R.id.tlInputDate);
		tvInputPhoneNumber=(TextView) findViewById(R.id.tvInputPhoneNumber);
		etInputPhoneNumber=(EditText) findViewById(R.id.etInputPhoneNumber);
	
		tvNavigationHint=(TextView) findViewById(R.id.tvNavigationHint);
		ivDrive=(ImageView) findViewById(R.id.ivDrive);
		ivBus=(ImageView) findViewById(R.id.ivBus);
		ivWalk=(ImageView) findViewById(R.id.ivWalk);
		ivDrive.setOnClickListener(this);
		ivBus.setOnClickListener(this);
		ivWalk.setOnClickListener(this);
		
		llCallDetails.setVisibility(View.GONE);
		llNavigationDetails.setVisibility(View.GONE);
		llReplayDetails.setVisibility(View.GONE);
		llButtons.setVisibility(View.GONE);
		findViewById(R.id.tvCall).setOnClickListener(this);
		findViewById(R.id.tvChat).setOnClickListener(this);		
		findViewById(R.id.tvNavigation).setOnClickListener(this);
		findViewById(R.id.tvReplay).setOnClickListener(this);
		findViewById(R.id.tvToday).setOnClickListener(this);
		findViewById(R.id.tvYesterday).setOnClickListener(this);
		findViewById(R.id.tvInputDate).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
	
		
		// Must run before the action-type click below, since the replay panel and its pickers rely
		// on the fields set up here.
		initReplayInputs();
		
		// Without a from/to extra, the call, chat and navigation choices are hidden.
		if (getIntent().getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_Navigation_FromTo")==null) {
			llCall.setVisibility(View.GONE);
			llChat.setVisibility(View.GONE);
			llNavigation.setVisibility(View.GONE);
		}
		// Only action type 4 reads the extra, and it does so after the replay panel is shown;
		// showing the panel does not query the database.
		isMyself=false;
		// Type 0 or an unknown type opens no panel and leaves the choices as set above.
		int actionType=getIntent().getIntExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_Type", 0);
		switch (actionType){
			case 1:
				findViewById(R.id.tvCall).performClick();
				break;
			case 2: 
				findViewById(R.id.tvChat).performClick();
				break;					
			case 3:
				findViewById(R.id.tvNavigation).performClick();
				break;
			case 4: 
				findViewById(R.id.tvReplay).performClick();
				isMyself=getIntent().getBooleanExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_IsMyself", false);
				break;	
		}
	}
	
    
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    
    
	@Override
	public void onPause() {
		super.onPause();

    }	  


}
