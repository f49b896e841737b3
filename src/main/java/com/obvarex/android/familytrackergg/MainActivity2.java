/*
 * Runs the main map screen of a member-tracking app. onCreate wires the views, restores map
 * preferences from TrackerUtils prefs and decides whether ads show. onMapReady configures the map
 * and starts a handler loop that downloads the user's groups every minute through ServerApi. Each
 * group response refills the shared MyApplication.groups list, and showGroup rebuilds the member
 * list and markers from it. Tapping a member shows their details and enables replay, navigation
 * and call actions, which return through ChooseActionActivity results. Replays come from the local
 * TrackerDb or the server, are filtered in parseRouteJson and animated by a RouteReplayer;
 * directions are fetched by a background DirectionsTask.
 */
package com.obvarex.android.familytrackergg;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.familytrackergg.bean.GroupBean;
import com.obvarex.android.familytrackergg.bean.LocationBean;
import com.obvarex.android.familytrackergg.bean.MemberBean;
import com.obvarex.android.familytrackergg.bean.ResponseBean;
import com.obvarex.android.familytrackergg.common.GPL2;
import com.obvarex.android.familytrackergg.directions.DirectionsClient;
import com.obvarex.android.familytrackergg.directions.RouteStep;
import com.obvarex.android.familytrackergg.group.GroupActivity;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Acts as the map's LocationSource, so the my-location dot is driven by the location broadcasts
 * handled in registerLocationReceiver instead of the map's own provider. The map hands over its
 * listener in activate and withdraws it in deactivate.
 */
