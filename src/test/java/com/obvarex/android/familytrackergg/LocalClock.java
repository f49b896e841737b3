package com.obvarex.android.familytrackergg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The time of day for the tracking window: the app reads local time (Timestamp.toString), so a
 * default time zone without daylight saving is chosen in which now reads the wanted hh:mm.
 * Also reads back the alarms scheduleGpsAlarms sets, by their request codes (3 open, 4 close, 5 CG).
 */
final class LocalClock {
    private LocalClock() {
    }

    /** Sets the default zone so that now is hour:minute (and the current seconds); returns the old zone. */
    static TimeZone setNow(int hour, int minute) {
        TimeZone saved = TimeZone.getDefault();
        // Minutes past UTC midnight, 0 to 1439.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        long offset = Math.floorMod(hour * 60 + minute - utcMinute, 1440);
        // Keeps the offset between -11:59 and +12:00. Example: wanting 14:00 at 01:00 UTC gives
        // 780, which becomes -660, so GMT-11:00.
        if (offset > 720) {
            offset -= 1440;
        }
        // A custom "GMT+hh:mm" zone has no daylight saving. Locale.US keeps the digits ASCII, so
        // the id parses.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        return saved;
    }

    /** Today at hour:minute:00.000, local time; hour may pass 24 for tomorrow. */
    static long today(int hour, int minute) {
        // Uses the default zone, so it agrees with a zone set by setNow.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Minutes are added, not set, so hours past 24 roll into the next day: today(25, 0) is
        // 01:00 tomorrow.
        return c.getTimeInMillis() + (hour * 60L + minute) * 60000L;
    }

    /** Trigger time of the scheduled alarm with that request code, or null when there is none. */
    static Long alarmAt(Context context, int requestCode) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Long at = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            if (shadowOf(operation).getRequestCode() == requestCode) {
                // Request codes must be unique, or the answer would depend on which alarm came
                // last.
                if (at != null) {
                    throw new AssertionError("two alarms with request code " + requestCode);
                }
                at = alarm.triggerAtTime;
            }
        }
        return at;
    }
}
