/*
 * Tests the member actions of the map screen: route replay, calling and navigation, most of them
 * through ChooseActionActivity. Data is set up through the app's own code: groups with
 * createGroup, member locations as packets sent with sendTrackedPoints, and routes or my own
 * locations written into TrackerDb. Robolectric only records the intent the map screen starts for
 * a result, so openChooseAction builds ChooseActionActivity from it. handBack then clicks a view
 * there and feeds the result code and intent back with receiveResult. Drawn lines and route
 * segments are read from private fields by reflection.
 */
package com.obvarex.android.familytrackergg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.obvarex.android.familytrackergg.bean.MemberBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ReplayCallNavigateTest extends AppTestBase {
    private static final String BOB = "B0B0B0B0B0B0B0B1";
    private static final String CAROL = "CA201CA201CA2012";
    /**
     * Prefix of ChooseActionActivity's intent extra keys; names such as Action_Type and
     * replayDuration are appended to it.
     */
    private static final String EXTRA = "com.obvarex.android.familytrackergg.intentExtraName_";
    /**
     * Yesterday as a yyyy-MM-dd string, the form pickDate and Timestamp.valueOf rely on, fixed
     * when the class loads.
     */
    private static final String YESTERDAY = TrackerUtils.formatTimestamp(System.currentTimeMillis() - 86400000L, 10);

    // ---------- replay, call, navigate ----------

    /** Another's route of yesterday is downloaded, kept in tRoute and drawn at once; the deadline is in force. */
    @Test
    public void replayAnotherMembersRouteOfYesterday() throws Exception {
        // Neither member has a phone number.
        group(new MemberBean(BOB, "Bob", ""), new MemberBean(CAROL, "Carol", ""));
        // Three locations of Bob a minute apart yesterday, at latitudes 31.23, 31.231 and 31.232.
        track(BOB, at(YESTERDAY, "10:00:00"), at(YESTERDAY, "10:01:00"), at(YESTERDAY, "10:02:00"));
        // Only the second deadline is set for Bob; Carol has none, and that is what refuses her
        // replay.
        servers.setDeadlines(BOB, 0, System.currentTimeMillis() + 86400000L);
        // Three rows: me, Bob and Carol.
        MainActivity2 main = startMain(3);

        select(main, 2); // Carol: no replay deadline
        main.findViewById(R.id.ivPlayback).performClick();
        // Without that deadline, no ChooseActionActivity is started.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        idleUntil(() -> snackbarTexts(main).contains(app.getString(R.string.upgrade_app)));

        select(main, 1);
        runChooseAction(main, R.id.ivPlayback, R.id.tvYesterday);
        // Yesterday's route is fetched from the server, so the line appears only later.
        idleUntil(() -> trail(main) != null);
        assertPoints(trail(main).getPoints(), 31.23, 31.231, 31.232);
        TrackerDb db = openDb();
        // The fetched route is kept in TrackerDb for that member and day, as JSON holding the key
        // "all".
        assertTrue(db.queryRoute(BOB, YESTERDAY).contains("\"all\""));
        db.close();
    }

    /** A known phone dials; none: ChooseActionActivity asks (an empty entry is refused), saves, dials. */
    @Test
    public void callMembers() throws Exception {
        group(new MemberBean(BOB, "Bob", "5550101"), new MemberBean(CAROL, "Carol", ""));
        MainActivity2 main = startMain(3);

        select(main, 1);
        main.findViewById(R.id.ivCall).performClick();
        // A member with a stored number is dialled at once with a tel: URI.
        assertEquals("tel:5550101", shadowOf(main).getNextStartedActivity().getDataString());

        select(main, 2);
        // Carol has no number, so the call button opens ChooseActionActivity to ask for one.
        ChooseActionActivity choose = openChooseAction(main, R.id.ivCall);
        assertEquals(app.getString(R.string.phone_number, "Carol"),
                ((TextView) choose.findViewById(R.id.tvInputPhoneNumber)).getText().toString());
        // Confirming an empty field shows a toast and keeps the screen open.
        choose.findViewById(R.id.btnConfirm).performClick();
        assertEquals(app.getString(R.string.input_phone_number), ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
        ((EditText) choose.findViewById(R.id.etInputPhoneNumber)).setText(" 5550202 ");
        // The entry is trimmed of its spaces before dialling.
        handBack(main, choose, R.id.btnConfirm);
        assertEquals("tel:5550202", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.ivCall).performClick(); // now saved in tPhone: dials at once
        assertEquals("tel:5550202", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Directions from my fix to Bob's are fetched, drawn and summed up. */
    @Test
    public void navigateToMember() throws Exception {
        group(new MemberBean(BOB, "Bob", ""));
        // One location of Bob, a minute old, at 31.23.
        track(BOB, System.currentTimeMillis() - 60000L);
        MainActivity2 main = startMain(2);
        // My location is 0.01 degrees south of Bob's, at 31.22.
        myFix(gpsFix(31.22, 121.47, System.currentTimeMillis()));

        select(main, 1);
        // The navigation button is offered for Bob.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivNavigation).getVisibility());
        ChooseActionActivity choose = openChooseAction(main, R.id.ivNavigation);
        // The hint names both ends with "->" between them.
        assertEquals("Me   ->   Bob", ((TextView) choose.findViewById(R.id.tvNavigationHint)).getText().toString());
        // Walking is chosen before confirming.
        choose.findViewById(R.id.ivWalk).performClick();
        handBack(main, choose, R.id.btnConfirm);

        TextView name = main.findViewById(R.id.tvMemberName);
        // Directions come back later; the member name line is then replaced by the route summary.
        idleUntil(() -> name.getText().toString().startsWith(app.getString(R.string.walk)));
        // the stand-in: 3 steps over 0.01 degrees of latitude (1113 m), at 5 km/h 801 s
        assertEquals(app.getString(R.string.walk) + "\uff1a" + app.getString(R.string.distance_hint) + "1.1km, "
                + app.getString(R.string.duration_hint) + "13" + app.getString(R.string.minute), name.getText().toString());
        // The directions arrive as three segments, kept in routeSegments.
        List<?> segments = (List<?>) field(main, "routeSegments");
        assertEquals(3, segments.size());
        // The drawn line holds two points, from my location at 31.22 to Bob's at 31.23.
        assertPoints(((Polyline) field(main, "routePolyline")).getPoints(), 31.22, 31.23);
    }

    // ---------- rules ----------

    /** My own route from TrackerDb, speeds in km/h: a duration animates it minute by minute to the whole route; none draws it at once. */
    @Test
    public void ownRouteAnimatedOrDrawnAtOnce() throws Exception {
        // A group with only me, so the replay reads my own locations from TrackerDb.
        group();
        TrackerDb db = openDb();
        for (int i = 0; i < 4; i++) {
            // Four locations a minute apart from 10:00, 0.001 degrees apart, each at 5 m/s.
            Location fix = gpsFix(31.23 + i * 0.001, 121.47, at(YESTERDAY, "10:0" + i + ":00"));
            fix.setSpeed(5f);
            db.insertLocation(66, fix);
        }
        Location between = gpsFix(31.2305, 121.47, at(YESTERDAY, "10:00:30")); // two fixes in one minute
        between.setSpeed(5f);
        db.insertLocation(66, between);
        db.insertLocation(66, gpsFix(31.23525, 121.47, at(YESTERDAY, "10:04:30"))); // no speed: 10 km/h from the last fix; in the last minute
        db.close();
        // One row, me; row 0 is selected.
        MainActivity2 main = startMain(1);
        select(main, 0);

        ChooseActionActivity choose = openChooseAction(main, R.id.ivPlayback);
        // Every replay entry in these tests starts with a tap on tvInputDate before dates, times
        // or numbers are entered.
        choose.findViewById(R.id.tvInputDate).performClick();
        // Date and times are set through the pickers: 10:00 to 10:05.
        pickDate(choose, YESTERDAY);
        pickTime(choose, R.id.etReplayStart, 10, 0);
        pickTime(choose, R.id.etReplayEnd, 10, 5);
        // my max speed (5 m/s, stored as 18 km/h) with 20% headroom
        assertEquals("21", ((EditText) choose.findViewById(R.id.etMaxSpeed)).getText().toString());
        ((EditText) choose.findViewById(R.id.etReplayDuration)).setText("3");
        // A duration of 3 makes the replay animated rather than drawn at once; 18 km/h × 1.2 =
        // 21.6 was shown as 21 above, so the speed is cut, not rounded.
        handBack(main, choose, R.id.btnConfirm);

        View progress = main.findViewById(R.id.llReplayProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // After five seconds of looper time the animation has finished and the progress bar is
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, progress.getVisibility());
        // The animated line is kept as one polyline per step in trailSegments.
        List<?> segments = (List<?>) field(field(main, "replayer"), "trailSegments");
        List<LatLng> animated = new ArrayList<>();
        for (Object segment : segments) {
            // Each segment joins two points and starts where the previous one ended, so the first
            // gives both points and every later one only its second.
            animated.addAll(((Polyline) segment).getPoints().subList(animated.isEmpty() ? 0 : 1, 2));
        }
        // All six locations are kept in time order, including the two within the first minute and
        // the last one without speed.
        assertPoints(animated, 31.23, 31.2305, 31.231, 31.232, 31.233, 31.23525);

        // Choosing yesterday draws the whole route at once: no progress bar and the same six
        // points in trailSegment.
        runChooseAction(main, R.id.ivPlayback, R.id.tvYesterday);
        assertEquals(View.GONE, progress.getVisibility());
        assertPoints(trail(main).getPoints(), 31.23, 31.2305, 31.231, 31.232, 31.233, 31.23525);
    }

    /** parseRouteJson on a cached route: drops points outside the times, repeated times, (0,0) and zero-speed jumps. */
    @Test
    public void cachedRouteIsFiltered() throws Exception {
        group(new MemberBean(BOB, "Bob", ""));
        // A replay deadline for Bob, so his cached route may be shown.
        servers.setDeadlines(BOB, 0, System.currentTimeMillis() + 86400000L);
        // Two days ago, as yyyy-MM-dd.
        String day = TrackerUtils.formatTimestamp(System.currentTimeMillis() - 2 * 86400000L, 10);
        TrackerDb db = openDb();
        // Stored straight into TrackerDb, so the route is read from the cache.
        db.insertRoute(BOB, day, "{\"all\":["
                + point(day, "08:59:00", 31.2, 0) // before the start
                + "," + point(day, "09:00:10", 31.23, 0)
                + "," + point(day, "09:00:10", 31.25, 0) // same time
                + "," + point(day, "09:01:00", 0, 0) // (0,0)
                + "," + point(day, "09:02:00", 31.231, 0)
                + "," + point(day, "09:03:00", 31.3, 0) // 7.7 km in a minute, no speed: a jump
                + "," + point(day, "09:04:00", 31.232, 30)
                + "," + point(day, "10:30:00", 31.24, 0) // after the end
                + "]}");
        db.close();
        // Saved replay date and times, which ChooseActionActivity offers as its starting values.
        TrackerUtils.putPrefString(app, "PREFS_REPLAY_DATE", day);
        TrackerUtils.putPrefString(app, "PREFS_REPLAY_START", "09:00");
        // Window 09:00 to 10:00.
        TrackerUtils.putPrefString(app, "PREFS_REPLAY_END", "10:00");
        MainActivity2 main = startMain(2);
        select(main, 1);

        ChooseActionActivity choose = openChooseAction(main, R.id.ivPlayback);
        choose.findViewById(R.id.tvInputDate).performClick();
        ((EditText) choose.findViewById(R.id.etReplayDuration)).setText("");
        // An empty duration means drawing at once, so trail() finds the line as soon as the result
        // is handled.
        handBack(main, choose, R.id.btnConfirm);
        // Kept: the first of the two 09:00:10 points, 09:02 and 09:04; the 09:03 point lies 0.069
        // degrees from 31.231.
        assertPoints(trail(main).getPoints(), 31.23, 31.231, 31.232);
    }

    /** ChooseActionActivity's checks: no from/to cancels navigation; empty or wrong replay numbers become 0 / -1. */
    @Test
    public void chooseActionChecksItsInput() throws Exception {
        // Action type 3 with an empty Navigation_FromTo string.
        Intent navigation = new Intent(app, ChooseActionActivity.class).putExtra(EXTRA + "Action_Type", 3)
                .putExtra(EXTRA + "Navigation_FromTo", "");
        ChooseActionActivity choose = Robolectric.buildActivity(ChooseActionActivity.class, navigation).setup().get();
        // The activity finishes during setup, with RESULT_CANCELED.
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(choose).getResultCode());

        // Action type 4 opens the replay entry.
        Intent replay = new Intent(app, ChooseActionActivity.class).putExtra(EXTRA + "Action_Type", 4);
        choose = Robolectric.buildActivity(ChooseActionActivity.class, replay).setup().get();
        choose.findViewById(R.id.tvInputDate).performClick();
        ((EditText) choose.findViewById(R.id.etReplayDuration)).setText("");
        choose.findViewById(R.id.btnConfirm).performClick();
        // Result code 1 on confirm; the -5 defaults show whether a value was written at all.
        assertEquals(1, shadowOf(choose).getResultCode());
        assertEquals(0, shadowOf(choose).getResultIntent().getIntExtra(EXTRA + "replayDuration", -5));
        assertEquals(0, TrackerUtils.getPrefInt(app, "PREFS_REPLAY_DURATION", -5));
        // An empty max speed is saved as -1.
        assertEquals(-1, TrackerUtils.getPrefInt(app, "PREFS_Max_Speed", -5));

        // The same intent again, on a new activity.
        choose = Robolectric.buildActivity(ChooseActionActivity.class, replay).setup().get();
        choose.findViewById(R.id.tvInputDate).performClick();
        ((EditText) choose.findViewById(R.id.etMaxSpeed)).setText("fast");
        choose.findViewById(R.id.btnConfirm).performClick();
        // Text that is not a number is saved as 0, unlike an empty field.
        assertEquals(0, TrackerUtils.getPrefInt(app, "PREFS_Max_Speed", -5));
    }

    // ---------- set-up through the app's own code ----------

    /** A group made by me through ServerApi, joined by the given members. */
    private void group(MemberBean... others) throws Exception {
        // Group 246810 with password pass1, made by me and joined by each given member.
        createGroup("Family", "246810", "pass1", others);
    }

    /** Fixes of a member at those times sent to the tracker stand-in, 0.001 degrees of latitude apart. */
    private void track(String aid, long... times) throws Exception {
        // One packet per time; location i lies at 31.23 + i × 0.001 degrees, at 20 km/h.
        byte[][] records = new byte[times.length][];
        for (int i = 0; i < times.length; i++) {
            records[i] = TrackerUtils.buildPacket(times[i], 31.23f + i * 0.001f, 121.47f, 20f, 90f, 10f, 0f);
        }
        sendTrackedPoints(aid, records);
    }

    private MainActivity2 startMain(int members) throws Exception {
        // Waits until the list has the given number of rows, me included.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        LinearLayout list = main.findViewById(R.id.llMembers);
        idleUntil(() -> list.getChildCount() == members);
        return main;
    }

    private static void select(MainActivity2 main, int index) {
        ((LinearLayout) main.findViewById(R.id.llMembers)).getChildAt(index).performClick();
        // Idles so the views and camera reflect the selection before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the map screen's button and runs the ChooseActionActivity it starts, with that intent. */
    private static ChooseActionActivity openChooseAction(MainActivity2 main, int button) {
        main.findViewById(button).performClick();
        // Peeked, not taken, so handBack can take the same intent afterwards.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(ChooseActionActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseActionActivity.class, started).setup().get();
    }

    /** Clicks a view of ChooseActionActivity and hands its result back to the map screen. */
    private static void handBack(MainActivity2 main, ChooseActionActivity choose, int view) {
        // Takes the recorded intent, which must be the one from openChooseAction; receiveResult
        // needs it to match the request.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        choose.findViewById(view).performClick();
        // The click must finish ChooseActionActivity, or there is no result to hand back.
        assertTrue(choose.isFinishing());
        // Delivers the result to the map screen as the platform would, then runs what that posts.
        shadowOf(main).receiveResult(started, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void runChooseAction(MainActivity2 main, int button, int choice) {
        // Opens ChooseActionActivity from the button and clicks the given choice in one step.
        handBack(main, openChooseAction(main, button), choice);
    }

    static void pickDate(Activity activity, String date) {
        activity.findViewById(R.id.etReplayDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's months run from 0 to 11, so the month field 03 becomes 2.
        dialog.updateDate(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1,
                Integer.parseInt(date.substring(8, 10)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the time field's picker, sets the time and confirms it.
     */
    static void pickTime(Activity activity, int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long at(String date, String time) {
        // Timestamp.valueOf reads "yyyy-mm-dd hh:mm:ss" in the default time zone; getTime gives
        // epoch milliseconds.
        return Timestamp.valueOf(date + " " + time).getTime();
    }

    private static String point(String day, String time, double lat, double speed) {
        // One record of the cached route JSON; a latitude of 0 also sets longitude 0, giving the
        // (0,0) point.
        return "{\"rt\":\"" + day + " " + time + ".0\",\"lat\":" + lat + ",\"lng\":" + (lat == 0 ? 0 : 121.47)
                + ",\"att\":0,\"spd\":" + speed + ",\"drt\":90,\"acc\":10}";
    }

    /** The line RouteReplayer drew at once, or null. */
    private static Polyline trail(MainActivity2 main) {
        // replayer is null until a replay has begun.
        Object replayer = field(main, "replayer");
        return replayer == null ? null : (Polyline) field(replayer, "trailSegment");
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not at its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of returning null.
            throw new AssertionError(e);
        }
    }

    private static void assertPoints(List<LatLng> points, double... latitudes) {
        // The counts must match before each latitude is compared; longitudes are not checked.
        assertEquals(latitudes.length, points.size());
        for (int i = 0; i < latitudes.length; i++) {
            assertEquals(latitudes[i], points.get(i).latitude, 5e-5); // the record keeps 5 decimals of a float
        }
    }
}