public class MainActivity2 extends FragmentActivity implements View.OnClickListener, LocationSource,
        OnMapReadyCallback {

    /**
     * Opaque blue for replayed paths; passed with replayLineWidth to every RouteReplayer built in
     * parseRouteJson and replayRoute.
     */
    private final int routeColor = Color.argb(255, 58, 115, 210);
    private final int replayLineWidth = 16;
    /**
     * 180 * 60 * 1000 = 10,800,000 ms, which is three hours; checkLocationAge shows the
     * delayed-location hint when a fix is older than this.
     */
    private final int locationStaleMillis = 180 * 60 * 1000;
    /**
     * Until this instant, markers, replays and location details are open for every member,
     * whatever their own deadline fields say.
     */
    private final long trialEndTime = TrackerUtils.parseTimestampToMillis("2019-04-01 00:00:01");
    /**
     * showGroup titles markers with the same literal text plus the member's index, and the marker
     * click listener checks titles against this prefix.
     */
    private final String markerTagPrefix = "FTGG";
    /**
     * Passed to requestPermissions in onCreate and matched in onRequestPermissionsResult to tell
     * this request's answer apart.
     */
    private final int permissionRequestCode = 22;

    /* -- Activity --*/
    private Context context;
    private Activity activity;
    private Resources resources;
    private LayoutInflater inflater;
    private float density;
    private FirebaseAnalytics analytics;
    private LocationManager locationManager;

    private SupportMapFragment mapFragment;
    /**
     * Stays null until onMapReady, so code that runs earlier (setMapType, applyTraffic,
     * applyNightMode, moveCamera, updateZoomButton) checks for null first.
     */
    private GoogleMap googleMap = null;
    private UiSettings mapUiSettings;
    /**
     * Set by the map through activate and cleared in deactivate; the broadcast receiver forwards
     * each fix to it only while it is non-null.
     */
    private LocationSource.OnLocationChangedListener myLocationListener;

    private ImageView groupButton;
    private RelativeLayout membersPanel;
    private LinearLayout membersList;
    // Setting menu
    private ScrollView settingsPanel;
    private TextView zoomMenuItem;
    private TextView addGroupMenuItem;
    private TextView locationMenuItem;
    private TextView helpMenuItem;
    private TextView feedbackMenuItem;
    private TextView downloadMenuItem;
    private TextView noAdsMenuItem;
    private View settingsOverlay;
    // Map type
    private RadioGroup mapTypeGroup;
    private CheckBox trafficCheckBox, nightCheckBox;
    /**
     * Tracks whether the settings drawer is open; back key, the overlay tap and onResume close the
     * drawer only when this is true.
     */
    private boolean settingsOpen = false;
    /**
     * Width measured once in onCreate and used as the start offset of the slide-in animation in
     * openSettings.
     */
    private int settingsWidth;
    private int textColor;
    private int selectedTextColor;
    private int selectedBackgroundColor;
    private boolean trafficEnabled = false;
    private boolean satelliteEnabled = false;
    private boolean zoomButtonEnabled = false;
    // Current member panel
    private LinearLayout memberInfoPanel;
    private LinearLayout replayProgressPanel;
    private TextView memberNameView;
    private TextView memberSpeedView;
    private TextView memberAddressView;
    private TextView replayTimeView;
    private ProgressBar replayProgressBar;
    // Replay
    private RouteReplayer replayer;
    /**
     * myAid is this device's id in hex and marks the user's own entry in every member list. An
     * empty selectedAid means no member is selected.
     */
    private String myAid = "", myName = "", selectedAid = "";
    MemberBean selectedMember;
    protected String pendingText;
    /* -- Activity end --*/

    private String[] groupNames;
    /**
     * Parallel to the current group's member list, indexed by member position. Entries stay null
     * for the user's own row and for members without a location.
     */
    private Marker[] markers;
    private TextView[] memberViews;
    private TextView selectedMemberView;
    /**
     * Both use -1 for none; showGroup turns an out-of-range groupIndex, including -1, into 0.
     */
    private int groupIndex = -1, memberIndex = -1;
    /**
     * Counts group download responses (message 81); a value of 1 marks the first response after
     * the activity was created.
     */
    private int groupChooseCount = 0;

    /**
     * Created with the activity and shared with ServerApi, so server replies and the refresh timer
     * all arrive on the main thread through dispatchMessage.
     */
    private final Handler handler = new ActivityHandler(this);
    private ServerApi memberApi;
    private TrackerDb routeStore;

    private boolean nightMode = false;
    private MapStyleOptions nightMapStyle;

    /**
     * Number of location broadcasts received; 1 zooms to the user, 2 may auto-select a lone
     * member, and zero hides the route label in navigation.
     */
    private int locationUpdateCount;
    private Location myLocation = null;

    /* Intent */
    private Intent groupIntent;
    private Intent gpsServiceIntent;
    private Intent actionIntent;

    /* Replay variables */
    private String routeDate, replayStart, replayEnd;
    /**
     * replayDuration is in seconds and is multiplied by 1000 before reaching RouteReplayer.start.
     * A negative maxSpeed makes parseRouteJson derive a limit from the route's own speeds.
     */
    private int replayDuration, maxSpeed;

    /* Location updates */
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver locationReceiver;

    /* Build markers */
    private LatLngBounds.Builder boundsBuilder;

    private int screenWidth, screenHeight;
    /**
     * Set to 1 when the user picks a group from the dialog and to 3 when a group download arrives;
     * showGroup uses it to decide whether to keep the selection and whether to refit the camera.
     */
    private int operationStatus;
    /**
     * boundsPointCount counts the points put into boundsBuilder; boundsFitted becomes true once
     * the user's own location has been added and the camera has had its chance to fit.
     */
    private int boundsPointCount;
    private boolean boundsFitted = false;

    private AdView adView;
    private boolean showAds;
    private boolean permissionGranted;

    /* Navigation to member */
    private ArrayList<Polyline> routeSegments;
    /**
     * Steps of the last fetched direction, kept from onRouteFetched; routeEnd holds the end of its
     * final step.
     */
    private ArrayList<RouteStep> routeSteps;
    private LatLng routeEnd;
    /**
     * The single straight red line from route start to route end; drawRoute removes the previous
     * one before drawing a new line.
     */
    private Polyline routePolyline = null;
    /**
     * With a value of 12, each drawn step is 11 px wide, because drawDirectionSteps subtracts 1
     * from any width above 5.
     */
    private int routeWidth = 12;
    /**
     * Ten icons handed out in turn to other members by nextMarkerIcon; the user's own row uses
     * my_marker instead.
     */
    private final int[] markerIcons = {
        R.drawable.icon_marka,
        R.drawable.icon_markb,
        R.drawable.icon_markc,
        R.drawable.icon_markd,
        R.drawable.icon_marke,
        R.drawable.icon_markf,
        R.drawable.icon_markg,
        R.drawable.icon_markh,
        R.drawable.icon_marki,
        R.drawable.icon_markj
    };
    /**
     * Reset to 0 by showGroup for each group, so the same member order gets the same icons each
     * time.
     */
    private int markerIconIndex = 0;

    private String yesterdayLabel;
    private String meterLabel;
    private DecimalFormat speedFormat;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main2);
        Log.d("FamilyTrackerGG", "Main2:onCreate()---");

        // From Android M on, the location permission is requested at runtime; the answer arrives
        // in onRequestPermissionsResult, and a denial closes the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            permissionGranted = false;
        } else {
            permissionGranted = true;
        }

        context = MainActivity2.this;
        activity = MainActivity2.this;
        resources = getResources();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        density = resources.getDisplayMetrics().density;
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        analytics = FirebaseAnalytics.getInstance(this);
        // ServerApi posts its results to this handler as messages with codes such as 81 and 86
        // (and 198 or 199 for errors), which dispatchMessage routes.
        memberApi = new ServerApi(this);
        memberApi.setHandler(handler);

        routeStore = new TrackerDb(this);
        // The database stays open for the activity's lifetime and is closed in onDestroy; routes,
        // phone numbers and the user's own locations come from it.
        routeStore.open();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;// device width
        screenHeight = metrics.heightPixels;// device height

        // Must be set before any group is shown, since showGroup and selectMember compare every
        // member's aid against it to find the user's own entry.
        myAid = TrackerUtils.getDeviceIdHex(this);

        yesterdayLabel = getString(R.string.yesterday);
        meterLabel = getString(R.string.meter);
        speedFormat = new DecimalFormat("##0.0");
        pendingText = "";
        groupIntent = new Intent(context, GroupActivity.class);
        gpsServiceIntent = new Intent(context, GPL2.class);
        actionIntent = new Intent(context, ChooseActionActivity.class);

        // ************** GOOGLE MAP **************
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then googleMap is null, so the preference
        // listeners fired below change only fields and prefs.
        mapFragment.getMapAsync(this);
        MapsInitializer.initialize(getApplicationContext());

        // Customise the styling of the base map using a JSON object defined
        // in a raw resource file.
        try {
            // If the style resource is missing, nightMapStyle stays null, and applyNightMode then
            // skips the styling but still selects the default map type.
            nightMapStyle = MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_in_night);
        } catch (Resources.NotFoundException e) {
            Log.e("FamilyTrackerGG", "Can't find map style. Error: ", e);
        }

        // ************** MEMBER LIST PANEL **************
        groupButton = (ImageView) findViewById(R.id.ivGroup);
        membersPanel = (RelativeLayout) findViewById(R.id.rlMembers);
        membersList = (LinearLayout) findViewById(R.id.llMembers);
        groupButton.setOnClickListener(this);
        membersPanel.setVisibility(View.GONE);

        // ************** SETTING MENU PANEL **************
        findViewById(R.id.ivSetting).setOnClickListener(this);

        // Settings panel
        settingsPanel = (ScrollView) findViewById(R.id.svSetting);
        zoomMenuItem = (TextView) findViewById(R.id.tvShowZoomButton);
        addGroupMenuItem = (TextView) findViewById(R.id.tvAddGroup);
        locationMenuItem = (TextView) findViewById(R.id.tvLocationSetting);
        helpMenuItem = (TextView) findViewById(R.id.tvHelp);
        feedbackMenuItem = (TextView) findViewById(R.id.tvFeedback);
        downloadMenuItem = (TextView) findViewById(R.id.tvDownload);
        noAdsMenuItem = (TextView) findViewById(R.id.tvNoAds);
        long firstInstallTime = TrackerUtils.getPrefLong(context, "FIRST_INSTALL_TIME", 0L);
        // 864,000,000 ms is ten days, so the no-ads item stays hidden for ten days after the
        // stored install time. With the default of 0, the item is shown.
        if (System.currentTimeMillis() < firstInstallTime + 864000000L) {
            noAdsMenuItem.setVisibility(View.GONE);
        } else {
            noAdsMenuItem.setVisibility(View.VISIBLE);
        }
        zoomMenuItem.setOnClickListener(this);
        addGroupMenuItem.setOnClickListener(this);
        locationMenuItem.setOnClickListener(this);
        helpMenuItem.setOnClickListener(this);
        feedbackMenuItem.setOnClickListener(this);
        downloadMenuItem.setOnClickListener(this);
        noAdsMenuItem.setOnClickListener(this);

        // ************** CURRENT MEMBER PANEL **************
        findViewById(R.id.ivPlayback).setOnClickListener(this);
        findViewById(R.id.ivCall).setOnClickListener(this);
        findViewById(R.id.ivNavigation).setOnClickListener(this);

        mapTypeGroup = (RadioGroup) findViewById(R.id.rgMapType);
        // Maps each radio button to a map type; the satellite button uses HYBRID, which setMapType
        // records as satelliteEnabled = true.
        mapTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbMapTypeDefault:
                        setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case R.id.rbMapTypeSatellite:
                        setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    case R.id.rbMapTypeTerrain:
                        setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    default:
                        break;
                }
            }
        });
        trafficCheckBox = (CheckBox) findViewById(R.id.cbxMapModeTraffic);
        // Each toggle is written to prefs at once, so onCreate can restore it at the next start;
        // applyTraffic does nothing while the map is not ready.
        trafficCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                trafficEnabled = isChecked;
                TrackerUtils.putPrefBoolean(context, "PREFS_IS_TRAFFIC", trafficEnabled);
                applyTraffic();
            }
        });
        nightCheckBox = (CheckBox) findViewById(R.id.cbxMapModeNight);

        // Turning night mode on also checks the default map-type radio button inside
        // applyNightMode, because the dark style is meant for the normal map.
        nightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nightMode = isChecked;
                TrackerUtils.putPrefBoolean(context, "PREFS_NIGHT_MODE", nightMode);
                applyNightMode();
            }
        });

        settingsOverlay = findViewById(R.id.vNull);
        // This overlay is made visible while the drawer is open, so a tap anywhere outside the
        // drawer closes it.
        settingsOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsOpen) {
                    slideOutPanel(settingsPanel);
                }
            }
        });
        // measure(0, 0) uses unspecified specs, so the panel reports its natural width before any
        // layout pass has run.
        settingsPanel.measure(0, 0); // must call measure!
        settingsWidth = settingsPanel.getMeasuredWidth(); // get width
        textColor = resources.getColor(R.color.setting_text_color);
        selectedTextColor = resources.getColor(R.color.setting_selected_text_color);
        selectedBackgroundColor = resources.getColor(R.color.setting_selected_background_color);

        // Member info panel
        memberInfoPanel = (LinearLayout) findViewById(R.id.llMemberInfo);
        memberNameView = (TextView) findViewById(R.id.tvMemberName);
        memberSpeedView = (TextView) findViewById(R.id.tvMemberSpeed);
        memberAddressView = (TextView) findViewById(R.id.tvMemberAddress);
        memberInfoPanel.setVisibility(View.GONE);

        findViewById(R.id.tvClickMemberHint).setVisibility(View.GONE);

        // Replay progress panel
        replayProgressPanel = (LinearLayout) findViewById(R.id.llReplayProgress);
        replayTimeView = (TextView) findViewById(R.id.tvReplayTime);
        replayProgressBar = (ProgressBar) findViewById(R.id.pbReplay);

        // The zoom-button setting is reset to off and saved on every start, so an earlier toggle
        // does not survive a restart.
        zoomButtonEnabled = false;
        TrackerUtils.putPrefBoolean(this, "PREFS_SHOW_ZOOM_BUTTON", zoomButtonEnabled);
        updateZoomButton();

        // get shared preferences
        satelliteEnabled = TrackerUtils.getPrefBoolean(this, "PREFS_IS_SATELLITE", false);
        // Checking the radio button fires the listener, but setMapType returns early while
        // googleMap is null; onMapReady applies satelliteEnabled itself.
        mapTypeGroup.check(satelliteEnabled ? R.id.rbMapTypeSatellite : R.id.rbMapTypeDefault);

        trafficEnabled = TrackerUtils.getPrefBoolean(this, "PREFS_IS_TRAFFIC", false);
        // setChecked fires the listener only when the state changes; the listener then saves the
        // same value again and calls applyTraffic.
        trafficCheckBox.setChecked(trafficEnabled);

        nightMode = TrackerUtils.getPrefBoolean(this, "PREFS_NIGHT_MODE", false);
        nightCheckBox.setChecked(nightMode);

        // ************** AD AND ORIENTATION **************
        com.google.android.gms.ads.MobileAds.initialize(this);
        adView = (AdView) findViewById(R.id.ad);
        // show ad with probability of 95%
        showAds = TrackerUtils.isTrialExpired(this) && Math.random() < 0.95f;
        if (showAds) {
            adView.setVisibility(View.VISIBLE);
            adView.setAdListener(new InterstitialAdListener(this));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        // Sets text widths and the members-panel size for the current orientation;
        // onConfigurationChanged calls it again after rotation.
        updateLayout();
    }

    @Override
    protected void onDestroy() {
        // adView.destroy runs only when the ad was loaded in onCreate, matching the showAds checks
        // in onPause and onResume.
        if (showAds)
        adView.destroy();
        super.onDestroy();
        Log.d("FamilyTrackerGG", "Main2:onDestroy()---");
        if (routeStore != null) {
            routeStore.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the drawer is open, Back closes it and the key is consumed; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && settingsOpen) {
            slideOutPanel(settingsPanel);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (showAds)
            adView.pause();
        super.onPause();
        Log.d("FamilyTrackerGG", "Main:onPause()---");
        // Pairs with registerLocationReceiver in onResume, so location broadcasts reach this
        // screen only while it is in the foreground.
        unregisterLocationReceiver();
        TrackerUtils.setAppPaused(context, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // An empty result array (an interrupted request) or a denial closes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showAds)
            adView.resume();
        Log.d("FamilyTrackerGG", "Main:onResume()---");
        // A drawer left open when the activity was paused is closed when it returns.
        if (settingsOpen) {
            slideOutPanel(settingsPanel);
        }

        // ask user to turn on network
        if (!TrackerUtils.isNetworkAvailable(context)) {
            // The dialog opens the wireless settings screen; devices above Gingerbread MR1 use the
            // public settings action, and older ones name the settings component directly.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage(R.string.open_network)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = null;
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            } else {
                                i = new Intent().setComponent(new ComponentName("com.android.settings",
                                        "com.android.settings.WirelessSettings")).setAction(Intent.ACTION_VIEW);
                            }
                            startActivity(i);
                        }
                    });
            builder.create().show();
        }

        // A fresh receiver is created on each resume; unregisterLocationReceiver always removes
        // the latest one.
        registerLocationReceiver();

        // request frequent location update
        gpsServiceIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_ifOpenGpsListener", "fast");
        // The "fast" extra asks the GPL2 service for frequent updates while this screen is
        // visible; the service is restarted on every resume.
        startService(gpsServiceIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("FamilyTrackerGG", "Main:onStart()---");
        // The refresh loop is removed in onStop, so it restarts here when the activity returns,
        // but only once the map exists; the first start happens in onMapReady.
        if (googleMap != null) {
            scheduleRefresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("FamilyTrackerGG", "Main:onStop()---");
        // Stops the minute-long group refresh loop while the activity is not visible.
        handler.removeMessages(14214);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("FamilyTrackerGG", "main:onActivityResult---");

        // process response after add/delete group, or replay member route
        if (1 != resultCode)
            return;

        // Results are handled only when resultCode is 1. Request 104 comes from the group screen,
        // and the current group is redrawn only when a group was added.
        if (104 == requestCode) { //"Add Group"
            if (MyApplication.groupAdded) {
                showGroup(groupIndex); // need update global list
            }

        } else if (101 == requestCode) { // replay of member
            routeDate = data.getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_routeDate");
            boolean replayTodayYesterday = data.getBooleanExtra(
                    "com.obvarex.android.familytrackergg.intentExtraName_replayTodayYesterday", true);
            // A whole-day replay uses a window from just after midnight to just before the next
            // midnight, and a duration of 0; a custom window comes from the extras.
            if (replayTodayYesterday) {
                replayStart = "00:00:00.000000001";
                replayEnd = "23:59:59.999999999";
                replayDuration = 0;
            } else {
                replayStart = data.getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_replayStart");
                replayEnd = data.getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_replayEnd");
                replayDuration = data.getIntExtra("com.obvarex.android.familytrackergg.intentExtraName_replayDuration", 0);
            }
            Log.d("FamilyTrackerGG", "choose date:" + routeDate + " to show ruote----" + groupIndex + "," + memberIndex);
            // A date outside the allowed range is silently ignored and no replay starts.
            if (!isDateValid(routeDate))
                return;
            loadSelectedRoute();
        } else if (105 == requestCode) { // navigate to Route
            String navigationMode = data.getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_Navigation_Mode");
            Log.d("FamilyTrackerGG", "ChooseNavigationActivity return:" + navigationMode);
            // Mode is "driving", "walking", "bicycling"
            startNavigation(navigationMode);
        } else if (106 == requestCode) { // select action

            int actionType = data.getIntExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_Type", 0);
            // 4 is replay, 3 is navigation and 1 is a phone call, matching the action types put on
            // the intents in onClick.
            switch (actionType) {
                case 4: // replay
                    routeDate = data.getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_routeDate");
                    boolean replayTodayYesterday = data.getBooleanExtra(
                            "com.obvarex.android.familytrackergg.intentExtraName_replayTodayYesterday", true);
                    if (replayTodayYesterday) {
                        replayStart = "00:00:00.000000001";
                        replayEnd = "23:59:59.999999999";
                        replayDuration = 0;
                        // A negative limit makes parseRouteJson compute the jump limit from the
                        // route itself; a custom window uses the stored limit, which also defaults
                        // to -1.
                        maxSpeed = -1;
                    } else {
                        replayStart = data.getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_replayStart");
                        replayEnd = data.getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_replayEnd");
                        replayDuration = data.getIntExtra(
                                "com.obvarex.android.familytrackergg.intentExtraName_replayDuration", 0);
                        // For the user's own route, this limit is also passed to
                        // TrackerDb.queryLocations in loadSelectedRoute.
                        maxSpeed = TrackerUtils.getPrefInt(context, "PREFS_Max_Speed", -1);
                    }
                    Log.d("FamilyTrackerGG", "Main2: Choose date of " + routeDate + ": " + groupIndex + "," + memberIndex);
                    if (!isDateValid(routeDate))
                        return;
                    loadSelectedRoute();
                    break;
                case 3: // navigation
                    String navigationMode = data.getStringExtra(
                            "com.obvarex.android.familytrackergg.intentExtraName_Navigation_Mode");
                    Log.d("FamilyTrackerGG", "ChooseActionActivity return: Navigation," + navigationMode);
                    // Mode is "driving", "walking", "bicycling"
                    startNavigation(navigationMode);
                    break;
                case 1: // phone call
                    String phone = data.getStringExtra("com.obvarex.android.familytrackergg.intentExtraName_Member_Phone");
                    // A number entered in ChooseActionActivity is stored against the selected
                    // member before dialing, so getPhoneNumber finds it next time.
                    if (phone != null && !"".equals(phone)) {
                        savePhone(phone);
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {

        Intent intent;

        switch (view.getId()) {
            case R.id.ivGroup: // choose Group
                // The group dialog needs downloaded groups; before the first successful download,
                // only a snackbar is shown.
                if (MyApplication.groups == null || MyApplication.groups.size() <= 0) {
                    showSnackbar(getString(R.string.no_group));
                    return;
                }

                // groupNames was built in handleGroupResponse in the same order as
                // MyApplication.groups, so the chosen position is also the group index.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.please_choose_group)
                        .setSingleChoiceItems(groupNames, groupIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Status 1 makes showGroup clear the current selection and replay
                                // and then refit the camera to the new group's markers.
                                operationStatus = 1;
                                ActionButtonsHelper.applyActionMode(MainActivity2.this.activity, "ACTION_GROUP_CHOOSED");
                                showGroup(which);
                                dialog.dismiss();
                            }
                        }).show();
                break;

            case R.id.ivSetting: // settings
                // Clears the highlight left on menu items from an earlier tap, so only the item
                // tapped next shows the selected background.
                addGroupMenuItem.setBackgroundResource(0);
                locationMenuItem.setBackgroundResource(0);
                helpMenuItem.setBackgroundResource(0);
                feedbackMenuItem.setBackgroundResource(0);
                downloadMenuItem.setBackgroundResource(0);
                noAdsMenuItem.setBackgroundResource(0);
                openSettings();
                break;

            case R.id.tvDownload:
                downloadMenuItem.setBackgroundColor(selectedBackgroundColor);
                Intent allAppIntent = new Intent(context, AllAppsActivity.class);
                startActivity(allAppIntent);
                break;
            case R.id.tvLocationSetting:
                locationMenuItem.setBackgroundColor(selectedBackgroundColor);
                Intent locationSettingIntent = new Intent(context, LocationSettingActivity.class);
                startActivity(locationSettingIntent);
                break;
            case R.id.tvHelp:
                helpMenuItem.setBackgroundColor(selectedBackgroundColor);
                Intent helpIntent = new Intent(context, HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.tvFeedback:
                feedbackMenuItem.setBackgroundColor(selectedBackgroundColor);
                Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.tvNoAds:
                noAdsMenuItem.setBackgroundColor(selectedBackgroundColor);
                Intent payIntent = new Intent(context, PayActivity.class);
                startActivity(payIntent);
                break;
            case R.id.tvAddGroup:
                addGroupMenuItem.setBackgroundColor(selectedBackgroundColor);
                startGroupActivity();
                break;

            case R.id.tvShowZoomButton:
                // The toggle is saved, applied to the map, and then updateLayout recomputes text
                // widths, which depend on whether the zoom controls are shown.
                zoomButtonEnabled = !zoomButtonEnabled;
                TrackerUtils.putPrefBoolean(context, "PREFS_SHOW_ZOOM_BUTTON", zoomButtonEnabled);
                updateZoomButton();
                slideOutPanel(settingsPanel);
                updateLayout();
                break;

            case R.id.ivPlayback: // replay of route
                // Replay is open for the user's own route, during the trial, or until the member's
                // replay deadline; otherwise an upgrade hint is shown.
                if (selectedMember.getAid().equals(myAid) || System.currentTimeMillis() <= trialEndTime
                        || System.currentTimeMillis() <= selectedMember.getDeadlineReplay()) {
                    logEvent("Replay_replay");
                    intent = new Intent(context, ChooseActionActivity.class);
                    intent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_Type", 4);
                    intent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_IsMyself",
                            selectedAid.equals(myAid));
                    startActivityForResult(intent, 106);
                } else {
                    logEvent("Replay_pay");
                    showSnackbar(getString(R.string.upgrade_app));
                }
                break;
            case R.id.ivNavigation: // navigation
                intent = new Intent(context, ChooseActionActivity.class);
                // The label is built only after the first location fix; with no fix it stays
                // empty.
                String routeLabel = "";
                // The from/to label is offered only once a fix has arrived.
                if (locationUpdateCount != 0)
                    routeLabel = getRouteLabel();
                Log.d("FamilyTrackerGG", "====Navigation---");
                intent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_Type", 3)
                        .putExtra("com.obvarex.android.familytrackergg.intentExtraName_Navigation_FromTo", routeLabel);
                startActivityForResult(intent, 106);
                break;
            case R.id.ivCall: // make telephone call
                // A stored or profile number is dialed directly; if there is none,
                // ChooseActionActivity asks for one, and the result arrives as action 1.
                String phoneNumber = getPhoneNumber(selectedAid);
                if ("".equals(phoneNumber)) {
                    intent = new Intent(context, ChooseActionActivity.class);
                    intent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_Action_Type", 1)
                            .putExtra("com.obvarex.android.familytrackergg.intentExtraName_Member_Phone", "")
                            .putExtra("com.obvarex.android.familytrackergg.intentExtraName_Navigation_FromTo", "")
                            .putExtra("com.obvarex.android.familytrackergg.intentExtraName_Member_Nickname",
                                    selectedMember.getMyName());
                    startActivityForResult(intent, 106);
                } else {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
                }
                break;
        }
    }// -------end of onclick()-----

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("FamilyTrackerGG", "Main:onConfigurationChanged---");
        super.onConfigurationChanged(newConfig);
        // Rotation changes widths and orientation, so text widths, the ad, the members panel and
        // the bottom info panels are all laid out again.
        updateLayout();
        layoutInfoPanels();
    }
    // ---------------------- Activity Lifecycle end ----------------------

    @Override
    public void deactivate() {
        // After this, the location receiver stops pushing fixes to the map's my-location layer.
        myLocationListener = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d("FamilyTrackerGG", "Main2:onMapReady()---");
        this.googleMap = googleMap;
        if (this.googleMap != null) {
            this.googleMap.setLocationSource(this);
            // The built-in my-location layer is enabled only when a location permission is
            // granted; its fixes still come from this activity as the LocationSource.
            if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                this.googleMap.setMyLocationEnabled(true);
            }
            // Applies the preferences restored in onCreate, since their listeners ran before the
            // map existed.
            googleMap.setTrafficEnabled(trafficEnabled);
            applyNightMode();
            // Only normal or hybrid is restored here; the terrain choice is saved as
            // PREFS_MAP_TYPE but is not read back.
            googleMap.setMapType(satelliteEnabled ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
            mapUiSettings = googleMap.getUiSettings();
            // Uses the value that onCreate reset to false, unless the user toggled it before the
            // map was ready.
            mapUiSettings.setZoomControlsEnabled(zoomButtonEnabled);
            mapUiSettings.setCompassEnabled(true);
            mapUiSettings.setMyLocationButtonEnabled(true);
            mapUiSettings.setScrollGesturesEnabled(true);
            mapUiSettings.setZoomGesturesEnabled(true);
            mapUiSettings.setTiltGesturesEnabled(true);
            mapUiSettings.setRotateGesturesEnabled(true);
            mapUiSettings.setMapToolbarEnabled(false);
            // Returning false keeps the map's default marker behaviour, which centres the marker
            // and shows its info window.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    String tag = marker.getTitle();
                    if (tag != null) {
                        tag.startsWith(markerTagPrefix);
                    }
                    return false;
                }
            });

            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                }
            });

            // Starts the refresh loop, whose first run downloads the groups at once.
            scheduleRefresh();
        }
        else {
            // A null map means the maps service could not provide one, so the activity shows a
            // message and closes.
            Log.e("FamilyTrackerGG", "Google map = null, app will exit------");
            Toast.makeText(context, "Please upgrade Google Play and Google Map first, then try once more.",
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Called by the map after setLocationSource; from then on each broadcast fix is forwarded
        // to this listener.
        myLocationListener = listener;
    }

    // --------------------Inner class: HTTP Handler --------------------
    private static class ActivityHandler extends Handler {
        /**
         * Holds the activity weakly, so pending messages do not keep a finished activity in
         * memory; messages arriving after it is collected are logged and dropped.
         */
        private final WeakReference activityRef;

        public ActivityHandler(MainActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Casts the raw WeakReference result to the activity type before handing the message
            // on.
            MainActivity2 activity = (MainActivity2) activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
            else {
                Log.e("FamilyTrackerGG", "Main2: WeakReference is GCed====" + msg.what);
            }
        }
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 81: // download GROUP from server
                // Only the first response (count 1) switches the action buttons to the
                // group-chosen mode, and it is also the only one that may show the create-a-group
                // dialog.
                groupChooseCount++;
                if (groupChooseCount == 1) {
                    ActionButtonsHelper.applyActionMode(activity, "ACTION_GROUP_CHOOSED");
                }
                // Status 3 makes showGroup keep the selected member by aid instead of clearing it,
                // so periodic refreshes do not reset the user's selection.
                operationStatus = 3;
                handleGroupResponse(msg);
                break;
            case 86:
                handleRouteResponse(msg);
                break;
            case 199:
                showSnackbar(getString(R.string.network_error));
                break;
            case 198:
                showSnackbar(getString(R.string.error_parsing_response));
                break;
            case 14208: // show address of selected member
                showAddress((String) msg.obj);
                break;
            case 14214:
                // Each run downloads the groups, then posts itself again 60,000 ms later.
                // scheduleRefresh avoids duplicate loops, and onStop cancels the pending message.
                requestLocation();
                // send the message again after a minute, which forms a timer
                handler.sendEmptyMessageDelayed(14214, 60000L);
                break;
            default:
                Log.v("FamilyTrackerGG", "Unhandled message: " + msg.what);
        }
    }

    /**
     * A raw AsyncTask: doInBackground runs fetchRoute off the main thread, and onPostExecute hands
     * the result to onRouteFetched on the main thread.
     */
    private class DirectionsTask extends AsyncTask {
        private Map<String, String> params;
        private Exception error;
        String mode;

        public DirectionsTask(Map<String, String> params) {
            this.params = params;
            // The mode is kept so that onRouteFetched can label the summary as driving, walking or
            // bicycling.
            this.mode = this.params.get("DIRECTIONS_MODE");
        }

        @Override
        public void onPreExecute() {
            Log.d("FamilyTrackerGG", "GetDirectionsAsyncTask: onPreExecute---");
            logEvent("Action_Navigate");
        }

        /**
         * Any exception is logged and stored in error, and null is returned, so onRouteFetched
         * shows a generic error instead of crashing.
         */
        protected Document fetchRoute(Void... v) {
            try {
                Log.d("FamilyTrackerGG", "GetDirectionsAsyncTask: doInBackground====");
                DirectionsClient directionsClient = new DirectionsClient();
                return directionsClient.getDirections(params.get("DIRECTIONS_SOURCE"), params.get("DIRECTIONS_DESTINATION"),
                        params.get("DIRECTIONS_MODE"), params.get("DIRECTIONS_PASSBY"));
            } catch (Exception e) {
                Log.e("FamilyTrackerGG", "Exception:", e);
                error = e;
                return null;
            }
        }

        /**
         * Runs on the main thread. It draws the steps, fits the camera to the route, and shows the
         * distance and duration in the member info panel.
         */
        public void onRouteFetched(Document document) {
            if (error == null && document != null) {
                routeSteps = DirectionsClient.getSteps(document);
                // A response with no steps means no route was found, so nothing is drawn and the
                // camera stays where it is.
                if (routeSteps.size() < 1) {
                    showSnackbar(getString(R.string.error_of_no_such_direction));
                    return;
                }

                if (googleMap != null) {
                    drawDirectionSteps(routeSteps);
                    // The four values are two opposite corners as latitude/longitude pairs; the
                    // builder covers both, and the camera animates over 1000 ms with 80 px
                    // padding.
                    double[] corners = DirectionsClient.getBounds(document);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(new LatLng(corners[0], corners[1]));
                    builder.include(new LatLng(corners[2], corners[3]));
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80), 1000, null);
                }
                // Distance is in metres and duration in seconds, as showRouteSummary expects.
                int distanceValue = DirectionsClient.getDistance(document);
                int seconds = DirectionsClient.getDuration(document);
                showRouteSummary(distanceValue, seconds, mode);
            } else {
                showSnackbar(getString(R.string.error_when_getting_direction));
            }
        }

        @Override
        // Load the route asynchronously
        protected Object doInBackground(Object[] objects) {
            // Forwards the untyped parameters to fetchRoute, which ignores them and reads its
            // inputs from params instead.
            return fetchRoute((Void[]) objects);
        }

        @Override
        public void onPostExecute(Object result) {
            // Casts back to Document; a failed fetch arrives here as null and is reported by
            // onRouteFetched.
            onRouteFetched((Document) result);
        }

    }// ----private class DirectionTask end----

    // ---------- Support portrait and landscape screens ----------
    @SuppressLint("NewApi")
    private void updateLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        // Devices before Honeycomb MR2 lack Display.getSize, so the deprecated width getter is
        // used there instead.
        int width = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // deprecated
        }

        int offset = 0;
        // Zoom controls take room on the right side, so 149 dp is reserved when they are shown and
        // 88 dp otherwise; name and address text get the width that remains.
        if (zoomButtonEnabled) {
            offset = TrackerUtils.dpToPx(context, 149);
        } else {
            offset = TrackerUtils.dpToPx(context, 88);
        }
        int maxTextWidth = width - offset;
        memberNameView.setMaxWidth(maxTextWidth);
        memberAddressView.setMaxWidth(maxTextWidth);

        // adjust members panel
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The ad is hidden in landscape, and the members panel is limited to half the screen
            // width so more of the map stays visible.
            adView.setVisibility(View.GONE);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) membersPanel.getLayoutParams();
            layoutParams.width = width / 2;
            layoutParams.topMargin = TrackerUtils.dpToPx(context, 9);
            layoutParams.leftMargin = TrackerUtils.dpToPx(context, 9);
            membersPanel.setLayoutParams(layoutParams);

        } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, the ad reappears only when ads were enabled in onCreate.
            if (showAds)
                adView.setVisibility(View.VISIBLE);
            else
                adView.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) membersPanel.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.topMargin = TrackerUtils.dpToPx(context, 9);
            layoutParams.leftMargin = TrackerUtils.dpToPx(context, 9);
            layoutParams.rightMargin = TrackerUtils.dpToPx(context, 9);
            membersPanel.setLayoutParams(layoutParams);
        }
    }

    /**
     * New layout params are built on each call, because they depend on orientation; this runs only
     * from onConfigurationChanged.
     */
    private void layoutInfoPanels() {
        // **** set Layout Parameters. Must be done here! ****
        FrameLayout.LayoutParams memberInfoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);

        FrameLayout.LayoutParams replayProgressParams = new FrameLayout.LayoutParams(TrackerUtils.dpToPx(context, 220),
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        int leftMargin;
        int margin;
        // Landscape raises both bottom panels by 55 dp and moves the info panel's left edge in by
        // 6 dp; portrait uses 3 dp and 60 dp.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftMargin = TrackerUtils.dpToPx(context, 6);
            margin = 55;
        } else {
        // portrait
            leftMargin = TrackerUtils.dpToPx(context, 60);
            margin = 3;
        }

        memberInfoParams.setMargins(leftMargin, 0, 0, TrackerUtils.dpToPx(context, margin));
        replayProgressParams.setMargins(0, 0, 0, TrackerUtils.dpToPx(context, margin));
        memberInfoPanel.setLayoutParams(memberInfoParams);
        memberInfoPanel.requestLayout();
        replayProgressPanel.setLayoutParams(replayProgressParams);
        replayProgressPanel.requestLayout();
    }

