/*
 * Checks TrackerDb's storage rules against a real SQLite file under Robolectric. Each test sets up
 * rows either through TrackerDb's own calls or by writing straight to its tables through a second
 * handle on the same file, then reads results back through TrackerDb or that handle. Because both
 * handles share the file, rows written raw are visible to TrackerDb's queries and the reverse. The
 * cases cover route queries, fix storage with its queued packets, the sender's packet building and
 * deletion, the phone table and the maximum-speed query.
 */
package com.obvarex.android.familytrackergg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.provider.Settings;

import com.obvarex.android.familytrackergg.bean.LocationBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** The local store's rules behind route replay, the location service and the sender. */
@RunWith(RobolectricTestRunner.class)
public class TrackerDbTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TrackerDb db;
    private SQLiteDatabase raw; // a second handle on the same file, to set up and read rows

    @Before
    public void openDb() {
        db = new TrackerDb(app);
        db.open();
        // Same file name TrackerDb uses; inserting through this handle gets past TrackerDb's own
        // checks, so tests can store rows it would refuse, such as a repeated time.
        raw = app.openOrCreateDatabase("FamilyTrackerGG.sql", 0, null);
    }

    @After
    public void closeDb() {
        raw.close();
        db.close();
    }

    /**
     * Stores only time, position and speed, so the other columns take the table's defaults. A
     * speed of -1 is how a fix without GPS speed is stored, and queryLocations checks such points
     * by the speed it computes between points.
     */
    private void location(long time, double lat, double lng, float speed) {
        ContentValues cv = new ContentValues();
        cv.put("locationtime", time);
        cv.put("lat", lat);
        cv.put("lng", lng);
        cv.put("speed", speed);
        raw.insertOrThrow("tLocation", null, cv);
    }

    /**
     * Reads the first column of each row as a long, in the order the SQL gives.
     */
    private List<Long> rows(String sql) {
        List<Long> r = new ArrayList<>();
        try (Cursor c = raw.rawQuery(sql, null)) {
            while (c.moveToNext()) r.add(c.getLong(0));
        }
        return r;
    }

    /**
     * Compares times as offsets from t0, so the assertions hold whatever local zone
     * Timestamp.valueOf used to build t0.
     */
    private static List<Long> offsets(List<LocationBean> beans, long t0) {
        List<Long> r = new ArrayList<>();
        for (LocationBean b : beans) r.add(b.getLocationTime() - t0);
        return r;
    }

    @Test
    public void queryLocationsSkipsRepeatsAndZeroPointsAndFiltersComputedSpeed() {
        // 0.01 degree of latitude at 30N is about 1108 m
        long t0 = Timestamp.valueOf("2023-05-06 10:00:00").getTime();
        raw.execSQL("DROP INDEX idx_location_lt"); // so a repeated time can be stored at all
        location(t0, 30.00, 120, -1);             // A: first point, always kept
        location(t0, 30.05, 120, 3);              // same time as A
        location(t0 + 30000, 0.0005, 0.0005, 3);  // near 0,0
        location(t0 + 60000, 30.01, 120, -1);     // B: 66.5 km/h from A
        location(t0 + 120000, 30.022, 120, -1);   // C: 79.8 km/h from B, 73.2 km/h from A
        location(t0 + 180000, 30.022, 120, 60);   // D: GPS speed, kept; recorded maximum 60 -> 72
        location(t0 + 3600000, 40, 120, 120);     // at the end time: outside the window
        String d = "2023-05-06", s = "10:00:00", e = "11:00:00";

        // Limit 70: B at 66.5 km/h passes, C at 79.8 km/h from B fails, and D passes because it
        // carries a GPS speed. The repeat at A's time, the point near 0,0 and the row at the end
        // time never appear.
        assertEquals(List.of(0L, 60000L, 180000L), offsets(db.queryLocations(d, s, e, 70), t0));
        // Limit 60: B fails at 66.5, so C is measured from A, the last kept point, and fails at
        // 73.2; D still passes on its GPS speed.
        assertEquals(List.of(0L, 180000L), offsets(db.queryLocations(d, s, e, 60), t0));
        // Limit 0 turns the speed filter off, yet repeats, near-zero points and the end time are
        // still left out.
        assertEquals(List.of(0L, 60000L, 120000L, 180000L), offsets(db.queryLocations(d, s, e, 0), t0));
        // Limit -1 derives the limit from the recorded maximum speed: 60 times 1.2 is 72, so B
        // (66.5) passes and C (79.8) fails.
        List<LocationBean> derived = db.queryLocations(d, s, e, -1);
        assertEquals(List.of(0L, 60000L, 180000L), offsets(derived, t0));
        // B had no GPS speed (stored -1) and comes back with speed 0, while D keeps its recorded
        // 60.
        assertEquals(0f, derived.get(1).getSpeed(), 0f);
        assertEquals(60f, derived.get(2).getSpeed(), 0f);
        // The latitude confirms that the second bean is B.
        assertEquals(30.01, derived.get(1).getLatitude(), 1e-9);

        // a recorded maximum of 30 gives 36, below 40, so 40 stays: 38 km/h is kept
        long t1 = Timestamp.valueOf("2023-05-06 12:00:00").getTime();
        location(t1, 30.00, 120, -1);
        location(t1 + 105000, 30.01, 120, -1);
        location(t1 + 200000, 30.01, 120, 30);
        // Over 105 s, 0.01 degree (about 1108 m) is 38.0 km/h. That is above 36 but under the
        // floor of 40, so the middle point is kept.
        assertEquals(List.of(0L, 105000L, 200000L), offsets(db.queryLocations(d, "12:00:00", "13:00:00", -1), t1));
    }

    @Test
    public void insertLocationStoresSentinelsQueuesPacketAndIgnoresRepeatedTime() {
        long t = Timestamp.valueOf("2023-05-06 10:00:00").getTime();
        Location full = new Location("gps");
        full.setTime(t);
        full.setLatitude(30.5);
        full.setLongitude(120.25);
        full.setAltitude(12.5);
        full.setSpeed(10f);
        full.setBearing(123.4f);
        full.setAccuracy(5.6f);
        Location bare = new Location("gps");
        bare.setTime(t + 1000);
        bare.setLatitude(31);
        bare.setLongitude(121);
        // Same time as full, different latitude.
        Location repeat = new Location(full);
        repeat.setLatitude(35);

        assertTrue(db.insertLocation(66, full) > 0);
        assertTrue(db.insertLocation(66, bare) > 0);
        // The repeat at full's time returns -1 and leaves full's row in place. As the tSentout
        // count below shows, it queues no packet either.
        assertEquals(-1, db.insertLocation(66, repeat));

        try (Cursor c = raw.rawQuery("select lat, alt, speed, bearing, accuracy from tLocation order by locationtime", null)) {
            assertEquals(2, c.getCount());
            c.moveToNext();
            assertEquals(30.5, c.getDouble(0), 0);
            assertEquals(12.5, c.getDouble(1), 0);
            c.moveToNext();
            // bare had no altitude, speed, bearing or accuracy: missing altitude is stored as
            // -10000 and the other three as -1.
            assertEquals(-10000, c.getDouble(1), 0);
            assertEquals(-1, c.getDouble(2), 0);
            assertEquals(-1, c.getDouble(3), 0);
            assertEquals(-1, c.getDouble(4), 0);
        }
        try (Cursor c = raw.rawQuery("select cmdKind, cmdData from tSentout order by _id", null)) {
            assertEquals(2, c.getCount());
            c.moveToNext();
            // Each stored fix queues one record of the kind passed in, whose blob is the 25-byte
            // packet.
            assertEquals(66, c.getInt(0));
            // speed goes out in km/h
            assertArrayEquals(TrackerUtils.buildPacket(t, 30.5f, 120.25f, 36f, 123.4f, 5.6f, 0), c.getBlob(1));
            c.moveToNext();
            // The sentinels don't reach the packet: bare goes out with 0 for speed, bearing and
            // accuracy, not -1.
            assertArrayEquals(TrackerUtils.buildPacket(t + 1000, 31f, 121f, 0, 0, 0, 0), c.getBlob(1));
        }
    }

    @Test
    public void buildCommandDataPacksHeaderAndRecordsOrQueriesWhenEmpty() {
        // The Android id fills bytes 7-14 of every header, so it is set before any packet is
        // built.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be865");
        // With no kind-66 records to send, the result is the 15-byte query packet alone.
        byte[] empty = db.buildCommandData(66, 0);
        assertEquals(15, empty.length);
        assertArrayEquals(TrackerUtils.buildQueryPacket(app), empty);

        raw.execSQL("INSERT INTO tSentout (_id, cmdKind) VALUES (16909060, 99)"); // 0x01020304, another kind
        byte[] older = TrackerUtils.buildPacket(1683367200000L, 30.5f, 120.25f, 36f, 123.4f, 5.6f, 0);
        byte[] newer = TrackerUtils.buildPacket(1683367260000L, 31f, 121f, 0, 0, 0, 0);
        // Ids continue from the highest _id present, so the records get 0x01020305 and 0x01020306,
        // whose bytes are easy to spot in the header.
        long idOlder = db.insertSentCommand(66, older);
        long idNewer = db.insertSentCommand(66, newer);
        assertEquals(0x01020305, idOlder);
        long now = System.currentTimeMillis();
        // createdTime sets the sending order; putting it two seconds and one second back makes
        // newer the newest without waiting.
        raw.execSQL("UPDATE tSentout SET createdTime=" + (now - 2000) + " WHERE _id=" + idOlder);
        raw.execSQL("UPDATE tSentout SET createdTime=" + (now - 1000) + " WHERE _id=" + idNewer);

        byte[] data = db.buildCommandData(66, 0);
        // The 15-byte header plus both 25-byte records. The kind-99 row is left out, since only
        // kind 66 was asked for.
        assertEquals(15 + 2 * 25, data.length);
        // newest first; the last record's row id in bytes 0, 1, 3, 4; the end offset in bytes 5-6
        byte[] header = {0x01, 0x02, 66, 0x03, 0x05, 0, 65,
                0x3F, 0x2A, (byte) 0x9C, 0x41, (byte) 0xD0, 0x7B, (byte) 0xE8, 0x65};
        byte[] expected = new byte[65];
        System.arraycopy(header, 0, expected, 0, 15);
        System.arraycopy(newer, 0, expected, 15, 25);
        System.arraycopy(older, 0, expected, 40, 25);
        assertArrayEquals(expected, data);

        byte[] message = new byte[700]; // a kind-82 record, its length first, longer than the 600-byte buffer
        message[0] = (byte) (700 >> 8);
        message[1] = (byte) 700;
        message[699] = 7;
        db.insertSentCommand(82, message);
        byte[] large = db.buildCommandData(82, 0);
        // The 700-byte record is copied whole after the 15-byte header, giving 715 bytes.
        assertEquals(715, large.length);
        // Bytes 5 and 6 carry the total length big-endian: 715 is 0x02CB.
        assertEquals(715, ((large[5] & 0xFF) << 8) + (large[6] & 0xFF));
        // The record's last byte lands at index 714, so nothing was cut at 600.
        assertEquals(7, large[714]);
    }

    @Test
    public void deleteSentCommandsRemovesTheKindFromLastIdUpAnd75Removes74() {
        byte[] b = new byte[25];
        long a1 = db.insertSentCommand(66, b), a2 = db.insertSentCommand(66, b), a3 = db.insertSentCommand(66, b);
        long k1 = db.insertSentCommand(74, b), k2 = db.insertSentCommand(74, b);

        // deleteSentCommands(kind, lastId) removes rows of that kind whose _id is at or above
        // lastId: a2 and a3 go, while a1 and the kind-74 rows stay. A true result means rows were
        // deleted.
        assertTrue(db.deleteSentCommands(66, (int) a2));
        assertEquals(List.of(a1, k1, k2), rows("select _id from tSentout order by _id"));
        // Nothing of kind 66 is left from a3 up, so the call returns false.
        assertFalse(db.deleteSentCommands(66, (int) a3));
        // Kind 75 deletes kind-74 rows: k2 goes, and k1 below it stays.
        assertTrue(db.deleteSentCommands(75, (int) k2));
        assertEquals(List.of(a1, k1), rows("select _id from tSentout order by _id"));
    }

    @Test
    public void phoneIsReplacedPerAidAndBadInputGivesItsCode() {
        assertTrue(db.insertPhone("AID1", "111") > 0);
        // A second number for AID1 replaces the first rather than adding a row.
        assertTrue(db.insertPhone("AID1", "222") > 0);
        assertTrue(db.insertPhone("AID2", "333") > 0);
        assertEquals("222", db.queryPhone("AID1"));
        assertEquals("333", db.queryPhone("AID2"));
        // An aid with no number gives an empty string, not null.
        assertEquals("", db.queryPhone("AID3"));
        // An empty or null aid is refused with -2 and an empty phone with -3; a refused call
        // leaves the stored number as it was.
        assertEquals(-2, db.insertPhone("", "444"));
        assertEquals(-2, db.insertPhone(null, "444"));
        assertEquals(-3, db.insertPhone("AID1", ""));
        assertEquals("222", db.queryPhone("AID1"));
        // After close, insertPhone returns -1 and queryPhone returns the empty string instead of
        // throwing.
        db.close();
        assertEquals(-1, db.insertPhone("AID1", "555"));
        assertEquals("", db.queryPhone("AID1"));
    }

    @Test
    public void queryMaxSpeedCoversStartButNotEnd() {
        long t = 1683367200000L;
        location(t, 30, 120, 5);
        location(t + 1000, 30, 120, 7);
        location(t + 2000, 30, 120, 9);
        // Start is inclusive and end exclusive: [t, t+2000) holds the rows with 5 and 7, so the
        // result is 7.
        assertEquals(7f, db.queryMaxSpeed(t, t + 2000), 0);
        // A range one millisecond wide starting at t+2000 still includes that row.
        assertEquals(9f, db.queryMaxSpeed(t + 2000, t + 2001), 0);
        // A range holding no rows gives 0.
        assertEquals(0f, db.queryMaxSpeed(t + 1, t + 1000), 0);
        // A start after the end, or equal to it, matches nothing and also gives 0.
        assertEquals(0f, db.queryMaxSpeed(t + 3000, t), 0);
        assertEquals(0f, db.queryMaxSpeed(t, t), 0);
    }
}
