/*
 * Builds fixed-layout byte packets from a device id and from GPS fixes, using private encoders
 * that each write at a caller-given offset into a preallocated array. It also reads and writes app
 * settings in SharedPreferences, and schedules the GPS open/close alarms and the periodic CG
 * alarm. The tracking window for those alarms is read from the private prefs file, and every alarm
 * is set through scheduleAlarm. It also formats and parses java.sql.Timestamp strings. All state
 * is static, held in fields or in SharedPreferences.
 */
package com.obvarex.android.familytrackergg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.obvarex.android.familytrackergg.common.CG;
import com.obvarex.android.familytrackergg.common.GPL2;

import java.sql.Timestamp;
import java.util.Locale;

/**
 * Static helpers for packet encoding, shared preferences, alarm scheduling and time formatting.
 * Every pref helper but the "default" pair uses the same private file
 * "com.obvarex.android.familytrackergg.prefs", so keys written by one helper are readable by the
 * others.
 */
public final class TrackerUtils {

    private static String serverIp = "203.0.113.10";
    /**
     * Used by getServerName when no ServerName entry is stored in the private prefs file.
     */
    private static String serverName = "www.tracker-server.example";
    private static int serverPort = 8925;
    /**
     * Used by getServerTcpPort when no ServerTCPport entry is stored in the private prefs file.
     */
    private static int serverTcpPort = 8926;

    private static float earthRadius = 6378137.0f; //得到地球的半径。得到的单位为米。

    /**
     * Decodes the 16 uppercase hex characters from getDeviceIdHex into 8 bytes at bytes[7..14], so
     * the array must be at least 15 long. Each pair gives high*16+low; for example, "1F" gives
     * 16+15 = 31. A character at or above 'A' (65) is read as a letter digit and anything below as
     * 0-9, which is why the id is uppercased first. Any exception ends the loop silently and
     * leaves the unfilled bytes unchanged.
     */
    public static final void fillDeviceIdBytes(Context context, byte[] bytes) {
        String deviceIdString = getDeviceIdHex(context);

        try {
            for (int i = 0; i < 8; i++) {
                int highValue = 0;
                int hexChar = deviceIdString.charAt(i * 2);
                if ((hexChar >= 65)) {
                    highValue = (16 * (hexChar - 65 + 10));
                } else {
                    highValue = 16 * (hexChar - 48);
                }
                int lowValue = 0;
                hexChar = deviceIdString.charAt(i * 2 + 1);
                if (hexChar >= 65) {
                    lowValue = hexChar - 65 + 10;
                } else {
                    lowValue = hexChar - 48;
                }

                bytes[7 + i] = (byte) ((highValue + lowValue) & 0xFF);

            }
        } catch (Exception ex) {
        }
    }

    /**
     * Appends '0' characters so there are at least 16, then keeps the first 16 in uppercase. A
     * 15-character id, for example, ends with one added '0'.
     */
    public static String getDeviceIdHex(Context context) {
        String deviceId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        deviceId = deviceId + "0000000000000000000000000000000000000000000000000000000000000000";
        return deviceId.substring(0, 16).toUpperCase(Locale.US);
    }

    /**
     * 根据GPS定位判断定位信息是否是可用的。
     * 应该满足以下约束：
     * 1. 精度良好。
     * 2. 速度处于正常范围。
     * 3. 定位时间比较正常（与当前时间相差不超过3天）。
     */
    public static boolean isLocationFresh(long locationTime, float locationAccuracy, float locationSpeed) {

        boolean fisFresh = true;
        long moment = System.currentTimeMillis();

        // Checks run in order and the first failure decides: accuracy must be under 400 and speed
        // under 200. The age test uses the absolute difference, so a fix time up to 3 days
        // (259,200,000 ms, which still fits in an int) in the future also passes.
        if (locationAccuracy >= 400) {
            fisFresh = false;
        } else if (Math.abs(locationTime - moment) > 1000 * 60 * 60 * 24 * 3) { //当前所得的GPS信息，是3天前的哦。
            fisFresh = false;
        } else if (locationSpeed >= 200) {
            fisFresh = false;
        }

        return fisFresh;
    }

