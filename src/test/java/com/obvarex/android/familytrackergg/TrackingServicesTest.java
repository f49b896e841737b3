/*
 * Runs the app's location, sender, alarm-check and boot components under Robolectric with local
 * time set to 12:00, and checks what they do with fixes, stored rows and alarms. Fixes go in
 * through simulateFix; each location GPL2 broadcasts for display is caught into shown, and stored
 * rows are read back from the database file directly. Services started by the code under test are
 * drained from the shadow application's queue, and the tracking window is written to the
 * preferences the services read. setUp saves the default time zone that LocalClock.setNow
 * replaces, and restoreZone puts it back after each test.
 */
package com.obvarex.android.familytrackergg;

import static com.obvarex.android.familytrackergg.LocalClock.alarmAt;
import static com.obvarex.android.familytrackergg.LocalClock.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.obvarex.android.familytrackergg.common.CG;
import com.obvarex.android.familytrackergg.common.GPL2;
import com.obvarex.android.familytrackergg.common.TS2;
import com.obvarex.android.servers.TrackerPackets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** GPL2 (location), TS2 (sender), CG (alarm check) and BW (boot), as alarms and the system start them. */
public class TrackingServicesTest extends AppTestBase {
    /**
     * Extra that selects GPL2's command: open, fast or close in these tests.
     */
    private static final String OP = "com.obvarex.android.familytrackergg.intentExtraName_ifOpenGpsListener";
    /**
     * Extra giving TS2 the record kind to send; 66 is the kind stored fixes are queued under.
     */
    private static final String KIND = "com.obvarex.android.familytrackergg.intentExtraName_SentOutCmdKind";
    private static final long DAY = 86400000L;

    private TimeZone savedZone;
    private final long startMillis = System.currentTimeMillis();
    private final List<Location> shown = new ArrayList<>();

