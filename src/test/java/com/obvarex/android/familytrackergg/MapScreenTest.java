/*
 * Drives MainActivity2, the map screen, under Robolectric. Each test first stores groups, member
 * points and deadlines through AppTestBase helpers (createGroup, sendTrackedPoints, the servers
 * object). Then start() builds the activity and waits for its GoogleMap. The controller and map
 * fields are shared by tests and helpers, and each start() call overwrites them, so a test that
 * restarts the screen destroys the old controller first and reads the map only after the new
 * start() returns. Results that arrive later are awaited with idleUntil, and polling is driven by
 * advancing the main looper's clock; checks read views, saved preferences and private fields
 * fetched by reflection.
 */
package com.obvarex.android.familytrackergg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obvarex.android.familytrackergg.bean.MemberBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

public class MapScreenTest extends AppTestBase {
    private static final String MUM = "A1B2C3D4E5F60718";
    private static final String SON = "0123456789ABCDEF";
    private static final String DAD = "FEDCBA9876543210";
    /**
     * Set by start() to the latest built activity; restart tests call pause, stop and destroy on
     * it before starting again.
     */
    private ActivityController<MainActivity2> controller;
    /**
     * Reset to null in start() and filled by the getMapAsync callback, so a non-null value means
     * the current activity's map is ready.
     */
    private GoogleMap map;

    @Test
    public void startWithoutGroupAsksToCreateOne() throws Exception {
        // Built without start(), so there is no wait for the map; no group is stored, so the first
        // group lookup comes back empty and the dialog appears only after it, hence the wait
        // below.
        Robolectric.buildActivity(MainActivity2.class).setup();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals(app.getString(R.string.group_first), message.getText().toString());
    }

    /** My group's members are listed, with a marker for each other member that has a location. */
    @Test
    public void showsGroupMembersAndMarkersAndSwitchesGroups() throws Exception {
        // One clock reading is shared by both points and Mum's deadline, which lies a day (86 400
        // 000 ms) after it.
        long now = System.currentTimeMillis();
        // Family is created first and is the group listed on start; Son also belongs to Work,
        // which the test switches to later.
        createGroup("Family", "100001", "1234", member(MUM), member(SON), member(DAD));
        createGroup("Work", "100002", "1234", member(SON));
        putPoint(MUM, 39.9042, 116.4074, 36, 12, now);
        putPoint(SON, 39.9142, 116.4174, 0, 20, now);
        servers.setDeadlines(MUM, now + 86400000L, 0);
        MainActivity2 activity = start();
        LinearLayout list = activity.findViewById(R.id.llMembers);
        // Four rows: "Me" first, then Family's three members in the order given to createGroup.
        idleUntil(() -> list.getChildCount() == 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlMembers).getVisibility());
        assertEquals(Arrays.asList("Me", "Mum", "Son", "Dad"), texts(list));
        // The private array is indexed like the list rows, so index 0 matches the Me row and index
        // 3 matches Dad.
        Marker[] markers = ReflectionHelpers.getField(activity, "markers");
        assertNull(markers[0]); // me: the my-location layer shows me
        // Packets carry latitude and longitude as floats, hence the 1e-4 tolerance.
        assertEquals(39.9042, markers[1].getPosition().latitude, 1e-4);
        assertEquals(116.4074, markers[1].getPosition().longitude, 1e-4);
        assertTrue(markers[1].isVisible());
        assertFalse(markers[2].isVisible()); // the trial is over and Son has no deadline
        assertNull(markers[3]); // Dad has no location

        // Index 1 of the group dialog is Work, the second group created; chooseGroup idles, so the
        // list is rebuilt before the next line.
        chooseGroup(activity, 1);
        assertEquals(Arrays.asList("Me", "Son"), texts(list));
        // Read again because choosing a group rebuilds the array; Son is now at index 1.
        markers = ReflectionHelpers.getField(activity, "markers");
        assertEquals(39.9142, markers[1].getPosition().latitude, 1e-4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the next poll keeps the chosen group
        // The counter reaching 2 marks the second poll; the list checked next must still be Work's
        // and not Family's.
        idleUntil(() -> (int) ReflectionHelpers.getField(activity, "groupChooseCount") == 2);
        assertEquals(Arrays.asList("Me", "Son"), texts(list));
    }