    public static byte[] buildPacket(long latestTime, float fLatitude_5, float fLongitude_5, float fSpeedKm_3, float fDirection_2, float accuracy_2, float fTotalDistanceKm_3) {

        int jindex = 0;

        // The packet is 25 bytes: timestamp at 0-6, latitude at 7-10, longitude at 11-14, speed at
        // 15-17, direction at 18-19, accuracy at 20-21 and total distance at 22-24.
        int jlength = 1 + 6 + 4 + 4 + 3 + 2 + 2 + 3;

        byte[] packet = new byte[jlength];

        encodeTimestamp(latestTime, packet, jindex);
        // Each jindex step must equal the width its encoder writes, or the fields overlap or leave
        // gaps.
        jindex += 7;

        encodeFloatBcd4(fLatitude_5, packet, jindex);
        jindex += 4;
        encodeFloatBcd4(fLongitude_5, packet, jindex);
        jindex += 4;

        encodeFloatBcd3(fSpeedKm_3, packet, jindex);
        jindex += 3;

        encodeFloatBcd2(fDirection_2, packet, jindex);
        jindex += 2;

        encodeFloatBcd2(accuracy_2, packet, jindex);
        jindex += 2;
        encodeFloatBcd3(fTotalDistanceKm_3, packet, jindex);

        return packet;
    }

    /**
     * Writes |value| as eight decimal digits, two per byte as a binary value from 0 to 99, giving
     * three integer digits and five decimals. Bit 7 of the first byte is set for negative values.
     * The digits come from Float.toString padded with '0's, and the branch chooses which
     * characters skip the '.'. For example, 116.5 gives 11, 65, 0, 0; 39.9 gives 3, 99, 0, 0; and
     * -5.25 gives 0x80, 52, 50, 0.
     */
    private static void encodeFloatBcd4(float value, byte[] packet, int index) {
        float fPositiveValue = (value >= 0) ? value : -value;
        String sValue = Float.valueOf(fPositiveValue).toString() + "00000000";
        if (fPositiveValue >= 100) {
            packet[index + 0] = (byte) (0 + ((value >= 0) ? 0 : 0x80) + (Character.digit(sValue.charAt(0), 10) * 10 + Character.digit(sValue.charAt(1), 10)));
            packet[index + 1] = (byte) (Character.digit(sValue.charAt(2), 10) * 10 + Character.digit(sValue.charAt(4), 10));
            packet[index + 2] = (byte) (Character.digit(sValue.charAt(5), 10) * 10 + Character.digit(sValue.charAt(6), 10));
            packet[index + 3] = (byte) (Character.digit(sValue.charAt(7), 10) * 10 + Character.digit(sValue.charAt(8), 10));
        } else if (fPositiveValue >= 10) {
            packet[index + 0] = (byte) (0 + ((value >= 0) ? 0 : 0x80) + Character.digit(sValue.charAt(0), 10));
            packet[index + 1] = (byte) (Character.digit(sValue.charAt(1), 10) * 10 + Character.digit(sValue.charAt(3), 10));
            packet[index + 2] = (byte) (Character.digit(sValue.charAt(4), 10) * 10 + Character.digit(sValue.charAt(5), 10));
            packet[index + 3] = (byte) (Character.digit(sValue.charAt(6), 10) * 10 + Character.digit(sValue.charAt(7), 10));
        } else {
            packet[index + 0] = (byte) (0 + ((value >= 0) ? 0 : 0x80));
            packet[index + 1] = (byte) (Character.digit(sValue.charAt(0), 10) * 10 + Character.digit(sValue.charAt(2), 10));
            packet[index + 2] = (byte) (Character.digit(sValue.charAt(3), 10) * 10 + Character.digit(sValue.charAt(4), 10));
            packet[index + 3] = (byte) (Character.digit(sValue.charAt(5), 10) * 10 + Character.digit(sValue.charAt(6), 10));
        }
    }

    /**
     * Writes |value| as four integer digits and one decimal across three bytes, in the same
     * two-digits-per-byte form, with 0x80 in the first byte for negative values. For example,
     * 123.4 gives 0, 12, 34; 45.6 gives 0, 4, 56; and 7.5 gives 0, 0, 75. For values from 1000 up,
     * the thousands digit goes into the first byte, added to 0x10 when the value is not negative.
     */
    private static void encodeFloatBcd3(float value, byte[] packet, int index) {
        //error if float value >= 10000.000!!

        float fPositiveValue = (value >= 0) ? value : -value;
        String sValue = Float.valueOf(fPositiveValue).toString() + "00000000";
        if (fPositiveValue >= 1000) {
            packet[index + 0] = (byte) (
                    ((value >= 0) ? 0x10 : 0x80) + Character.digit(sValue.charAt(0), 10));
            packet[index + 1] = (byte) (
                    Character.digit(sValue.charAt(1), 10) * 10 + Character.digit(sValue.charAt(2), 10));
            packet[index + 2] = (byte) (Character.digit(sValue.charAt(3), 10) * 10 + Character.digit(sValue.charAt(5), 10));
        } else if (fPositiveValue >= 100) {
            packet[index + 0] = (byte) (0 + ((value >= 0) ? 0 : 0x80));
            packet[index + 1] = (byte) (Character.digit(sValue.charAt(0), 10) * 10 + Character.digit(sValue.charAt(1), 10));
            packet[index + 2] = (byte) (Character.digit(sValue.charAt(2), 10) * 10 + Character.digit(sValue.charAt(4), 10));
        } else if (fPositiveValue >= 10) {
            packet[index + 0] = (byte) (0 + ((value >= 0) ? 0 : 0x80));
            packet[index + 1] = (byte) Character.digit(sValue.charAt(0), 10);
            packet[index + 2] = (byte) (Character.digit(sValue.charAt(1), 10) * 10 + Character.digit(sValue.charAt(3), 10));
        } else {
            packet[index + 0] = (byte) (0 + ((value >= 0) ? 0 : 0x80));
            packet[index + 1] = 0;
            packet[index + 2] = (byte) (Character.digit(sValue.charAt(0), 10) * 10 + Character.digit(sValue.charAt(2), 10));
        }
    }

