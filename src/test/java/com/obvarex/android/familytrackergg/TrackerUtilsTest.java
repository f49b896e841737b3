/*
 * Checks TrackerUtils' static helpers under Robolectric. These cover the 25-byte location packet
 * and its digit-pair encoding, the header's device-id bytes, timestamp parsing and display
 * formatting, the plausibility check on fixes, the trial and payment preferences, and Vincenty
 * distance. bytes and slice only build and cut arrays for the byte assertions; each test stands
 * alone.
 */
package com.obvarex.android.familytrackergg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/** The encodings and time rules TrackerDb, GPL2 and TS2 rest on. */
@RunWith(RobolectricTestRunner.class)
public class TrackerUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes ints so values above 0x7F can be written plainly; the cast keeps the low eight bits.
     */
    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    private static byte[] slice(byte[] b, int from, int len) {
        byte[] r = new byte[len];
        System.arraycopy(b, from, r, 0, len);
        return r;
    }

    @Test
    public void buildPacketEncodesTimeAndEachWidthAndMagnitude() {
        // Months count from 0, so 4 is the fifth month. buildPacket reads the time in the same
        // default zone, so the expected bytes hold in any zone.
        long t = new GregorianCalendar(2023, 4, 6, 7, 8, 9).getTimeInMillis(); // local time
        // lat >= 10, lng >= 100 negative; speed >= 1000; direction >= 100; accuracy >= 10; distance < 10
        byte[] p = TrackerUtils.buildPacket(t, 22.54321f, -113.98765f, 1234.5f, 123.4f, 12.3f, 5.6f);
        assertEquals(25, p.length);
        // Byte 0 holds the century as a plain number (20 is 0x14), then bytes 1-6 hold the
        // two-digit year, month, day, hour, minute and second, each as a binary value, not BCD.
        assertArrayEquals(bytes(0x14, 23, 5, 6, 7, 8, 9), slice(p, 0, 7));
        // Latitude, bytes 7-10: the tens digit, then pairs of digits as values 0-99, five decimals
        // in all: 2|25|43|21.
        assertArrayEquals(bytes(2, 25, 43, 21), slice(p, 7, 4));
        // Longitude, bytes 11-14: hundreds and tens share the first byte, with 0x80 added when
        // negative (0x80+11), then 39, 87, 65.
        assertArrayEquals(bytes(0x80 + 11, 39, 87, 65), slice(p, 11, 4));
        // Speed, bytes 15-17, keeps one decimal: 1234.5 splits as 1|23|45, and at 1000 or more the
        // first byte also has 0x10 added.
        assertArrayEquals(bytes(0x10 + 1, 23, 45), slice(p, 15, 3));
        // Direction and accuracy take two bytes each with one decimal: 123.4 is 12|34, and 12.3 is
        // 1|23.
        assertArrayEquals(bytes(12, 34), slice(p, 18, 2));
        assertArrayEquals(bytes(1, 23), slice(p, 20, 2));
        // Distance takes bytes 22-24: 5.6 is 0|0|56.
        assertArrayEquals(bytes(0, 0, 56), slice(p, 22, 3));

        // lat < 10 negative, lng >= 100; speed >= 100, then >= 10 and negative; direction < 10
        p = TrackerUtils.buildPacket(t, -5.12345f, 123.45678f, 123.4f, 5.6f, 7.5f, -12.3f);
        // Below 10 the latitude's first byte is just the 0x80 sign, then 51|23|45 for -5.12345.
        assertArrayEquals(bytes(0x80, 51, 23, 45), slice(p, 7, 4));
        assertArrayEquals(bytes(12, 34, 56, 78), slice(p, 11, 4));
        // Under 1000 there is no 0x10: 123.4 is 0|12|34.
        assertArrayEquals(bytes(0, 12, 34), slice(p, 15, 3));
        assertArrayEquals(bytes(0, 56), slice(p, 18, 2));
        assertArrayEquals(bytes(0, 75), slice(p, 20, 2));
        // A negative distance sets 0x80 in byte 22: -12.3 is 0x80|1|23.
        assertArrayEquals(bytes(0x80, 1, 23), slice(p, 22, 3));
    }

    @Test
    public void deviceIdHexPairsFillBytes7To14() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be865");
        byte[] header = new byte[15];
        TrackerUtils.fillDeviceIdBytes(app, header);
        // Each pair of hex digits of the Android id becomes one byte at 7-14; bytes 0-6 stay
        // untouched.
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 0, 0x3F, 0x2A, 0x9C, 0x41, 0xD0, 0x7B, 0xE8, 0x65), header);

        // a short id is padded with zeros
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ab9");
        // The same header is reused, so the zeros show that all eight id bytes are rewritten, not
        // only the first two.
        TrackerUtils.fillDeviceIdBytes(app, header);
        // An odd final digit fills a high nibble: the trailing 9 becomes 0x90.
        assertArrayEquals(bytes(0xAB, 0x90, 0, 0, 0, 0, 0, 0), slice(header, 7, 8));
    }

    @Test
    public void parseTimestampAcceptsItsThreeFormsAndGivesZeroOnBadInput() {
        // GregorianCalendar months count from 0, so 1 is the second month; the expected value is
        // in local time.
        long expected = new GregorianCalendar(2012, 1, 12, 1, 1, 1).getTimeInMillis();
        assertEquals(expected, TrackerUtils.parseTimestampToMillis("2012-02-12 01:01:01"));
        // A fraction after the seconds is accepted and dropped.
        assertEquals(expected, TrackerUtils.parseTimestampToMillis("2012-02-12 01:01:01.000000001"));
        // Single-digit fields without leading zeros parse as well.
        assertEquals(new GregorianCalendar(2012, 1, 3, 1, 5, 9).getTimeInMillis(),
                TrackerUtils.parseTimestampToMillis("2012-2-3 1:5:9"));
        // A date with no time, text that isn't a time, and null all give 0 rather than throwing.
        assertEquals(0, TrackerUtils.parseTimestampToMillis("2012-02-12"));
        assertEquals(0, TrackerUtils.parseTimestampToMillis("not a time at all"));
        assertEquals(0, TrackerUtils.parseTimestampToMillis(null));
    }

    @Test
    public void displayTimeShowsTodayYesterdayAndOtherDays() {
        long now = System.currentTimeMillis();
        long yesterday = now - 86400000L;
        long older = now - 3 * 86400000L;
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // The first argument is the word used for the previous day. A time today shows only HH:mm,
        // the previous day shows that word, a space and HH:mm, and older days show the full date
        // with minutes.
        assertEquals(hm.format(new Date(now)), TrackerUtils.formatTimeForDisplay("Yesterday", now));
        assertEquals("Yesterday " + hm.format(new Date(yesterday)), TrackerUtils.formatTimeForDisplay("Yesterday", yesterday));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(older)),
                TrackerUtils.formatTimeForDisplay("Yesterday", older));
        // The string form drops the seconds and the fraction.
        assertEquals("2001-02-03 04:05", TrackerUtils.formatDisplayTime("Yesterday", "2001-02-03 04:05:06.0"));
    }

    @Test
    public void locationIsFreshUnlessInaccurateTooOldOrTooFast() {
        long now = System.currentTimeMillis();
        long threeDays = 3 * 86400000L;
        // Just under three days either side of now passes, with the second value at 399 and the
        // third at 199.
        assertTrue(TrackerUtils.isLocationFresh(now - threeDays + 60000, 399f, 199f));
        assertTrue(TrackerUtils.isLocationFresh(now + threeDays - 60000, 10f, 0f));
        // Each of these fails on one bound: a second value of 400, a time a minute past three days
        // in either direction, or a third value of 200.
        assertFalse(TrackerUtils.isLocationFresh(now, 400f, 0f));
        assertFalse(TrackerUtils.isLocationFresh(now - threeDays - 60000, 10f, 0f));
        assertFalse(TrackerUtils.isLocationFresh(now + threeDays + 60000, 10f, 0f));
        assertFalse(TrackerUtils.isLocationFresh(now, 10f, 200f));
    }

    @Test
    public void trialStaysExpiredWithoutInstallTimeUnlessAPaymentPeriodIsActive() {
        // With no install time stored, the trial counts as expired.
        assertTrue(TrackerUtils.isTrialExpired(app));
        // A payment-period value of 3600000 is not active and leaves the trial expired.
        TrackerUtils.putPrefLong(app, "PREFS_TIME_PAYMENT_PERIODIC_1", 3600000L);
        assertFalse(TrackerUtils.isPaymentPeriodActive(app));
        assertTrue(TrackerUtils.isTrialExpired(app));
        // One millisecond more makes the period active, and an active period clears the expiry.
        TrackerUtils.putPrefLong(app, "PREFS_TIME_PAYMENT_PERIODIC_1", 3600001L);
        assertTrue(TrackerUtils.isPaymentPeriodActive(app));
        assertFalse(TrackerUtils.isTrialExpired(app));
    }

    @Test
    public void vincentyDistanceIsInMetres() {
        // Flinders Peak to Buninyong, Vincenty's worked example: 54972.271 m
        double lat1 = -(37 + 57 / 60.0 + 3.72030 / 3600), lon1 = 144 + 25 / 60.0 + 29.52440 / 3600;
        double lat2 = -(37 + 39 / 60.0 + 10.15610 / 3600), lon2 = 143 + 55 / 60.0 + 35.38390 / 3600;
        // Distance is in metres with a one-centimetre tolerance; southern latitudes are negative.
        assertEquals(54972.271, TrackerUtils.vincentyDistance(lat1, lon1, lat2, lon2), 0.01);
        // Identical points give 0.
        assertEquals(0, TrackerUtils.vincentyDistance(lat1, lon1, lat1, lon1), 0.001);
    }
}