    /** A tap on a member shows its info and buttons and moves the camera to it. */
    @Test
    public void selectingMemberShowsInfoButtonsAndCamera() throws Exception {
        // Rounded down to whole seconds, so the point's time and the time formatted below agree to
        // the second.
        long now = System.currentTimeMillis() / 1000 * 1000;
        createGroup("Family", "100001", "1234", member(MUM), member(DAD));
        putPoint(MUM, 39.9042, 116.4074, 36, 12, now);
        servers.setDeadlines(MUM, now + 86400000L, 0);
        MainActivity2 activity = start();
        LinearLayout list = activity.findViewById(R.id.llMembers);
        // Three rows: me, Mum and Dad.
        idleUntil(() -> list.getChildCount() == 3);

        // Row 1 is Mum, who has both a point and a deadline, so the info panel, the action buttons
        // and the camera move all apply.
        list.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMemberInfo).getVisibility());
        String name = text(activity, R.id.tvMemberName);
        // The part of the 16-character stamp after its first 11 characters is what must appear
        // beside the name.
        assertTrue(name, name.startsWith("Mum") && name.contains(TrackerUtils.formatTimestamp(now, 16).substring(11)));
        // 36 km/h and the 12 m accuracy are the values given to putPoint above, joined by four
        // spaces.
        assertEquals("36.0km/h    ~12m", text(activity, R.id.tvMemberSpeed));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAction).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivCall).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPlayback).getVisibility());
        assertEquals(39.9042, map.getCameraPosition().target.latitude, 1e-4);
        // Selecting a member with a position zooms the camera to level 16.
        assertEquals(16f, map.getCameraPosition().zoom, 0.01);

        list.getChildAt(0).performClick(); // myself, before any fix
        // No call button for myself, while playback stays offered.
        assertEquals(View.GONE, activity.findViewById(R.id.ivCall).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPlayback).getVisibility());
        assertTrue(snackbarTexts(activity).contains(app.getString(R.string.wait_for_my_location)));

        list.getChildAt(2).performClick(); // Dad has no location
        assertTrue(snackbarTexts(activity).contains(app.getString(R.string.no_position)));
        // With no position to show, the info panel is hidden as well.
        assertEquals(View.GONE, activity.findViewById(R.id.llMemberInfo).getVisibility());
    }

    /** A fix from GPL2 ("fast") reaches the map's location source and my info panel. */
    @Test
    public void myFixReachesMapAndPanel() throws Exception {
        createGroup("Family", "100001", "1234", member(MUM));
        MainActivity2 activity = start();
        LinearLayout list = activity.findViewById(R.id.llMembers);
        idleUntil(() -> list.getChildCount() == 2);
        // Row 0, myself, is selected before any location arrives, so the panel shows mine when it
        // does.
        list.getChildAt(0).performClick();

        Location fix = gpsFix(31.2304, 121.4737, System.currentTimeMillis());
        // 10 m/s is shown as 36.0 km/h (10 × 3.6).
        fix.setSpeed(10);
        // myFix hands the location to the app as my own; accuracy is not set here, so the ~8m
        // below is the value gpsFix supplies.
        myFix(fix);

        assertEquals("36.0km/h    ~8m", text(activity, R.id.tvMemberSpeed));
        assertNotNull(map.getMyLocation());
        assertEquals(31.2304, map.getMyLocation().getLatitude(), 1e-6);
        // With myself selected, the camera follows my new location.
        assertEquals(31.2304, map.getCameraPosition().target.latitude, 1e-6);
        String name = text(activity, R.id.tvMemberName);
        assertTrue(name, name.startsWith("Me"));

        map.setMyLocationEnabled(false); // the map deactivates its location source; my fixes still reach the panel
        Location next = gpsFix(31.2305, 121.4737, System.currentTimeMillis());
        next.setSpeed(5);
        myFix(next);
        // 5 m/s × 3.6 = 18.0 km/h.
        assertEquals("18.0km/h    ~8m", text(activity, R.id.tvMemberSpeed));
    }

    /** The settings panel slides in; map type, traffic, night and zoom buttons are applied and saved. */
    @Test
    public void settingsPanelAppliesAndSavesMapOptions() throws Exception {
        MainActivity2 activity = start();
        // Opening the panel hides the settings button until the panel closes again.
        activity.findViewById(R.id.ivSetting).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.svSetting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivSetting).getVisibility());

        RadioGroup types = activity.findViewById(R.id.rgMapType);
        types.check(R.id.rbMapTypeTerrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, TrackerUtils.getPrefInt(app, "PREFS_MAP_TYPE", 0));
        // The satellite choice is applied as the hybrid map type and saved as a boolean, not as a
        // type number.
        types.check(R.id.rbMapTypeSatellite);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(TrackerUtils.getPrefBoolean(app, "PREFS_IS_SATELLITE", false));

        ((CheckBox) activity.findViewById(R.id.cbxMapModeTraffic)).setChecked(true);
        // Traffic is applied to the map and saved under its own key.
        assertTrue(map.isTrafficEnabled());
        assertTrue(TrackerUtils.getPrefBoolean(app, "PREFS_IS_TRAFFIC", false));

        ((CheckBox) activity.findViewById(R.id.cbxMapModeNight)).setChecked(true);
        // Night mode at once forces the normal type, moves the radio group back to default, clears
        // the satellite flag and sets a map style.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(R.id.rbMapTypeDefault, types.getCheckedRadioButtonId());
        assertFalse(TrackerUtils.getPrefBoolean(app, "PREFS_IS_SATELLITE", true));
        assertNotNull(ReflectionHelpers.getField(map, "mapStyle"));
        assertTrue(TrackerUtils.getPrefBoolean(app, "PREFS_NIGHT_MODE", false));
        activity.findViewById(R.id.rbMapTypeSatellite).performClick(); // a tap: the type is set once
        // Choosing satellite while night mode is on wins: the type becomes hybrid and night mode
        // is saved as off.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertFalse(TrackerUtils.getPrefBoolean(app, "PREFS_NIGHT_MODE", true));

        // The zoom item turns on the zoom controls and also closes the panel, which brings the
        // settings button back.
        activity.findViewById(R.id.tvShowZoomButton).performClick();
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        assertTrue(TrackerUtils.getPrefBoolean(app, "PREFS_SHOW_ZOOM_BUTTON", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivSetting).getVisibility());
    }

    /** Rule: the saved map options come back on the next start; the zoom buttons start off. */
    @Test
    public void savedMapOptionsRestoredOnRestart() throws Exception {
        MainActivity2 activity = start();
        ((RadioGroup) activity.findViewById(R.id.rgMapType)).check(R.id.rbMapTypeSatellite);
        ((CheckBox) activity.findViewById(R.id.cbxMapModeTraffic)).setChecked(true);
        activity.findViewById(R.id.tvShowZoomButton).performClick();
        // The first activity is torn down before start() builds a new one that reads the saved
        // options.
        controller.pause().stop().destroy();

        activity = start();
        // The radio and checkbox states come back together with the map settings they drive.
        assertEquals(R.id.rbMapTypeSatellite, ((RadioGroup) activity.findViewById(R.id.rgMapType)).getCheckedRadioButtonId());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbxMapModeTraffic)).isChecked());
        assertTrue(map.isTrafficEnabled());
        // Although the zoom tap above saved its preference, the controls start off on restart.
        assertFalse(map.getUiSettings().isZoomControlsEnabled());
        ((CheckBox) activity.findViewById(R.id.cbxMapModeNight)).setChecked(true);
        // Night mode is turned on after satellite, so the saved satellite flag is cleared before
        // this restart.
        controller.pause().stop().destroy();

        activity = start();
        assertTrue(((CheckBox) activity.findViewById(R.id.cbxMapModeNight)).isChecked());
        // Restored night mode means the normal type plus the style, not the earlier satellite
        // choice.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertNotNull(ReflectionHelpers.getField(map, "mapStyle"));
    }

    /** Rule: groups are polled every 60 s while the screen is started; the "create a group" dialog comes once. */
    @Test
    public void groupsPolledEveryMinuteWhileStarted() throws Exception {
        // No group is stored, so the first poll brings the create-a-group dialog.
        MainActivity2 activity = start();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Reset so that a second dialog, if one came, would be the latest rather than the
        // dismissed one.
        ShadowAlertDialog.reset();
        // Advancing the clock by 60 s lets the next poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        idleUntil(() -> (int) ReflectionHelpers.getField(activity, "groupChooseCount") == 2);
        // The second empty poll shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Stored while the screen runs; the screen picks it up on its next poll, 60 s later.
        createGroup("Family", "100001", "1234", member(MUM));
        LinearLayout list = activity.findViewById(R.id.llMembers);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        idleUntil(() -> list.getChildCount() == 2);

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // After stop, no message with what value 14214 is left queued on the activity's handler,
        // even after two poll periods.
        assertFalse(((Handler) ReflectionHelpers.getField(activity, "handler")).hasMessages(14214));
        // Son joins while the screen is stopped; after start and resume the list reaches three
        // rows: me, Mum and Son.
        joinGroup("100001", "1234", member(SON));
        controller.start().resume();
        idleUntil(() -> list.getChildCount() == 3);
    }

    /** The banner asks the ad service; choosing the third group asks for an interstitial; no ad, the app goes on. */
    @Test
    public void adsAreAskedAndAppCarriesOnWithoutThem() throws Exception {
        createGroup("Family", "100001", "1234", member(MUM));
        createGroup("Work", "100002", "1234", member(SON));
        createGroup("Club", "100003", "1234", member(MUM), member(SON));
        MainActivity2 activity = start();
        // The banner is not necessarily visible after the first start, so the screen is rebuilt up
        // to ten times until it is, destroying each old activity first.
        for (int i = 0; i < 10 && activity.findViewById(R.id.ad).getVisibility() != View.VISIBLE; i++) {
            controller.pause().stop().destroy();
            activity = start();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad).getVisibility());
        // Counts log lines of the app's tag that begin with "AdView: loadAd".
        assertTrue(adLogs("AdView") >= 1);
        LinearLayout list = activity.findViewById(R.id.llMembers);
        // Two rows: me and Mum, the members of Family, the first group.
        idleUntil(() -> list.getChildCount() == 2);

        // Choosing Work (index 1) five times asks for no interstitial.
        for (int i = 0; i < 5; i++) {
            chooseGroup(activity, 1);
        }
        assertEquals(0, adLogs("InterstitialAd"));
        // Club (index 2) is chosen again and again, up to 30 times, until a request is logged;
        // exactly one must be.
        for (int i = 0; i < 30 && adLogs("InterstitialAd") == 0; i++) {
            chooseGroup(activity, 2);
        }
        assertEquals(1, adLogs("InterstitialAd"));
        // No ad is delivered; after the looper runs, the activity must still be running and list
        // Club's members.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("Me", "Mum", "Son"), texts(list));
    }

    // ---------- helpers ----------

    private MainActivity2 start() throws InterruptedException {
        // setup() takes the activity through create, start and resume; the map arrives later
        // through getMapAsync.
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        SupportMapFragment fragment = (SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.map);
        map = null;
        // The callback fills the shared map field, which idleUntil waits on.
        fragment.getMapAsync(googleMap -> map = googleMap);
        idleUntil(() -> map != null);
        return controller.get();
    }

    /**
     * Opens the group dialog, clicks the given item and idles, so the new group's rows are built
     * before returning.
     */
    private void chooseGroup(MainActivity2 activity, int index) {
        activity.findViewById(R.id.ivGroup).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long adLogs(String what) {
        // Counts lines logged under the app's tag that start with the given prefix followed by ":
        // loadAd".
        return ShadowLog.getLogsForTag("FamilyTrackerGG").stream().filter(l -> l.msg.startsWith(what + ": loadAd")).count();
    }

    private static MemberBean member(String aid) {
        // The third argument is the phone number, left empty; any id other than MUM or SON is
        // named Dad.
        return new MemberBean(aid, aid.equals(MUM) ? "Mum" : aid.equals(SON) ? "Son" : "Dad", "");
    }

    /** Sends one tracked point of a member to the tracker stand-in, as TS2 sends a kind-66 packet. */
    private void putPoint(String aid, double lat, double lng, float kmh, float accuracy, long time) throws Exception {
        // Latitude and longitude are narrowed to float for the packet, which is why positions are
        // checked with a tolerance.
        sendTrackedPoints(aid, TrackerUtils.buildPacket(time, (float) lat, (float) lng, kmh, 0f, accuracy, 0f));
    }

    private static String text(MainActivity2 activity, int id) {
        // Reads the current text of a TextView on the screen.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