    /**
     * Writes value as three integer digits and one decimal in two bytes, two digits per byte. For
     * example, 123.4 gives 12, 34; 45.6 gives 4, 56; and 7.5 gives 0, 75. Unlike the other two
     * encoders, it sets no sign flag and reads the string of value itself.
     */
    private static void encodeFloatBcd2(float value, byte[] packet, int index) {
        //error if float value >= 1000.00!!
        String sValue = Float.valueOf(value).toString() + "00000000";
        if (value >= 100) {
            packet[index + 0] = (byte) (Character.digit(sValue.charAt(0), 10) * 10 + Character.digit(sValue.charAt(1), 10));
            packet[index + 1] = (byte) (Character.digit(sValue.charAt(2), 10) * 10 + Character.digit(sValue.charAt(4), 10));
        } else if (value >= 10) {
            packet[index + 0] = (byte) Character.digit(sValue.charAt(0), 10);
            packet[index + 1] = (byte) (Character.digit(sValue.charAt(1), 10) * 10 + Character.digit(sValue.charAt(3), 10));
        } else {
            packet[index + 0] = 0;
            packet[index + 1] = (byte) (Character.digit(sValue.charAt(0), 10) * 10 + Character.digit(sValue.charAt(2), 10));
        }
    }

    /**
     * Cuts fields out of Timestamp.toString(), which has the fixed "yyyy-mm-dd hh:mm:ss.f" layout
     * in the default time zone. It stores each field as a binary byte: the two-digit year at
     * index+1, then month, day, hour, minute and second, 7 bytes in all with the constant 0x14
     * first. A time of 08:05:09 gives 8, 5, 9 in the last three bytes.
     */
    private static void encodeTimestamp(long time, byte[] packet, int index) {
        // encode time
        String timeValue = new java.sql.Timestamp(time).toString();
        packet[index + 0] = 0x14;
        packet[index + 1] = (byte) Integer.parseInt(timeValue.substring(2, 4));
        packet[index + 2] = (byte) Integer.parseInt(timeValue.substring(5, 7));
        packet[index + 3] = (byte) Integer.parseInt(timeValue.substring(8, 10));
        packet[index + 4] = (byte) Integer.parseInt(timeValue.substring(11, 13));
        packet[index + 5] = (byte) Integer.parseInt(timeValue.substring(14, 16));
        packet[index + 6] = (byte) Integer.parseInt(timeValue.substring(17, 19));
    }