// ---------- support functions ----------

    private void logEvent(String event) {
        // Every analytics event carries this device's id and the current time in milliseconds.
        Bundle bundle = new Bundle();
        String aid = TrackerUtils.getDeviceIdHex(context);
        bundle.putString("aid", aid);
        bundle.putLong("time", System.currentTimeMillis());
        analytics.logEvent(event, bundle);
    }

    private void showMyInfo(MemberBean member) {
        String myNickname = member.getMyName();
        Log.d("FamilyTrackerGG", "showMyInfo:" + myNickname);
        memberNameView.setText(myNickname);
        memberSpeedView.setVisibility(View.GONE);
        memberAddressView.setVisibility(View.GONE);
        // Before the first location broadcast, the user's own entry shows only the name and a wait
        // message.
        if (myLocation == null) {
            logEvent("MyLocation_none");
            showSnackbar(getString(R.string.wait_for_my_location));
            return;
        }
        logEvent("MyLocation_ok");
        double speed = -1;
        if (myLocation.hasSpeed()) {
            // Location speed is in metres per second; multiplying by 3.6 gives km/h, so 5 m/s
            // shows as "18.0km/h".
            speed = myLocation.getSpeed() * 3.6;
        }
        int accuracy = -1;
        if (myLocation.hasAccuracy()) {
            accuracy = Math.round(myLocation.getAccuracy());
        }
        // The rounded accuracy, in metres, is shown only when
        // positive.
        String accuracyText = accuracy <= 0 ? "" : "    ~" + accuracy + meterLabel;
        // Above 0.1 km/h, the speed line is shown with the accuracy appended; otherwise the
        // accuracy goes on the name line and the speed line stays hidden.
        if (speed > 0.1) {
            memberNameView.setText(myNickname + "   " + TrackerUtils.formatTimeForDisplay(yesterdayLabel, myLocation.getTime()));
            memberSpeedView.setVisibility(View.VISIBLE);
            memberSpeedView.setText(speedFormat.format(speed) + "km/h" + accuracyText);
        } else {
            memberNameView.setText(myNickname + "   " + TrackerUtils.formatTimeForDisplay(yesterdayLabel, myLocation.getTime()) + accuracyText);
        }
    }

    private void showMemberInfo(MemberBean member) {
        String nickname = member.getMyName();
        Log.d("FamilyTrackerGG", "showMemberInfo:" + nickname);
        LocationBean location = member.getLocation();
        double speed = location.getSpeed();
        long accuracy = Math.round(location.getAccuracy());
        // An accuracy that rounds to 0 is left out; otherwise, for example 12.6 m is shown as
        // "~13" followed by the metre label.
        String accuracyText = accuracy == 0 ? "" : "    ~" + accuracy + meterLabel;
        if (speed > 0.1) {
            memberNameView.setText(nickname + "   " + TrackerUtils.formatTimeForDisplay(yesterdayLabel, location.getLocationTime()));
            memberSpeedView.setVisibility(View.VISIBLE);
            memberSpeedView.setText(speedFormat.format(speed) + "km/h" + accuracyText);
        } else {
            memberNameView.setText(nickname + "   " + TrackerUtils.formatTimeForDisplay(yesterdayLabel, location.getLocationTime()) + accuracyText);
            memberSpeedView.setVisibility(View.GONE);
        }
        memberAddressView.setVisibility(View.GONE);
    }

    private void showAddress(String json) {
        if (json == null)
            return;

        // Text before the first brace is skipped, so a response with a prefix still parses; input
        // with no brace is ignored.
        int index = json.indexOf("{");
        if (index == -1)
            return;

        String address = "";
        JSONObject result, component;
        JSONArray results;
        try {
            result = new JSONObject(json.substring(index));
            if (result.isNull("results"))
                return;
            results = result.getJSONArray("results");
            if (results.length() < 1)
                return;
            // Only the first result's formatted_address is shown. Missing keys throw
            // JSONException, which is swallowed, so the address line just stays as it was.
            component = (JSONObject) results.get(0);
            address = component.getString("formatted_address");

            if (!"".equals(address)) {
                memberAddressView.setVisibility(View.VISIBLE);
                memberAddressView.setText(cleanAddress(address));
            }
        } catch (org.json.JSONException e) {
        }
    }

    // For the Chinese locale, drop the leading country name and the trailing postal code
    private String cleanAddress(String address) {
        // The check is an exact match on the default locale; the start offset 2 skips the
        // two-character prefix, and the string is cut at the marker when it is found.
        if (Locale.getDefault().equals(Locale.CHINA)) {
            int start = 0;
            if (address.startsWith("\u4e2d\u56fd")) {
                start = 2;
            }
            int index = address.indexOf("\u90ae\u653f\u7f16\u7801");
            if (index < 0) {
                return address.substring(start);
            }
            address = address.substring(start, index);
        }
        return address;
    }

    private void drawDirectionSteps(ArrayList<RouteStep> routeSteps) {
        clearRouteSegments();
        if (routeSteps.size() < 1)
            return;

        // Draw the routes on the map
        for (int i = 0; i < routeSteps.size(); i++) {
            RouteStep routeStep = routeSteps.get(i);
            // Each step becomes its own clickable polyline, and the list keeps them so that
            // clearRouteSegments can remove every one later.
            PolylineOptions pOption = new PolylineOptions().width(
                    routeWidth <= 5 ? routeWidth : routeWidth - 1).clickable(true)
                    .color(ContextCompat.getColor(context, R.color.google_blue));
            pOption.addAll(routeStep.getPoints());
            Polyline drawnRoute = googleMap.addPolyline(pOption);
            // The tag stores the step's index in routeSteps, which ties a drawn segment back to
            // its step.
            drawnRoute.setTag(Integer.valueOf(i));
            routeSegments.add(drawnRoute);
        }
        // Connect the starting point and the end of the route
        LatLng fromPosition = routeSteps.get(0).getStart();
        // routeEnd is kept after drawing; the red line links the first step's start to this point.
        routeEnd = routeSteps.get(routeSteps.size() - 1).getEnd();
        drawRoute(fromPosition, routeEnd);
    }

    private void clearRouteSegments() {
        if (routeSegments != null) {
            for (int i = 0; i < routeSegments.size(); i++) {
                routeSegments.get(i).remove();
            }
        }
        // Always leaves a fresh empty list, so drawDirectionSteps can add to it even on the first
        // call, when it was still null.
        routeSegments = new ArrayList<Polyline>();
    }

    private void drawRoute(final LatLng from, final LatLng to) {
        // remove the last route
        if (routePolyline != null)
            routePolyline.remove();
        // Set line width and color
        routePolyline = googleMap.addPolyline(new PolylineOptions().color(Color.RED).width(6.0F).geodesic(true));
        // A two-point geodesic polyline follows the shortest path on the globe between the two
        // ends.
        ArrayList<LatLng> points = new ArrayList<>(2);

        points.add(from);
        points.add(to);
        routePolyline.setPoints(points);
    }

    private void moveCamera(LatLng latLng, float zoom) {
        if (googleMap == null) return;
        // A negative zoom keeps the current zoom level and only recentres the camera.
        if (zoom < 0)
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        else
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    private void ignoreCoordinates(double lat, double lng) {
    }

    protected void showSnackbar(String text) {
        Log.d("FamilyTrackerGG", text);
        // The snackbar is attached to the container view, and every message is also written to the
        // debug log.
        Snackbar.make(findViewById(R.id.container), text, Snackbar.LENGTH_SHORT).show();
    }

    private void scheduleRefresh() {
        // Starts the refresh loop only if no refresh is already pending, so calls from onStart and
        // onMapReady cannot run two timers at once.
        if (!handler.hasMessages(14214)) {
            handler.sendEmptyMessage(14214);
        }
    }

    private void maybeShowInterstitial(float prob) {
        // With ads on, an interstitial is loaded with chance prob; with 0.7, about seven in ten
        // calls load one.
        if (!showAds || Math.random() >= prob) {
            Log.d("FamilyTrackerGG", "display Interstitial Ad: NO-----");
            return;
        }
        Log.d("FamilyTrackerGG", "display Interstitial Ad-----");
        InterstitialAdHelper interstitialAdHelper = new InterstitialAdHelper(context);
        interstitialAdHelper.loadAd();
    }

    private void setMapType(int mapType) {
        if (googleMap == null) return;

        // Choosing the type already shown changes nothing on the map, and the satellite preference
        // is then just written again.
        if (googleMap.getMapType() != mapType) {
            if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
                satelliteEnabled = false;
                TrackerUtils.putPrefBoolean(context, "PREFS_IS_SATELLITE", satelliteEnabled);
                TrackerUtils.putPrefInt(context, "PREFS_MAP_TYPE", mapType);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
                satelliteEnabled = true;
                TrackerUtils.putPrefBoolean(context, "PREFS_IS_SATELLITE", satelliteEnabled);
                TrackerUtils.putPrefInt(context, "PREFS_MAP_TYPE", mapType);
                // Night mode is unchecked before the new type is set: its listener calls
                // applyNightMode, which resets the map to NORMAL, so the type applied afterwards
                // is the one that stays.
                nightCheckBox.setChecked(false);
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else if (mapType == GoogleMap.MAP_TYPE_TERRAIN) {
                satelliteEnabled = false;
                TrackerUtils.putPrefBoolean(context, "PREFS_IS_SATELLITE", satelliteEnabled);
                TrackerUtils.putPrefInt(context, "PREFS_MAP_TYPE", mapType);
                nightCheckBox.setChecked(false);
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
        }
        TrackerUtils.putPrefBoolean(context, "PREFS_IS_SATELLITE", satelliteEnabled);
    }

    /**
     * Process response of group data referred to {@link #requestLocation}
     *
     * @see #showGroup
     */
    private void handleGroupResponse(Message msg) {
        ResponseBean response = (ResponseBean) msg.obj;
        // A non-zero error code shows the server's message; a success with zero records hides the
        // members panel.
        if (response.getErrorCode() == 0) {
            if (response.getRecordsNumber() > 0) {
                try {
                    String json = response.getMessage();
                    // The parsed list replaces MyApplication.groups, which the dialog, showGroup
                    // and selectMember all read by index.
                    MyApplication.groups = JSON.parseArray(json, GroupBean.class);
                } catch (JSONException ex) {
                    Log.e("FamilyTrackerGG", "JSONException", ex);
                    showSnackbar("Error of parsing response of routes.");
                    return;
                } // end of try-catch
                // The names are kept in the same order as the groups, so a position chosen in the
                // dialog indexes both arrays.
                groupNames = new String[MyApplication.groups.size()];
                int i = 0;
                for (GroupBean group : MyApplication.groups) {
                    groupNames[i] = group.getGroupName();
                    i++;
                }
                membersPanel.setVisibility(View.VISIBLE);
                // show group by default
                showGroup(groupIndex);
            } else {
                membersPanel.setVisibility(View.GONE);
                // Only on the first response with no groups is the user prompted to create one;
                // the dialog cannot be cancelled and opens the group screen.
                if (groupChooseCount == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setMessage(R.string.group_first)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startGroupActivity();
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        } else {
            Log.e("FamilyTrackerGG", "Error of download groups:" + response.getMessage());
            showSnackbar(response.getMessage());
        }
    }

    private void showGroup(int index) { // group is selected
        Log.d("FamilyTrackerGG", "Main2:processChoosedGroup2:" + index);

        // Any index outside the list, including the initial -1, falls back to group 0; the caller
        // must make sure that group 0 exists.
        if (index >= 0 && index < MyApplication.groups.size())
            groupIndex = index;
        else
            groupIndex = 0;

        // Show interstitial ad only for user to change group
        if (groupIndex >= 2 && operationStatus == 1)
            maybeShowInterstitial(0.7F);

        // memberIndex is found again in the loop below by matching selectedAid, and it stays -1 if
        // that member is no longer in the group.
        memberIndex = -1;
        // After a manual group change, the old selection, replay and direction segments are
        // cleared; a periodic refresh with status 3 keeps them.
        if (operationStatus == 1) {
            Log.d("FamilyTrackerGG", "-----CurrentOperationStatus = GP.STATUS_GROUP_CHOOSED");
            selectedAid = "";
            memberInfoPanel.setVisibility(View.GONE);
            replayProgressPanel.setVisibility(View.GONE);
            cancelReplay();
            clearRouteSegments();
        }
        // Rows and markers are rebuilt from scratch on every call, including each one-minute
        // refresh.
        membersList.removeAllViews();
        clearMarkers();
        ArrayList<MemberBean> members = MyApplication.groups.get(groupIndex).getListMember();
        int size = members.size();
        memberViews = new TextView[size];
        markers = new Marker[size];
        // Bounds are collected from the other members' markers; fitBoundsToMarkers later adds the
        // user's own location.
        boundsBuilder = new LatLngBounds.Builder();
        boundsPointCount = 0;
        boundsFitted = false;

        Drawable drawable = resources.getDrawable(R.drawable.icon_marka);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Rect rect = new Rect(-w / 2, -h + 3, w / 2, 3);
        // Resetting the index means that, for example, with the user third in a list of four, the
        // other three members get the first three icons in list order.
        markerIconIndex = 0;
        for (int i = 0; i < size; i++) {
            int iconId = 0;
            MemberBean member = members.get(i);
            String name = member.getMyName();
            String aid = member.getAid();
            // The user's own entry uses my_marker, does not consume an icon from the cycle, and
            // records the name used in the route label.
            if (!aid.equals(myAid)) {
                iconId = nextMarkerIcon();
            } else {
                iconId = R.drawable.my_marker;
                myName = name;
            }

            // show member list
            View layout = inflater.inflate(R.layout.member_item, null);
            memberViews[i] = (TextView) layout.findViewById(R.id.member_item);
            drawable = resources.getDrawable(iconId);
            // set size for drawable
            drawable.setBounds(rect);
            memberViews[i].setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            memberViews[i].setText(name);
            // add to layout
            membersList.addView(layout);
            final int memberPosition = i;

            memberViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("NewApi")
                public void onClick(View v) {
                    findViewById(R.id.tvClickMemberHint).setVisibility(View.GONE);
                    TrackerUtils.putPrefBoolean(activity, "PREFS_MEMBER_CLICKED", true);
                    selectMember(memberPosition);
                }
            });

            // prepare show data on members panel if user has clicked member
            if (operationStatus == 3) {
                // On a refresh, the previously selected member is found again by aid, highlighted,
                // and given back its memberIndex.
                if (aid.equals(selectedAid)) {
                    memberIndex = i;
                    selectedMemberView = memberViews[i];
                    memberViews[i].setBackgroundResource(R.color.member_clicked_background);
                }
            } // END of if-else
            LocationBean location = member.getLocation();
            // The user's own entry gets no marker; the map's my-location layer shows that
            // position.
            if (aid.equals(myAid))
                continue;

            // if not myself and has location part, set marker
            if (location != null) {

                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(iconId))
                        .anchor(.5f, .5f);
                markers[i] = googleMap.addMarker(markerOptions);
                // The marker is hidden, though still counted in the bounds, when both the trial
                // and this member's location deadline have passed.
                markers[i].setVisible(System.currentTimeMillis() < trialEndTime || System.currentTimeMillis() < member.getDeadlineLocation());
                markers[i].setTitle("FTGG" + i);
                boundsBuilder.include(latLng);
                boundsPointCount += 1;
            }
        }// end of for
        // show hint for user to click on Group member
        if (memberIndex == -1 && !TrackerUtils.getPrefBoolean(activity, "PREFS_MEMBER_CLICKED", false)) {
            findViewById(R.id.tvClickMemberHint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tvClickMemberHint).setVisibility(View.GONE);
        }
        // adjust camera
        if (operationStatus == 1) {
            // A manual group change fits the camera at once, provided at least one marker was
            // collected.
            fitBoundsToMarkers();
        }
        else {
            // From the second download on, the bounds are emptied, so the location receiver's
            // calls to fitBoundsToMarkers return early and a refresh does not move the camera.
            if (operationStatus == 3 && groupChooseCount > 1) {
                boundsBuilder = new LatLngBounds.Builder();
                boundsPointCount = 0;
                boundsFitted = false;
            }
        }
    }

    /** Process response of route data */
    private void handleRouteResponse(Message msg) {
        ResponseBean response = (ResponseBean) msg.obj;

        String message = "";
        if (response.getErrorCode() == 0) {
            if (response.getRecordsNumber() > 0) {
                String json = response.getMessage();
                if (json == null) return;

                // Text before the first brace is dropped before parsing, and a reply without a
                // brace is ignored without a message.
                int index = json.indexOf("{");
                if (index == -1) return;

                parseRouteJson(json.substring(index), true);
                return;
            } else {
                message = getString(R.string.no_route);
            }
        } else {
            Log.e("FamilyTrackerGG", "Error of download route:" + response.getMessage());
            message = response.getMessage();
        }
        showSnackbar(message);
    }

    private void downloadRouteForDate(String aid, String date) {
        if (TrackerUtils.isNetworkAvailable(context)) {
            // The whole day is always downloaded; parseRouteJson then filters the points to the
            // chosen time window.
            long startTime = TrackerUtils.parseTimestampToMillis(date + " 00:00:00.000000001");
            long endTime = TrackerUtils.parseTimestampToMillis(date + " 23:59:59.999999999");
            memberApi.downloadRoute(aid, startTime, endTime);
        } else {
            Log.d("FamilyTrackerGG", "Please connect to Internet to download route.");
            showSnackbar(getString(R.string.connect_to_internet));
        }
    }

    private void loadSelectedRoute() {
        String memberAid = selectedMember.getAid();
        String lastRoute = "";
        // The user's own route is read from local storage with the time window and speed limit
        // applied there; other members' routes come as JSON.
        if (memberAid.equals(myAid)) {
            Log.d("FamilyTrackerGG", "get my own route from local-----");
            ArrayList<LocationBean> locations = routeStore.queryLocations(routeDate, replayStart, replayEnd, maxSpeed);
            replayRoute(locations);
        } else {
            // not myself
            lastRoute = routeStore.queryRoute(memberAid, routeDate);
            // An empty cached route triggers a download; its reply comes back as message 86 and is
            // parsed with save set to true.
            if ("".equals(lastRoute)) {
                Log.d("FamilyTrackerGG", "get route from Remote-----");
                // downloaded route is parsed and replayed when the response arrives
                downloadRouteForDate(memberAid, routeDate);
            } else {
                Log.d("FamilyTrackerGG", "get route from local-----");
                parseRouteJson(lastRoute, false);
            }
        }
    }

    private void parseRouteJson(String json, boolean save) {
        // Any running replay is stopped first, even if parsing fails or finds too few points.
        cancelReplay();

        ArrayList<LocationBean> locations = new ArrayList<LocationBean>();
        JSONObject all, location;
        JSONArray listLocations;
        String timeOfDay, recordTime = "";
        long time = 0, lastTime = 0;
        try {
            all = new JSONObject(json);
            if (all.isNull("all")) {
                return;
            }

            // save route to sqlite
            if (save && !all.isNull("others") && all.getInt("others") == 1) {
                // Only downloaded routes whose "others" flag is 1 are cached for the member and
                // date; loadSelectedRoute reuses the cached copy later.
                routeStore.insertRoute(selectedMember.getAid(), routeDate, json);
            }

            listLocations = all.getJSONArray("all");

            int count = listLocations.length();
            // One point or none cannot form a path, so no replayer is started.
            if (count <= 1) {
                showSnackbar(getString(R.string.no_route));
                logEvent("MemberReplay_none");
                return;
            }

            /** Show count of locations on UI */
            if (count < 10) {
                showSnackbar(String.valueOf(count));
            }
            logEvent("MemberReplay_ok");

            double lat = 0, lng = 0, altitude = 0;
            float speed = 0, bearing = 0, acc = 0;
            double lastLat = 0, lastLng = 0;
            double maxSpeed = 0;
            double maxJump = 40;

            // This local maxSpeed shadows the field. The field is consulted only to decide whether
            // to derive a limit from the data or use it as given.
            if (this.maxSpeed < 0) {
                // find maxSpeed
                for (int i = 0; i < count; i++) {
                    location = (JSONObject) listLocations.get(i);
                    double spd = location.getDouble("spd");
                    if (spd > maxSpeed) {
                        maxSpeed = spd;
                    }
                }
                // Small peaks get a 1.5 times margin and larger ones 1.2 times, with 40 as the
                // floor: a peak of 8 gives 12 and is raised to 40, while 60 gives 72.
                maxSpeed = maxSpeed < 10 ? maxSpeed * 1.5 : maxSpeed * 1.2;
                if (maxSpeed < maxJump) maxSpeed = maxJump;
            } else {
                maxSpeed = this.maxSpeed;
            }

            /**
             * Process all records, and remove invalid and error records.
             * Skip records outside the replay time range, with repeated time or at (0, 0),
             * and records without speed that jump faster than maxSpeed.
             */
            for (int i = 0; i < count; i++) {
                location = (JSONObject) listLocations.get(i);
                recordTime = location.getString("rt");
                // Characters 11 to 18 of a "yyyy-MM-dd HH:mm:ss" stamp are the clock time; shorter
                // strings take everything from index 11 on.
                if (recordTime.length() < 13) {
                    timeOfDay = recordTime.substring(11);
                } else {
                    timeOfDay = recordTime.substring(11, 19);
                }
                // Zero-padded clock strings sort the same way as times, so string comparison
                // works. The whole-day start has extra digits, so a record at exactly 00:00:00
                // sorts before it and is skipped.
                if (timeOfDay.compareTo(replayStart) < 0 || timeOfDay.compareTo(replayEnd) > 0)
                    continue;

                // Timestamp.valueOf needs the JDBC "yyyy-mm-dd hh:mm:ss[.f...]" form; other
                // formats throw and end the loop through the catch below.
                time = Timestamp.valueOf(recordTime).getTime();
                lat = location.getDouble("lat");
                lng = location.getDouble("lng");
                altitude = location.getDouble("att");
                speed = (float) location.getDouble("spd");
                bearing = (float) location.getDouble("drt");
                acc = (float) location.getDouble("acc");

                // A point with the same time as the last kept point is dropped.
                if (time == lastTime) {
                    // time always increase!
                    Log.e("FamilyTrackerGG", "-ERROR2:same time.");
                    continue;
                }

                // A point within 0.001 degrees of (0, 0) counts as a missing fix and is skipped.
                if (Math.abs(lat) < 0.001 && Math.abs(lng) < 0.001) {
                    Log.e("FamilyTrackerGG", "-ERROR2:" + recordTime + "  " + lat + "," + lng);
                    continue;
                }

                // add 1st position of route
                if (lastTime == 0) {
                    // The first valid point is always kept, because there is no earlier point to
                    // measure a jump from.
                    locations.add(new LocationBean(lat, lng, altitude, speed, bearing, acc, time));
                } else {
                    // Points that report their own speed are trusted; the jump check applies only
                    // to points reporting no speed.
                    if (speed > 0.01 || maxSpeed < 0.01) {
                        locations.add(new LocationBean(lat, lng, altitude, speed, bearing, acc, time));
                    } else {
                        // check max speed, override provider speed
                        float distanceM = TrackerUtils.vincentyDistance(lat, lng, lastLat, lastLng);
                        // Metres times 3600, divided by milliseconds, gives km/h. For example, 100
                        // m in 10,000 ms is 36 km/h, which is kept with a limit of 40.
                        float jumpSpeed = distanceM * 3600 / (time - lastTime);
                        if (jumpSpeed <= maxSpeed) {
                            locations.add(new LocationBean(lat, lng, altitude, 0, bearing, acc, time));
                        } else {
                            continue;
                        }
                    }// end of if-else check speed and maxSpeed
                }// end of if-else
                // Only kept points update the last position and time, so the next jump is measured
                // from the last accepted point.
                lastLng = lng;
                lastLat = lat;
                lastTime = time;
            }// end of for
        } catch (Exception e) {
            // On a parse error, the points gathered so far are still handed to a new replayer
            // below.
            Log.e("FamilyTrackerGG", "Main2:parse JSON error:" + json);
            e.printStackTrace();
        }
        // A new replayer is built for each replay; replayDuration seconds become milliseconds for
        // start.
        replayer = new RouteReplayer(googleMap, routeColor, replayLineWidth, memberInfoPanel, replayProgressPanel,
                replayProgressBar, replayTimeView);
        replayer.setLocations(locations);
        replayer.start(1000L * replayDuration, routeDate, replayStart, replayEnd);
    }

    private void replayRoute(ArrayList<LocationBean> locations) {
        cancelReplay();

        // Same rules as parseRouteJson: fewer than two points show no-route, and fewer than ten
        // show the count before replaying.
        int count = locations.size();
        if (count <= 1) {
            showSnackbar(getString(R.string.no_route));
            return;
        }

        if (count < 10) {
            String message = "Only " + String.valueOf(count);
            showSnackbar(message);
        }

        replayer = new RouteReplayer(googleMap, routeColor, replayLineWidth, memberInfoPanel, replayProgressPanel,
                replayProgressBar, replayTimeView);
        replayer.setLocations(locations);
        replayer.start(replayDuration * 1000L, routeDate, replayStart, replayEnd);
    }

    private void cancelReplay() {
        if (replayer != null)
            replayer.stop();
    }

    /**
     * @return whether the date specified by user is valid
     */
    private boolean isDateValid(String routeDate) {
        // Compares zero-padded year-month-day strings, so string order matches date order. The
        // date must be no later than today and after a fixed earliest date.
        return (routeDate.compareTo(TrackerUtils.formatTimestamp(System.currentTimeMillis(), 10)) <= 0
                && routeDate.compareTo("2018-11-01") > 0);
    }

    private int nextMarkerIcon() {
        // The post-increment and modulo cycle through the ten icons, so the eleventh other member
        // gets the first icon again.
        int index = markerIconIndex++ % markerIcons.length;
        return markerIcons[index];
    }

    private void registerLocationReceiver() {
        // A new receiver is made on each call and stored in the field, so the unregister in
        // onPause removes this same instance.
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("com.obvarex.android.familytrackergg.latlngDisplay".equals(action)) {
                    locationUpdateCount += 1;
                    myLocation = (Location) intent.getParcelableExtra("com.obvarex.android.familytrackergg.location");
                    // myLocationListener is set by the map through activate and cleared by
                    // deactivate; a broadcast before activation or after deactivation skips it.
                    if (myLocationListener != null)
                        myLocationListener.onLocationChanged(myLocation);
                    // The first fix zooms to the user at level 17; later fixes fit the group's
                    // markers plus the user once.
                    if (locationUpdateCount < 2) {
                        zoomToMyLocation(17);
                    }
                    else {
                        // Repeats until boundsFitted is set, which happens only when a location
                        // fix is available inside fitBoundsToMarkers.
                        if (!boundsFitted && (boundsBuilder != null)) {
                            fitBoundsToMarkers();
                        }

                        // On exactly the second fix, a group whose list holds a single row gets
                        // that member selected automatically.
                        if (locationUpdateCount == 2 && membersList.getChildCount() == 1) {
                            Log.d("FamilyTrackerGG", "===2nd location and only 1 member in current group to be clicked===");
                            selectMember(0);
                        }
                    }

                    // While the user's own entry is selected, each fix refreshes the name, time,
                    // speed and accuracy lines in the same format as showMyInfo.
                    if (selectedMember != null && myAid.equals(selectedMember.getAid())) {
                        // Update my location when receiving location updates
                        long accuracy = Math.round(myLocation.getAccuracy());
                        String accuracyText = accuracy == 0 ? "" : "    ~" + accuracy + meterLabel;
                        double speed = -1;
                        if (myLocation.hasSpeed()) {
                            speed = myLocation.getSpeed() * 3.6;
                        }
                        if (speed > 0.1) {
                            memberNameView.setText(selectedMember.getMyName() + "    "
                                    + TrackerUtils.formatTimeForDisplay(yesterdayLabel, myLocation.getTime()));
                            memberSpeedView.setVisibility(View.VISIBLE);
                            memberSpeedView.setText(speedFormat.format(speed) + "km/h" + accuracyText);
                        } else {
                            memberNameView.setText(selectedMember.getMyName() + "    "
                                    + TrackerUtils.formatTimeForDisplay(yesterdayLabel, myLocation.getTime()) + accuracyText);
                            memberSpeedView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvarex.android.familytrackergg.latlngDisplay");
        localBroadcastManager.registerReceiver(locationReceiver, intentFilter);
    }

    private void unregisterLocationReceiver() {
        // Removes the receiver stored by the last registerLocationReceiver call.
        localBroadcastManager.unregisterReceiver(locationReceiver);
    }

    private void updateZoomButton() {
        if (zoomButtonEnabled) {
            zoomMenuItem.setBackgroundColor(selectedBackgroundColor);
            zoomMenuItem.setTextColor(selectedTextColor);
        } else {
            zoomMenuItem.setBackgroundResource(0);
            zoomMenuItem.setTextColor(textColor);
        }
        // Before onMapReady, only the menu item's look changes; onMapReady then applies the flag
        // to the map.
        if (mapUiSettings != null)
            mapUiSettings.setZoomControlsEnabled(zoomButtonEnabled);

    }

    private void requestLocation() {
        if (!TrackerUtils.isNetworkAvailable(context)) {
            Log.d("FamilyTrackerGG", "No Internet connection!");
            showSnackbar(getString(R.string.connect_to_internet));
            return;
        }
        // Despite its name, this downloads the user's groups with their members' locations; the
        // reply arrives as message 81.
        MemberBean member = new MemberBean(myAid, "", "");
        memberApi.sendRequest(ServerApi.downloadGroupsUrl(), member, 81, handler);
    }

    private void clearMarkers() {
        if (markers != null) {
            Log.d("FamilyTrackerGG", "Main2:remove markers:" + markers.length);
            for (Marker mk : markers) {
                if (mk != null)
                    mk.remove();
            }
            // Nulling the array lets the next showGroup allocate one that matches the new group's
            // size.
            markers = null;
        }
    }

    private void zoomToMyLocation(float zoom) {
        if (myLocation == null) return;

        LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        moveCamera(latLng, zoom);
    }

    private void fitBoundsToMarkers() {
        // Without at least one marker point, nothing is fitted and boundsFitted stays false.
        if (boundsPointCount < 1) {
           return;
        }
        if ((boundsBuilder != null) && !boundsFitted) {
            // The user's fix is added only once, because boundsFitted is set at the same time.
            if (myLocation != null) {
                boundsBuilder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                boundsPointCount += 1;
                boundsFitted = true;
            }
            // Fitting needs two or more points. The camera fits inside 70% of the screen in each
            // direction, with 10 px padding, animated over 1000 ms.
            if (boundsPointCount > 1 && googleMap != null) {
                // Animates a transition to an area defined by a given LatLngBounds.
                LatLngBounds bounds = boundsBuilder.build();
                if (bounds != null)
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) (screenWidth * 0.7),
                        (int) (screenHeight * 0.7), 10), 1000, null);
            }
        }
    }

    private void showRouteSummary(int distance, int duration, String mode) {
        // For example, 3725 s gives 1 hour and 2 minutes; 3600 s shows only the hours; 30 s shows
        // "0" minutes.
        int hours = duration / 3600;
        int minutes = (duration % 3600) / 60;
        String time = "";
        if (hours == 0) time = "";
        else time = hours + getString(R.string.hour);

        if (minutes == 0) {
            if ("".equals(time)) {
                time = "0" + getString(R.string.minute);
            }
        } else {
            time += minutes + getString(R.string.minute);
        }

        String modeDescription = "";

        // Unknown modes get no prefix; each known mode adds its label and a full-width colon. The
        // distance is shown in km, so 12345 m reads "12.3km".
        if ("driving".equals(mode)) modeDescription = getString(R.string.drive) + "\uff1a";
        else if ("walking".equals(mode)) modeDescription = getString(R.string.walk) + "\uff1a";
        else if ("bicycling".equals(mode)) modeDescription = getString(R.string.bike) + "\uff1a";

        DecimalFormat df = new DecimalFormat("##0.0");
        memberInfoPanel.setVisibility(View.VISIBLE);
        memberNameView.setText(modeDescription + getString(R.string.distance_hint)
                + df.format(distance / 1000.0f) + "km, " + getString(R.string.duration_hint) + time);
        memberSpeedView.setVisibility(View.GONE);
        memberAddressView.setVisibility(View.GONE);
    }

    private void startNavigation(String mode) {
        // Needs both the user's fix and the selected member's location; without either, a toast
        // appears and no request is made.
        if (myLocation == null || selectedMember.getLocation() == null) {
            Toast.makeText(context, R.string.cannot_navigate, Toast.LENGTH_SHORT).show();
            return;
        }
        clearRouteSegments();
        LocationBean memberLocation = selectedMember.getLocation();
        // find route between point A.B
        Map<String, String> params = new HashMap<String, String>();
        // Source and destination are sent as "lat,lng" strings built with Double.toString.
        params.put("DIRECTIONS_SOURCE", Double.toString(myLocation.getLatitude()) + "," + Double.toString(myLocation.getLongitude()));
        params.put("DIRECTIONS_DESTINATION", Double.toString(memberLocation.getLatitude()) + "," + Double.toString(memberLocation.getLongitude()));
        params.put("DIRECTIONS_MODE", mode);
        params.put("DIRECTIONS_PASSBY", "");
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
        // A fresh single-thread executor is made for each request, so each directions task runs
        // serially on its own thread; it is shut down once the task is queued, so the thread ends with it.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue);
        new DirectionsTask(params).executeOnExecutor(executor, new Void[0]);
        executor.shutdown();
    }

    private String getRouteLabel() {
        String memberNickname = "";
        if (selectedMember != null) {
            memberNickname = selectedMember.getMyName();
        }
        String routeLabel = "";
        // The label needs both the user's own name (set by showGroup) and the selected member's
        // name; otherwise it stays empty.
        if (!"".equals(myName) && !"".equals(memberNickname)) {
            routeLabel = myName + "   ->   " + memberNickname;
        }
        return routeLabel;
    }

// ---------- Member operations ----------
    void selectMember(int index) {
        // Callers pass a position in the current group's member list; memberViews and markers are
        // indexed the same way.
        this.memberIndex = index;
        if (selectedMemberView != null)
            selectedMemberView.setBackgroundResource(0);

        // Moves the highlight from the previous row to this one and remembers the row for the next
        // change.
        if (memberViews[index] != null) {
            memberViews[index].setBackgroundResource(R.color.member_clicked_background);
            selectedMemberView = memberViews[index];
        }

        memberInfoPanel.setVisibility(View.VISIBLE);
        replayProgressPanel.setVisibility(View.GONE);

        cancelReplay();
        clearRouteSegments();

        // The member is read from the shared group list by the current indices, so it reflects the
        // latest download.
        selectedMember = MyApplication.groups.get(groupIndex).getListMember().get(memberIndex);
        selectedAid = selectedMember.getAid();
        //Click myself
        if (selectedAid.equals(myAid)) {
            // Selecting the user's own entry centres the map on the latest fix and checks its age;
            // no marker or address is involved.
            ActionButtonsHelper.applyActionMode(activity, "ACTION_MEMBER_CLICKED_MYSELF");
            showMyInfo(selectedMember);
            if (myLocation != null) {
                ignoreCoordinates(myLocation.getLatitude(), myLocation.getLongitude());
                //Adjust camera to fit my location
                zoomToMyLocation(17);
                checkLocationAge(myLocation.getTime());
            }
            return;
        } else
        if (selectedMember.getLocation() == null) {
                // A member with no location gets a message and the info panel is hidden; the
                // method returns before the camera line that reads markers.
                logEvent("MemberLocation_none");
                showSnackbar(getString(R.string.no_position));
                ActionButtonsHelper.applyActionMode(activity, "ACTION_MEMBER_CLICKED_OTHERS");
                memberInfoPanel.setVisibility(View.GONE);
                return;
        }
        //Click others
        logEvent("MemberLocation_ok");
        ActionButtonsHelper.applyActionMode(activity, "ACTION_MEMBER_CLICKED_OTHERS");
        showMemberInfo(selectedMember);
        // Location details are shown during the trial or until the member's location deadline,
        // otherwise an upgrade hint. Either way, the camera then centres at zoom 16 on the
        // member's marker.
        if (System.currentTimeMillis() < trialEndTime || System.currentTimeMillis() < selectedMember.getDeadlineLocation()) {
                LocationBean memberLocation = selectedMember.getLocation();
                ignoreCoordinates(memberLocation.getLatitude(), memberLocation.getLongitude());
                checkLocationAge(memberLocation.getLocationTime());

        } else {
                memberAddressView.setVisibility(View.GONE);
                showSnackbar(getString(R.string.hint_get_permission_view));
        }

        // adjust camera to fit member's location
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markers[memberIndex].getPosition(), 16));
    }

    private void checkLocationAge(long lastTime) {
        // Shows the delayed hint when the fix is more than three hours old.
        if (System.currentTimeMillis() - lastTime > locationStaleMillis) {
            showSnackbar(getString(R.string.hint_location_delayed));
        }
    }

    private void openSettings() {

        // New params with START gravity pin the drawer to the left edge and drop the negative
        // margin that slideOutPanel set.
        FrameLayout.LayoutParams oldLayout = (FrameLayout.LayoutParams) settingsPanel.getLayoutParams();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(oldLayout.width, oldLayout.height, Gravity.START);

        settingsPanel.setLayoutParams(layoutParams);
        settingsPanel.setVisibility(View.VISIBLE);

        // Slides in from one drawer width off-screen on the left, over 300 ms; the settings button
        // is hidden until the drawer closes.
        TranslateAnimation translateAnimation = new TranslateAnimation(0 - settingsWidth, 0, 0, 0);
        translateAnimation.setDuration(300);
        settingsPanel.setAnimation(translateAnimation);

        settingsOpen = true;
        settingsOverlay.setVisibility(View.VISIBLE);
        findViewById(R.id.ivSetting).setVisibility(View.GONE);
        translateAnimation.startNow();
    }

    private void slideOutPanel(View panel) {
        // The offset is 1.1 times the measured width passed through dpToPx, and the panel is moved
        // left by that amount.
        int offset = TrackerUtils.dpToPx(context, (int) (1.1 * panel.getMeasuredWidth()));

        FrameLayout.LayoutParams oldLayout = (FrameLayout.LayoutParams) panel.getLayoutParams();
        int left = oldLayout.leftMargin;
        left += offset;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(oldLayout.width, oldLayout.height);
        if (panel.getId() == R.id.svSetting) {
            settingsOpen = false;
            settingsOverlay.setVisibility(View.GONE);
        }
        // The negative left margin keeps the panel off-screen after the animation, while it stays
        // VISIBLE for the next openSettings.
        layoutParams.setMargins(-offset, oldLayout.topMargin, 0, 0);

        panel.setLayoutParams(layoutParams);
        panel.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(left, 0, 0, 0);
        translateAnimation.setDuration(400);
        panel.setAnimation(translateAnimation);
        translateAnimation.startNow();
        if (panel.getId() == R.id.svSetting) {
            settingsOpen = false;
            findViewById(R.id.ivSetting).setVisibility(View.VISIBLE);
            settingsOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Applies traffic setting to current map instance.
     */
    private void applyTraffic() {
        // Without a map, the stored flag is applied later in onMapReady.
        if (googleMap != null)
            googleMap.setTrafficEnabled(trafficEnabled);
    }

    /**
     * Applies night mode preference to current map instance.
     */
    private void applyNightMode() {
        // Turning night mode on also checks the default radio button, which sets the map to normal
        // through its listener; turning it off clears the style and sets the normal type directly.
        if (nightMode) {
            if (googleMap != null && nightMapStyle != null) {
                boolean success = googleMap.setMapStyle(nightMapStyle);
                Log.d("FamilyTrackerGG", success ? "night mode success." : "night mode failed.");
            }
            ((RadioButton) findViewById(R.id.rbMapTypeDefault)).setChecked(true);
        } else {
            if (googleMap != null) {
                googleMap.setMapStyle(null);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    private void startGroupActivity() {
        // Request 104 comes back to onActivityResult, which redraws the current group when one was
        // added.
        startActivityForResult(groupIntent, 104);
    }

    private void savePhone(String phoneNo) {
        if (phoneNo == null || "".equals(phoneNo)) return;
        // The number is stored against the currently selected member, not against a member passed
        // in.
        routeStore.insertPhone(selectedAid, phoneNo);
    }

    private String getPhoneNumber(String aid) {
        String result = "";
        if (aid != null && !"".equals(aid)) {
            // A number stored on this device comes first; the selected member's profile number is
            // the fallback, and an empty string means none is known.
            result = routeStore.queryPhone(aid);
            if ("".equals(result)) {
                if (selectedMember.getPhoneNo() != null) {
                    result = selectedMember.getPhoneNo();
                }
            }
        }
        return result;
    }
}
