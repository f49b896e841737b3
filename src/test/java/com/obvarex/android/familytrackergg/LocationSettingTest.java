/*
 * Checks the tracking window set on the settings screen reached from the map. Both pickers start
 * at the expected hour, picked times are saved zero-padded as hh:mm, and alarms with request codes
 * 3 and 4 are set for today at those times. Local time is fixed at 12:00 by shifting the default
 * zone, which is restored after each test.
 */
package com.obvarex.android.familytrackergg;

import static com.obvarex.android.familytrackergg.LocalClock.alarmAt;
import static com.obvarex.android.familytrackergg.LocalClock.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.util.TimeZone;

/** The tracking window, from the map screen's settings panel. */
public class LocationSettingTest extends AppTestBase {
    /**
     * A field initializer runs for every test instance before the activity is built, so the app
     * already reads 12:00 local time.
     */
    private final TimeZone savedZone = LocalClock.setNow(12, 0);

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** Opens the picker of a button, checks where it starts, picks hour:minute. */
    private static void pick(Button button, int startHour, int hour, int minute) {
        // Opens the button's picker, checks its starting hour, sets the time and confirms, then
        // idles so the button label updates.
        button.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(startHour, ((ShadowTimePickerDialog) shadowOf(dialog)).getHourOfDay());
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackingWindowIsSavedZeroPaddedAndAlarmsRescheduled() throws Exception {
        // An empty end time cannot be parsed, so its picker starts at 0; the begin picker starts
        // at 8.
        TrackerUtils.putPrefString(app, "GPSEndTime", "");     // unreadable: the picker starts at 0:00
        MainActivity2 map = Robolectric.buildActivity(MainActivity2.class).setup().get();
        map.findViewById(R.id.tvLocationSetting).performClick();
        Intent started = shadowOf(map).getNextStartedActivity();
        LocationSettingActivity screen = Robolectric.buildActivity(LocationSettingActivity.class, started).setup().get();

        Button begin = screen.findViewById(R.id.btnBeginTime);
        pick(begin, 8, 9, 5);
        pick((Button) screen.findViewById(R.id.btnEndTime), 0, 21, 30);
        // A picked 9:05 is shown with a leading zero.
        assertTrue(begin.getText().toString().endsWith(" 09:05"));

        screen.findViewById(R.id.btnSaveLocationSetting).performClick();
        assertEquals("09:05", TrackerUtils.getPrefString(app, "GPSBeginTime", null));
        assertEquals("21:30", TrackerUtils.getPrefString(app, "GPSEndTime", null));
        // The open alarm is set for today's 9:05, although local time is already 12:00.
        assertEquals(Long.valueOf(today(9, 5)), alarmAt(app, 3));
        assertEquals(Long.valueOf(today(21, 30)), alarmAt(app, 4));
        assertTrue(screen.isFinishing());
    }
}