    /**
     * Returns true once 864,000,000 ms (10 days) have passed since FIRST_INSTALL_TIME, unless
     * isPaymentPeriodActive returns true. If that key was never stored, the default 0 makes the
     * check count from the epoch, so the result is expired.
     */
    public static boolean isTrialExpired(Context context) {
        if (isPaymentPeriodActive(context)) {
            return false;
        }

        long time_first_install = getPrefLong(context, "FIRST_INSTALL_TIME", 0);
        if (System.currentTimeMillis() > time_first_install
                + 864000000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any stored PREFS_TIME_PAYMENT_PERIODIC_1 above 3,600,000 counts as active. The value is
     * compared only against that constant, not against the current time. A missing key reads as 0
     * and gives false.
     */
    public static boolean isPaymentPeriodActive(Context context) {
        long time_payment = getPrefLong(context, "PREFS_TIME_PAYMENT_PERIODIC_1", 0);

        if (time_payment > 3600000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the width in pixels of the activity's default display.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    ////// preferences
    public static final String getServerName(Context context) {
        return TrackerUtils.getPrefString(context, "ServerName", serverName);
    }

    public static final int getServerTcpPort(Context context) {
        return TrackerUtils.getPrefInt(context, "ServerTCPport", serverTcpPort);
    }
///// preferences

    public static final void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    ////// preferences
    public static final String getDefaultPrefString(Context context, String name, String defaultStringValue) {
        // The default SharedPreferences are a different file from the private one used by
        // getPrefString, so the same key holds a separate value in each.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString(name, defaultStringValue);
    }

    public static final void putDefaultPrefString(Context context, String name, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(name, value);
        // commit() writes to disk synchronously on the calling thread. Its success flag is not
        // passed back to the caller, here or in any of the put helpers below.
        prefsPrivateEditor.commit();
    }

    public static final String getPrefString(Context context, String name, String defaultStringValue) {
        SharedPreferences prefs = context.getSharedPreferences("com.obvarex.android.familytrackergg.prefs", Context.MODE_PRIVATE);

        return prefs.getString(name, defaultStringValue);
    }

    public static final void putPrefString(Context context, String name, String value) {
        SharedPreferences prefs = context.getSharedPreferences("com.obvarex.android.familytrackergg.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(name, value);
        prefsPrivateEditor.commit();
    }

    public static final boolean getPrefBoolean(Context context, String name, boolean defaultBooleanValue) {
        SharedPreferences prefs = context.getSharedPreferences("com.obvarex.android.familytrackergg.prefs", Context.MODE_PRIVATE);

        return prefs.getBoolean(name, defaultBooleanValue);
    }

    public static final void putPrefBoolean(Context context, String name, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("com.obvarex.android.familytrackergg.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(name, value);
        prefsPrivateEditor.commit();
    }

    public static final long getPrefLong(Context context, String name, long defaultLongValue) {
        SharedPreferences prefs = context.getSharedPreferences("com.obvarex.android.familytrackergg.prefs", Context.MODE_PRIVATE);

        return prefs.getLong(name, defaultLongValue);
    }

    public static final void putPrefLong(Context context, String name, long value) {
        SharedPreferences prefs = context.getSharedPreferences("com.obvarex.android.familytrackergg.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putLong(name, value);
        prefsPrivateEditor.commit();
    }

    public static final int getPrefInt(Context context, String name, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("com.obvarex.android.familytrackergg.prefs", Context.MODE_PRIVATE);

        return prefs.getInt(name, defaultValue);
    }

    public static final void putPrefInt(Context context, String name, int value) {
        SharedPreferences prefs = context.getSharedPreferences("com.obvarex.android.familytrackergg.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt(name, value);
        prefsPrivateEditor.commit();
    }

    /**
     * Writes the IfGPSserviceStarted flag to the private prefs file; setAppPaused below does the
     * same with IfAppPaused.
     */
    public static final void setGpsServiceStarted(Context context, boolean value) {
        TrackerUtils.putPrefBoolean(context, "IfGPSserviceStarted", value);
    }

    public static final void setAppPaused(Context context, boolean value) {
        TrackerUtils.putPrefBoolean(context, "IfAppPaused", value);
    }

    public static final boolean isNetworkAvailable(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isNetworkConnected(conManager);
    }

    /**
     * Returns false when the manager is null, when there is no active network, or when that
     * network is not connected.
     */
    public static final boolean isNetworkConnected(ConnectivityManager conManager) {
        return ((conManager != null) && (conManager.getActiveNetworkInfo() != null) && conManager.getActiveNetworkInfo().isConnected());
    }

    public static final void saveGpsLocation(Context context,
                                             float fLatitude, float fLongitude, float fBearing, long gpsTime,
                                             float fDistance, float fAccuracy) {
        SharedPreferences prefs = context.getSharedPreferences("com.obvarex.android.familytrackergg.prefs",
                Context.MODE_PRIVATE);
        // All six keys go through one editor and are written in a single commit.
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putFloat("gpsLatitude", fLatitude);
        prefsPrivateEditor.putFloat("gpsLongitude", fLongitude);
        prefsPrivateEditor.putFloat("gpsSpeed", fBearing);
        prefsPrivateEditor.putLong("gpsTime", gpsTime);
        prefsPrivateEditor.putFloat("gpsDistance", fDistance);
        prefsPrivateEditor.putFloat("gpsAccuracy", fAccuracy);

        prefsPrivateEditor.commit();
    }
//////// preferences

    public static void scheduleLocationAlarm(Context context) {
        long firstTime = System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES; //15分钟。 
        // This interval is passed on, but scheduleAlarm does not use it, so this alarm fires once.
        long everyTime = AlarmManager.INTERVAL_FIFTEEN_MINUTES; //15分钟	

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent cgIntent = new Intent(context, CG.class);

        // Request code 5 with a CG intent is the same pair scheduleGpsAlarms builds, so with
        // FLAG_CANCEL_CURRENT each call replaces the other's pending intent.
        PendingIntent cgPendingIntent = PendingIntent.getService(context, 5, cgIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        scheduleAlarm(am, AlarmManager.RTC_WAKEUP, firstTime, everyTime, cgPendingIntent);
    }

    /**
     * Sets one exact, one-shot RTC alarm and never passes interval to AlarmManager. API 23+ uses
     * setExactAndAllowWhileIdle so the alarm can fire in Doze, API 19-22 uses setExact, and older
     * versions use set, which is exact on those versions.
     */
    private static void scheduleAlarm(AlarmManager alarmManager, int type, long triggerAtTime, long interval, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtTime, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //19:安卓4.4
            alarmManager.setExact(type, triggerAtTime, operation);
        } else {
            alarmManager.set(type, triggerAtTime, operation);
        }
    }

    public static void scheduleGpsAlarms(Context context, boolean ifStopService) {
        // sDateNow keeps the date plus its trailing space, ready to have a time appended, and
        // sTimeOfDayNow keeps the hh:mm:ss part, both in the default time zone.
        String sTimeNow = new java.sql.Timestamp(System.currentTimeMillis()).toString();
        String sDateNow = sTimeNow.substring(0, 11);
        String sTimeOfDayNow = sTimeNow.substring(11, 19);
        // The window bounds come from GPSBeginTime and GPSEndTime as "HH:mm" with ":00" appended.
        // All comparisons below are string comparisons, which order times correctly only when
        // hours have two digits; for example, "08:00:00" sorts before "20:00:00".
        String sFromTime = TrackerUtils.getPrefString(context, "GPSBeginTime", "08:00") + ":00";
        String sToTime = TrackerUtils.getPrefString(context, "GPSEndTime", "20:00") + ":00";

        Log.d("FamilyTrackerGG", "GP:Locate from " + sFromTime + " to " + sToTime);

        long lFromTime = 0;
        long lToTime = 0;
        long lDayBeginMoment = 0;

        try {
            // Each bound becomes today's epoch millis. On a parse error the toast is shown, and
            // any value not yet parsed stays 0.
            lFromTime = java.sql.Timestamp.valueOf(sDateNow + sFromTime + ".000000001").getTime();
            lToTime = java.sql.Timestamp.valueOf(sDateNow + sToTime + ".000000001").getTime();
            lDayBeginMoment = java.sql.Timestamp.valueOf(sDateNow + "00:00:00.000000001").getTime();
        } catch (Exception e) {
            TrackerUtils.showToast(context, "Critical Error in Timestamp.");
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One Intent is reused: the open PendingIntent is created with the "open" extra before it
        // is changed to "close". Request codes 3 and 4 keep the two pending intents apart, since
        // PendingIntent matching ignores extras.
        Intent gpsIntent = new Intent(context, GPL2.class);
        gpsIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_ifOpenGpsListener", "open");

        PendingIntent openPendingIntent;
        PendingIntent closePendingIntent;
        // From API 26 the open intent uses getForegroundService, so the service may start while
        // the app is in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            openPendingIntent = PendingIntent.getForegroundService(context, 3, gpsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            openPendingIntent = PendingIntent.getService(context, 3, gpsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        gpsIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_ifOpenGpsListener", "close");
        closePendingIntent = PendingIntent.getService(context, 4, gpsIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent cgIntent = new Intent(context, CG.class);
        PendingIntent cgPendingIntent = PendingIntent.getService(context, 5, cgIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        long everyTime = AlarmManager.INTERVAL_DAY; //每天一次。

        // The sign of comparing begin with end picks the case: 0 means equal bounds, 1 means a
        // window that crosses midnight, and -1 means a window within one day.
        switch (Integer.signum(sFromTime.compareTo(sToTime))) {
            // With equal bounds, the GPS alarms and the CG alarm are cancelled, and the service is
            // stopped if requested. The step after this switch still schedules the CG alarm again.
            case 0:
                if (ifStopService) {
                    context.stopService(gpsIntent);
                }
                am.cancel(openPendingIntent);
                am.cancel(closePendingIntent);
                am.cancel(cgPendingIntent);
                break;
            // This is the overnight case, for example 20:00 to 08:00.
            case 1:
                // When now is before the end, for example 03:00, it lies inside the after-midnight
                // part of the window. Open alarms are set for today's midnight and for the begin
                // time, and a close alarm for today's end.
                if (sTimeOfDayNow.compareTo(sToTime) < 0) {
                    scheduleAlarm(am, AlarmManager.RTC_WAKEUP, lDayBeginMoment, everyTime, openPendingIntent);
                    scheduleAlarm(am, AlarmManager.RTC_WAKEUP, lToTime, everyTime, closePendingIntent);
                    scheduleAlarm(am, AlarmManager.RTC_WAKEUP, lFromTime, everyTime, openPendingIntent);
                } else {
                    // When now is at or past the end, for example 12:00, the service is stopped
                    // only if now is also not past the begin. Then open is set for today's begin
                    // and close for tomorrow's end. At 22:00 the begin time has already passed, so
                    // the open alarm fires at once.
                    if (sTimeOfDayNow.compareTo(sFromTime) <= 0 && ifStopService) {
                        context.stopService(gpsIntent);
                    }

                    scheduleAlarm(am, AlarmManager.RTC_WAKEUP, lFromTime, everyTime, openPendingIntent);
                    scheduleAlarm(am, AlarmManager.RTC_WAKEUP, lToTime + everyTime, everyTime, closePendingIntent);
                }
                break;
            // This is the same-day window, for example 08:00 to 20:00; the inner switch compares
            // now with the end.
            case -1:
                switch (Integer.signum(sTimeOfDayNow.compareTo(sToTime))) {
                    // When now is after the end, for example 21:00, the service is stopped and
                    // both alarms move to tomorrow by adding INTERVAL_DAY.
                    case 1:
                        if (ifStopService) {
                            context.stopService(gpsIntent);
                        }

                        scheduleAlarm(am, AlarmManager.RTC_WAKEUP, lFromTime + everyTime, everyTime, openPendingIntent);
                        scheduleAlarm(am, AlarmManager.RTC_WAKEUP, lToTime + everyTime, everyTime, closePendingIntent);

                        break;
                    // Being exactly at the end time is handled the same as being after it.
                    case 0:
                        if (ifStopService) {
                            context.stopService(gpsIntent);
                        }

                        scheduleAlarm(am, AlarmManager.RTC_WAKEUP, lFromTime + everyTime, everyTime, openPendingIntent);
                        scheduleAlarm(am, AlarmManager.RTC_WAKEUP, lToTime + everyTime, everyTime, closePendingIntent);

                        break;
                    // When now is before the end, the service is stopped only if now is also
                    // before the begin, for example 06:00. Open is set for today's begin and close
                    // for today's end. Between 08:00 and 20:00 the begin time is already past, so
                    // the open alarm fires at once.
                    default:
                        switch (Integer.signum(sTimeOfDayNow.compareTo(sFromTime))) {
                            case -1:
                                if (ifStopService) {
                                    context.stopService(gpsIntent);
                                }
                                break;
                            default:
                                break;
                        }

                        scheduleAlarm(am, AlarmManager.RTC_WAKEUP, lFromTime, everyTime, openPendingIntent);
                        scheduleAlarm(am, AlarmManager.RTC_WAKEUP, lToTime, everyTime, closePendingIntent);

                        break;
                }

                break;
            default:
                break;
        }

        //schedule location task
        scheduleAlarm(am, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, cgPendingIntent);
    }

    // return the first intTimestampLength characters (1..19) of the timestamp string
    public static String formatTimestamp(long longTimestamp, int intTimestampLength) {
        // For example, 10 gives the date, 16 adds hh:mm and 19 adds seconds, all from
        // Timestamp.toString() in the default time zone.
        if ((intTimestampLength < 1) || (intTimestampLength > 19)) {
            return "";
        } else {
            java.sql.Timestamp ts = new java.sql.Timestamp(longTimestamp);
            return ts.toString().substring(0, intTimestampLength);
        }
    }

    public static long parseTimestampToMillis(String sTs) {
        // Accepts three forms: the 19-character "yyyy-mm-dd hh:mm:ss", the full 29-character form
        // with nanoseconds, or any six fields split by '-', ':' or spaces. In the third form,
        // single-digit fields are zero-padded, so "yyyy-m-d h:m:s" becomes "yyyy-0m-0d 0h:0m:0s".
        // Any exception, including too few fields, leaves the result at 0. Otherwise it returns
        // epoch millis in the default time zone.
        long lRv = 0;
        String sTimestamp;
        try {
            if (sTs.length() == 19) // 2012-02-12 01:01:01
            {
                sTimestamp = sTs + ".000000001";
            } else if (sTs.length() == 29) // 2012-02-12 01:01:01.000000001
            {
                sTimestamp = sTs;
            } else {
                String[] szSrc = sTs.replace('-', ' ').replace(':', ' ').split(" ");
                StringBuilder sbTs = new StringBuilder();
                sbTs.append(szSrc[0]).append("-");
                sbTs.append((szSrc[1].length() == 1) ? "0" : "").append(szSrc[1]).append("-");
                sbTs.append((szSrc[2].length() == 1) ? "0" : "").append(szSrc[2]).append(" ");
                sbTs.append((szSrc[3].length() == 1) ? "0" : "").append(szSrc[3]).append(":");
                sbTs.append((szSrc[4].length() == 1) ? "0" : "").append(szSrc[4]).append(":");
                sbTs.append((szSrc[5].length() == 1) ? "0" : "").append(szSrc[5]).append(".000000001");

                Log.d("FamilyTrackerGG", "=getLongFromTimeString:" + sbTs.toString());

                // Keeps at most 29 characters: the 19 date-time characters, the dot, and 9
                // nanosecond digits.
                if (sbTs.length() > 29) {
                    sTimestamp = sbTs.substring(0, 29);
                } else {
                    sTimestamp = sbTs.toString();
                }
            }
            lRv = Timestamp.valueOf(sTimestamp).getTime();

        } catch (Exception e) {
        }

        return lRv;
    }

    /**
     * Formats lTime to its 19-character form and passes it to formatDisplayTime.
     */
    public static String formatTimeForDisplay(String sTimeFormattedOfYesterday, long lTime) {
        return formatDisplayTime(sTimeFormattedOfYesterday, formatTimestamp(lTime, 19));
    }

    public static String formatDisplayTime(String sTimeFormattedOfYesterday, String sTimestamp) {
        String sTimeToday = new java.sql.Timestamp(System.currentTimeMillis()).toString();
        // "Yesterday" is the date 24 hours before now, taken from the first 10 characters.
        String sTimeYesterday = new java.sql.Timestamp(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS).toString();

        sTimeToday = sTimeToday.substring(0, 10);
        sTimeYesterday = sTimeYesterday.substring(0, 10);

        String sTimeFormatted;

        // The first 10 characters of sTimestamp are compared as dates. Today gives "hh:mm",
        // yesterday gives the supplied label plus "hh:mm", and any other date gives "yyyy-mm-dd
        // hh:mm". sTimestamp must have at least 16 characters, or substring throws.
        if (sTimeToday.equals(sTimestamp.substring(0, 10))) {
            sTimeFormatted = sTimestamp.substring(11, 16);
        } else if (sTimeYesterday.equals(sTimestamp.substring(0, 10))) {
            sTimeFormatted = sTimeFormattedOfYesterday + " " + sTimestamp.substring(11, 16); ///要换成【昨天】字样
        } else {
            sTimeFormatted = sTimestamp.substring(0, 16);
        }

        return sTimeFormatted;
    }

    public static String getServerBaseUrl(Context context) {
        // The host comes from the ServerHost pref, with a built-in fallback, and the result always
        // ends in '/'.
        return "http://" + TrackerUtils.getPrefString(context, "ServerHost", "app.tracker-server.example") + "/ftg/jspp/";
    }

    // Vincenty's formula on the WGS-84 ellipsoid; distance in metres
    public static float vincentyDistance(double lat1, double lon1, double lat2, double lon2) {
        // a and b are the semi-major and semi-minor axes in metres, and f is the flattening.
        final double a = 6378137;
        final double b = 6356752.3142;
        final double f = 1 / 298.257223563; // WGS-84 ellipsiod
        double L = Math.toRadians(lon2 - lon1);
        // U1 and U2 are the reduced latitudes, and L is the longitude difference in radians.
        double U1 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat1)));
        double U2 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat2)));
        double sinU1 = Math.sin(U1);
        double cosU1 = Math.cos(U1);
        double sinU2 = Math.sin(U2);
        double cosU2 = Math.cos(U2);

        double cosSqAlpha;
        double sinSigma;
        double cos2SigmaM;
        double cosSigma;
        double sigma;

        double lambda = L;
        double lambdaP = 0;
        double iterLimit = 20;

        // Iterates lambda until its relative change is below 1e-12, or for at most 20 passes,
        // after which the last values are used with no error signal. For two points on one
        // meridian, lambda stays 0 and the ratio is NaN. The comparison then fails, so the loop
        // runs all 20 passes.
        do {
            double sinLambda = Math.sin(lambda);
            double cosLambda = Math.cos(lambda);
            sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda)
                    + (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));

            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            // Coincident points give sinSigma 0, and sinAlpha is set to 0 to avoid dividing by it.
            double sinAlpha = (sinSigma == 0) ? 0.0 : cosU1 * cosU2 * sinLambda / sinSigma;

            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            // cosSqAlpha is 0 for a line along the equator, where cos2SigmaM is taken as 0.
            cos2SigmaM = (cosSqAlpha == 0.0) ? 0.0 : (cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha);

            double c = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
            lambdaP = lambda;
            lambda = L + (1 - c) * f * sinAlpha * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        } while (!(Math.abs((lambda - lambdaP) / lambda) < 1e-12) && --iterLimit > 0);

        double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
        double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double deltaSigma = (B * sinSigma)
                * (cos2SigmaM + 1.0
                / 4
                * B
                * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) - 1.0
                / 6
                * B
                * cos2SigmaM
                * (-3 + 4 * sinSigma * sinSigma)
                * (-3 + 4 * cos2SigmaM * cos2SigmaM)));

        // uSq, A, B and deltaSigma are series terms built from the final loop values. The result
        // is b*A*(sigma - deltaSigma) in metres, narrowed to float.
        return (float) (b * A * (sigma - deltaSigma));
    }

    /**
     * 将数值按X轴方向上的单元数作比例变化。
     *
     * @param valueOfDefaultCount 单个单元对应的数值
     * @param intEntriesCountX    当前处理的对象在X轴方向上的单元数。
     * @return 第一个参数处理之后的值。
     */
    public static float scaleByCount(float valueOfDefaultCount, int intEntriesCountX) {
        // This is a plain product; for example, 12.5 per unit with 4 units gives 50.
        return valueOfDefaultCount * intEntriesCountX;
    }

    public static int dpToPx(Context context, int intDp) {
        float fScale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, which plus 0.5 gives 5 px.
        return (int) (intDp * fScale + 0.5f);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) //因为显示使用了Android4.3（API 18）中引入的方法。在实际运行中，取决于安卓运行版本
    public static void setIndicatorBounds(Activity activity, ExpandableListView expandableListView, int right_dp, int left_dp) {
        // Both bounds are measured in from the right screen edge: the left bound is width minus
        // right_dp in px, and the right bound is width minus left_dp. The indicator is therefore
        // right_dp minus left_dp wide. Before API 18 these are set as absolute bounds; from API 18
        // they are start/end bounds that follow layout direction.
        int width = getScreenWidth(activity);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expandableListView.setIndicatorBounds(
                    (width - dpToPx(activity, right_dp)), (width - dpToPx(activity, left_dp)));
        } else {
            expandableListView.setIndicatorBoundsRelative(
                    (width - dpToPx(activity, right_dp)), (width - dpToPx(activity, left_dp)));
        }
    }

