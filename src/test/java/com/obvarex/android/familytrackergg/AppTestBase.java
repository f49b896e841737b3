package com.obvarex.android.familytrackergg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.familytrackergg.bean.GroupBean;
import com.obvarex.android.familytrackergg.bean.MemberBean;
import com.obvarex.android.familytrackergg.common.GPL2;
import com.obvarex.android.servers.TrackerServers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The device as the start sets it up: an ANDROID_ID, the location permission, the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The same id AppStart sets, in upper case; Settings gets it lower-cased. sendTrackedPoints
     * reads it as 16 hex digits.
     */
    protected static final String MY_AID = "3F2A9C41D07BE865";
    protected Application app;
    protected TrackerServers servers;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, MY_AID.toLowerCase());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        servers = new TrackerServers();
        servers.start();
        servers.pointAppAt(app);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /** A screen a test leaves resumed keeps its receivers in the process-wide LocalBroadcastManager: a new one each test. */
    @After
    public void forgetLocalBroadcasts() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds with up to 50 ms each: about 5 s before the test fails.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The check comes after idle, so answers already posted count at once.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** The texts of the Snackbars in the activity's window, once the main looper has run. */
    protected static List<String> snackbarTexts(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectSnackbars(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectSnackbars(View view, List<String> texts) {
        // Matched by the design library id, so any view with that id counts, whether visible or
        // not.
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSnackbars(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts of all TextViews in the view's tree, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons and EditTexts are TextViews too, so their texts are included, depth first.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** A group of mine ("Me" in it) made through ServerApi, as GroupActivity makes it, joined by the members. */
    protected void createGroup(String name, String number, String password, MemberBean... others) throws InterruptedException {
        GroupBean group = new GroupBean(name, number, password);
        group.setAid(MY_AID);
        // The creator's list holds only Me; the others join afterwards, one by one.
        group.setListMember(new ArrayList<>(Arrays.asList(new MemberBean(MY_AID, "Me", ""))));
        new ServerApi(app).createGroup(group);
        // The request answers on another thread; waiting for the server's copy shows it arrived.
        idleUntil(() -> serverGroup(number) != null);
        for (MemberBean other : others) {
            joinGroup(number, password, other);
        }
    }

    /** Another member joins the group through ServerApi, as JoinGroupFragment does. */
    protected void joinGroup(String number, String password, MemberBean member) throws InterruptedException {
        // The expected size is counted before the join, so the wait ends only once this member is
        // added. A refused join times out.
        int members = serverGroup(number).getJSONArray("lmb").size() + 1;
        // The name is null: a join sends only the number, the password and the joining member.
        GroupBean join = new GroupBean(null, number, password);
        join.setListMember(new ArrayList<>(Arrays.asList(member)));
        new ServerApi(app).joinGroup(join);
        idleUntil(() -> serverGroup(number).getJSONArray("lmb").size() == members);
    }

    /** The group with that number on the server stand-in, or null. */
    protected JSONObject serverGroup(String number) {
        JSONArray groups = servers.getGroups();
        for (int i = 0; i < groups.size(); i++) {
            if (number.equals(groups.getJSONObject(i).getString("gno"))) return groups.getJSONObject(i);
        }
        return null;
    }

    /**
     * A member's tracked points sent to the tracker stand-in as TS2 sends them: a kind-66 packet, the 15-byte
     * header and the records of TrackerUtils.buildPacket; returns once the stand-in has answered (stored).
     */
    protected void sendTrackedPoints(String aid, byte[]... records) throws Exception {
        // A 15-byte header plus 25 bytes per record: two records make 65 bytes.
        byte[] packet = new byte[15 + 25 * records.length];
        packet[0] = 55;
        packet[1] = 105;
        packet[2] = 66;
        // The total length is big-endian in bytes 5 and 6: 65 gives 0 and 65. Anything over 65535
        // (over 2620 records) does not fit.
        packet[5] = (byte) (packet.length >> 8);
        packet[6] = (byte) packet.length;
        // Bytes 7 to 14 hold the aid, two hex digits per byte: "3F" becomes 0x3F.
        for (int i = 0; i < 8; i++) {
            packet[7 + i] = (byte) Integer.parseInt(aid.substring(2 * i, 2 * i + 2), 16);
        }
        for (int i = 0; i < records.length; i++) {
            // Each record must have at least 25 bytes, or arraycopy throws; only the first 25 are
            // copied.
            System.arraycopy(records[i], 0, packet, 15 + 25 * i, 25);
        }
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), servers.getTcpPort())) {
            OutputStream out = socket.getOutputStream();
            out.write(packet);
            out.flush();
            // readFully blocks until all 15 answer bytes arrive and throws EOFException if the
            // server closes sooner.
            new DataInputStream(socket.getInputStream()).readFully(new byte[15]);
        }
    }

    /** A GPS fix at lat/lng, 8 m accurate, at that time. */
    protected static Location gpsFix(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(8f);
        location.setTime(time);
        return location;
    }

    /** The location manager hands on the fix; the main looper runs it through. */
    protected void simulateFix(Location fix) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling lets listeners posted to the main looper see the location before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** My fix through GPL2 started "fast", as MainActivity2 starts it. */
    protected void myFix(Location fix) {
        Intent fast = new Intent(app, GPL2.class)
                .putExtra("com.obvarex.android.familytrackergg.intentExtraName_ifOpenGpsListener", "fast");
        Robolectric.buildService(GPL2.class, fast).create().startCommand(0, 1);
        simulateFix(fix);
    }

    /**
     * The caller must close the returned database.
     */
    protected TrackerDb openDb() {
        TrackerDb db = new TrackerDb(app);
        db.open();
        return db;
    }
}