    @Before
    public void setUp() {
        savedZone = LocalClock.setNow(12, 0);
        // Every location GPL2 broadcasts for display lands in shown, in order of arrival.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add((Location) intent.getParcelableExtra("com.obvarex.android.familytrackergg.location"));
            }
        }, new IntentFilter("com.obvarex.android.familytrackergg.latlngDisplay"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * GPL2, CG and scheduleGpsAlarms read the window from these two preferences as HH:mm.
     */
    private void window(String begin, String end) {
        TrackerUtils.putPrefString(app, "GPSBeginTime", begin);
        TrackerUtils.putPrefString(app, "GPSEndTime", end);
    }

    private Intent gpl2(String op) {
        return new Intent(app, GPL2.class).putExtra(OP, op);
    }

    private Intent ts2() {
        return new Intent(app, TS2.class).putExtra(KIND, 66);
    }

    /**
     * speedMs is in metres per second; accuracy and longitude are fixed, so only time, speed and
     * latitude vary.
     */
    private void fix(long time, float speedMs, double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(time);
        // the fix's monotonic clock follows its time, as on a device (the location manager
        // holds back fixes closer than the requested interval by it)
        location.setElapsedRealtimeNanos((time - startMillis + 3 * DAY) * 1000000L);
        location.setLatitude(lat);
        location.setLongitude(121.47);
        location.setSpeed(speedMs);
        location.setAccuracy(12);
        simulateFix(location);
    }

    private List<Long> column(String sql) {
        // A new handle per call, closed in finally, so no read keeps the file open while services
        // run.
        SQLiteDatabase db = app.openOrCreateDatabase("FamilyTrackerGG.sql", 0, null);
        List<Long> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getLong(0));
            }
        } finally {
            db.close();
        }
        return values;
    }

    private void sql(String sql) {
        SQLiteDatabase db = app.openOrCreateDatabase("FamilyTrackerGG.sql", 0, null);
        db.execSQL(sql);
        db.close();
    }

    /** The services started since the last call, by class name (a GPL2 start with its command). */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes what it returns, so each call sees only the starts made
        // since the previous one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getShortClassName();
            if (name.endsWith("GPL2")) {
                name += ":" + i.getStringExtra(OP);
            } else if (name.endsWith("TS2")) {
                name += ":" + i.getIntExtra(KIND, 0);
            }
            names.add(name);
        }
        return names;
    }

    private void storeFixes(long... times) {
        TrackerDb db = openDb();
        for (long time : times) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setTime(time);
            location.setLatitude(31.23456);
            location.setLongitude(121.47);
            // Each insert also queues a kind-66 packet in tSentout, which is what TS2 sends.
            db.insertLocation(66, location);
        }
        db.close();
        // GPL2 stores at most one fix a minute; rows made in one millisecond would tie in the
        // sender's newest-first order, so they are kept apart here.
        sql("update tSentout set createdTime = createdTime + _id");
    }

    private void setInForeground(boolean foreground) {
        // The shadow ActivityManager reports only this process, and its importance is what CG
        // reads as foreground or background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    // open / fast / close
    @Test
    public void locationServiceShowsFixesStoresOnePerIntervalAndCloses() throws Exception {
        window("08:00", "20:00");
        ServiceController<GPL2> service = Robolectric.buildService(GPL2.class, gpl2("open")).create().startCommand(0, 1);
        long now = System.currentTimeMillis();
        // Stored: the first fix inside the 08:00-20:00 window.
        fix(now - 70000, 5, 31.20);
        service.withIntent(gpl2("fast")).startCommand(0, 2);   // the map screen's request
        // Shown but not stored, only 40 s after the stored fix.
        fix(now - 30000, 5, 31.21);
        // Stored again, 70 s after the first.
        fix(now, 5, 31.22);
        assertEquals(3, shown.size());
        assertEquals(31.22, shown.get(2).getLatitude(), 1e-9);
        assertEquals(List.of(now - 70000, now), column("select locationtime from tLocation order by locationtime"));
        assertEquals(2, column("select _id from tSentout where cmdKind=66").size());
        // Each stored fix starts TS2 once with kind 66: two rows, two starts.
        assertEquals(List.of(".common.TS2:66", ".common.TS2:66"), startedServices());

        service.withIntent(gpl2("close")).startCommand(0, 3);
        // close makes the service stop itself, and a later fix is no longer shown.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        fix(now + 60000, 5, 31.24);
        assertEquals(3, shown.size());
        // After close, alarm 4 is set for the window's end, 20:00 today.
        assertEquals(Long.valueOf(today(20, 0)), alarmAt(app, 4));
    }

    @Test
    public void locationServiceRejectsImplausibleFixesAndShiftsOneDayAhead() throws Exception {
        // Equal begin and end turn storing off, so only display and the plausibility checks are at
        // work here.
        window("00:00", "00:00");
        Robolectric.buildService(GPL2.class, gpl2("fast")).create().startCommand(0, 1);
        long now = System.currentTimeMillis();
        fix(now - 2 * DAY - 60000, 5, 31.1);        // more than 2 days off
        fix(now - 2 * DAY + 60000, 5, 31.2);
        fix(now, 277.5f, 31.3);                     // 999 km/h
        fix(now + 5000, 278f, 31.4);                // 1000.8 km/h
        fix(now + DAY + 30000, 5, 31.5);            // a day ahead: shifted back
        fix(now + DAY + 5 * 60000, 5, 31.6);        // beyond the 2 minutes: kept
        // Four shown: the fix more than two days old and the one at 1000.8 km/h are dropped.
        assertEquals(4, shown.size());
        assertEquals(31.2, shown.get(0).getLatitude(), 1e-9);
        assertEquals(31.3, shown.get(1).getLatitude(), 1e-9);
        // now + DAY + 30000 less one day gives now + 30000.
        assertEquals(now + 30000, shown.get(2).getTime());
        // Five minutes past a day ahead is outside the shifting range, so the fix keeps its time
        // and is still accepted.
        assertEquals(now + DAY + 5 * 60000, shown.get(3).getTime());
        assertEquals(0, column("select _id from tLocation").size()); // equal ends: window off
    }

    @Test
    public void locationServiceStoresOnlyInsideItsWindow() throws Exception {
        // The window is written after the service starts and changed below, so GPL2 reads it for
        // each fix.
        Robolectric.buildService(GPL2.class, gpl2("open")).create().startCommand(0, 1);
        window("10:00", "12:00");                   // both ends inclusive
        fix(today(9, 59), 1, 31.1);
        fix(today(10, 0), 1, 31.1);
        fix(today(12, 0), 1, 31.1);
        fix(today(12, 1), 1, 31.1);
        window("12:30", "12:30");                   // equal ends: off
        fix(today(12, 30), 1, 31.1);
        window("22:00", "13:00");                   // overnight
        fix(today(12, 59), 1, 31.1);
        fix(today(13, 1), 1, 31.1);
        fix(today(22, 0), 1, 31.1);
        // Stored: both ends of 10:00-12:00, then 12:59 and 22:00 in the overnight window; 13:01 is
        // past its end.
        assertEquals(List.of(today(10, 0), today(12, 0), today(12, 59), today(22, 0)),
                column("select locationtime from tLocation order by locationtime"));
    }

    @Test
    public void senderDeliversStoredFixesAndDeletesThemAfterTheAnswer() throws Exception {
        long now = System.currentTimeMillis();
        storeFixes(now - 120000, now - 60000);
        ServiceController<TS2> sender = Robolectric.buildService(TS2.class, ts2()).create().startCommand(0, 1);
        // The send finishes asynchronously, so the test waits until TS2 has stopped itself.
        idleUntil(() -> shadowOf(sender.get()).isStoppedBySelf());
        // Once the server answers, every sent row is deleted.
        assertTrue(column("select _id from tSentout").isEmpty());
        List<TrackerPackets.TrackedPoint> points = servers.getTrackedPoints(MY_AID);
        assertEquals(2, points.size());
        assertEquals(31.23456, points.get(0).lat, 1e-5);
        assertEquals(121.47, points.get(0).lng, 1e-5);
        // Packets carry whole seconds, so the newer fix comes back truncated to the second; max is
        // used because the order of points isn't asserted.
        assertEquals((now - 60000) / 1000 * 1000, Math.max(points.get(0).time, points.get(1).time));
    }

    @Test
    public void senderDeletesNothingWithoutAnAnsweredRecord() throws Exception {
        // the send fails: the tracker's port is closed
        int tcpPort = servers.getTcpPort();
        // Binding and then closing a socket yields a local port with nothing listening, so TS2's
        // connection fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TrackerUtils.putPrefInt(app, "ServerTCPport", closed.getLocalPort());
        }
        storeFixes(System.currentTimeMillis());
        ServiceController<TS2> failing = Robolectric.buildService(TS2.class, ts2()).create().startCommand(0, 1);
        idleUntil(() -> shadowOf(failing.get()).isStoppedBySelf());
        // The row survives the failed send.
        assertEquals(1, column("select _id from tSentout").size());
        assertTrue(servers.getTrackedPoints(MY_AID).isEmpty());

        // a packet with no rows (the only row is older than the 5 days sent): nothing deleted,
        // although the row's id is what a query packet's header bytes read as
        TrackerUtils.putPrefInt(app, "ServerTCPport", tcpPort);
        // Six days back puts the row outside the five days sent, so the packet is a bare header.
        sql("update tSentout set _id=" + 0x37690000 + ", createdTime=" + (System.currentTimeMillis() - 6 * DAY));
        ServiceController<TS2> empty = Robolectric.buildService(TS2.class, ts2()).create().startCommand(0, 2);
        idleUntil(() -> shadowOf(empty.get()).isStoppedBySelf());
        assertEquals(List.of((long) 0x37690000), column("select _id from tSentout"));
    }

    @Test
    public void alarmCheckRestartsLocationReschedulesItselfAndSends() throws Exception {
        window("08:00", "20:00");
        // In the background, so CG may restart GPL2.
        setInForeground(false);
        long before = System.currentTimeMillis();
        ServiceController<CG> check = Robolectric.buildService(CG.class, new Intent(app, CG.class)).create().startCommand(0, 1);
        // Inside 08:00-20:00 at 12:00, CG restarts GPL2 with open, then starts the sender for kind
        // 66, in that order.
        assertEquals(List.of(".common.GPL2:open", ".common.TS2:66"), startedServices());
        assertTrue(shadowOf(check.get()).isStoppedBySelf());
        long at = alarmAt(app, 5);
        // Alarm 5 is set 15 minutes (900000 ms) after the run, bounded by the clock read before
        // and after it.
        assertTrue(at >= before + 900000L && at <= System.currentTimeMillis() + 900000L);
    }

    /** CG's own window check: begin inclusive, end exclusive, overnight, equal ends off, foreground. */
    @Test
    public void alarmCheckRestartsLocationOnlyInBackgroundInsideItsWindow() throws Exception {
        setInForeground(false);
        // At 12:00: 12:00-14:00 starts GPL2, 08:00-12:00 doesn't, 22:00-13:00 covers noon,
        // 13:00-11:00 doesn't, and equal ends never start it.
        String[][] cases = {{"12:00", "14:00", "yes"}, {"08:00", "12:00", "no"}, {"22:00", "13:00", "yes"},
                {"13:00", "11:00", "no"}, {"12:00", "12:00", "no"}};
        for (String[] c : cases) {
            window(c[0], c[1]);
            Robolectric.buildService(CG.class, new Intent(app, CG.class)).create().startCommand(0, 1);
            List<String> started = startedServices();
            assertEquals(c[0] + "-" + c[1], c[2].equals("yes"), started.contains(".common.GPL2:open"));
            // The sender is started in every case, whatever the window.
            assertTrue(started.contains(".common.TS2:66"));
        }
        // In the foreground CG starts only the sender, even inside the window.
        setInForeground(true);
        window("08:00", "20:00");
        Robolectric.buildService(CG.class, new Intent(app, CG.class)).create().startCommand(0, 1);
        assertEquals(List.of(".common.TS2:66"), startedServices());
    }

    @Test
    public void bootSchedulesTheGpsAlarms() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(1, receivers.size());
        // Exactly one receiver answers the boot broadcast; it is created by reflection and called
        // directly.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(app, boot);
        // With no window stored here, the open and close alarms land at 08:00 and 20:00 today.
        assertEquals(Long.valueOf(today(8, 0)), alarmAt(app, 3));
        assertEquals(Long.valueOf(today(20, 0)), alarmAt(app, 4));
        // Alarm 5, the check alarm, is set in the future.
        assertTrue(alarmAt(app, 5) > System.currentTimeMillis());
    }

    /** scheduleGpsAlarms at 12:00: which open (3) and close (4) alarms, and whether GPL2 is stopped. */
    @Test
    public void gpsAlarmsFollowTheWindow() throws Exception {
        // today() rolls hours past 24 into the next day, so today(32, 0) is 08:00 tomorrow and
        // today(30, 0) is 06:00 tomorrow.
        Object[][] cases = {
                {"14:00", "16:00", today(14, 0), today(16, 0), true},        // before
                {"08:00", "10:00", today(32, 0), today(34, 0), true},        // after: tomorrow
                {"08:00", "20:00", today(8, 0), today(20, 0), false},        // inside
                {"22:00", "06:00", today(22, 0), today(30, 0), true},        // overnight, after its end
                {"20:00", "13:00", today(20, 0), today(13, 0), false},       // overnight, before its end
                {"12:30", "12:30", null, null, true}};                       // equal: GPS alarms cancelled
        for (Object[] c : cases) {
            window((String) c[0], (String) c[1]);
            TrackerUtils.scheduleGpsAlarms(app, true);
            String name = c[0] + "-" + c[1];
            assertEquals(name, c[2], alarmAt(app, 3));
            assertEquals(name, c[3], alarmAt(app, 4));
            Intent stopped = shadowOf(app).getNextStoppedService();
            // GPL2 is stopped exactly when 12:00 falls outside the window, equal ends included.
            assertEquals(name, c[4], stopped != null && stopped.getComponent().getClassName().equals(GPL2.class.getName()));
            // At most one stop per call: the queue must be empty after the single read.
            assertNull(shadowOf(app).getNextStoppedService());
        }
    }
}