    public static String sanitizeString(String s) {

        // Trims first, then turns both kinds of quote into '`', line breaks into spaces and '#'
        // into '@'. For example, "  it's #1\n" becomes "it`s @1". A null s throws
        // NullPointerException.
        return s.trim().replace('\'', '`').replace('\"', '`').replace('\n', ' ').replace('\r', ' ').replace('#', '@');
    }

    public static final byte[] buildRegisterPacket(Context context) {
        int jindex = 0;
        // The packet is 15 bytes: three header bytes, three bytes left at 0, a length byte holding
        // 15, then the 8-byte device id at 7-14. fillDeviceIdBytes writes that id at its fixed
        // offset 7, so the part before it must stay 7 bytes long.
        int jlength = 1 + 1 + 1 + 3 + 1 + 8;

        byte[] packet = new byte[jlength];

        packet[jindex++] = 0x37; //ASCII码=55
        packet[jindex++] = 0x69; //ASCII码=105
        packet[jindex++] = '@'; //ASCII码=64

        jindex += 3; //为空，以符合格式要求。
        packet[jindex++] = (byte) jlength; //包长度

        fillDeviceIdBytes(context, packet);
        return packet;
    }

    /**
     * Uses the same 15-byte layout as buildRegisterPacket; only the third byte differs.
     */
    public static final byte[] buildQueryPacket(Context context) {
        int jindex = 0;
        int jlength = 1 + 1 + 1 + 3 + 1 + 8;

        byte[] packet = new byte[jlength];

        packet[jindex++] = 0x37; //ASCII码=55
        packet[jindex++] = 0x69; //ASCII码=105
        packet[jindex++] = 'L'; //ASCII码=76

        jindex += 3; //为空，以符合格式要求。
        packet[jindex++] = (byte) jlength; //包长度

        fillDeviceIdBytes(context, packet);
        return packet;
    }
}
