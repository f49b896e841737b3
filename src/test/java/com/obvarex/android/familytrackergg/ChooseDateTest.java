/*
 * Drives ChooseDateActivity through its own controls and checks the extras it returns for each way
 * of choosing a day, and that picks survive a cancelled screen. Each check launches a fresh screen
 * with start, and result asserts it finished with code 2 before handing back the intent. Dates and
 * times go in through pickDate and pickTime shared with ReplayCallNavigateTest.
 */
package com.obvarex.android.familytrackergg;

import static com.obvarex.android.familytrackergg.ReplayCallNavigateTest.pickDate;
import static com.obvarex.android.familytrackergg.ReplayCallNavigateTest.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChooseDateTest extends AppTestBase {
    /**
     * Every extra key is this prefix plus a name such as routeDate.
     */
    private static final String EXTRA = "com.obvarex.android.familytrackergg.intentExtraName_";

    /** Today, yesterday, or a picked date with times and duration come back as the result (code 2). */
    @Test
    public void todayYesterdayOrADateAndTimesComeBack() {
        ChooseDateActivity choose = start();
        choose.findViewById(R.id.tvToday).performClick();
        Intent result = result(choose);
        // Compared with today's date through formatTimestamp style 10 rather than a fixed string.
        assertEquals(TrackerUtils.formatTimestamp(System.currentTimeMillis(), 10), result.getStringExtra(EXTRA + "routeDate"));
        assertTrue(result.getBooleanExtra(EXTRA + "replayTodayYesterday", false));

        choose = start();
        choose.findViewById(R.id.tvYesterday).performClick();
        result = result(choose);
        // Yesterday is taken as exactly 86,400,000 ms, 24 hours, before now.
        assertEquals(TrackerUtils.formatTimestamp(System.currentTimeMillis() - 86400000L, 10), result.getStringExtra(EXTRA + "routeDate"));
        assertTrue(result.getBooleanExtra(EXTRA + "replayTodayYesterday", false));

        choose = start();
        // The manual inputs stay hidden until the input-date row is clicked.
        assertEquals(View.GONE, choose.findViewById(R.id.llInput).getVisibility());
        choose.findViewById(R.id.tvInputDate).performClick();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.llInput).getVisibility());
        pickDate(choose, "2024-02-29");
        pickTime(choose, R.id.etReplayStart, 7, 5);
        pickTime(choose, R.id.etReplayEnd, 21, 30);
        ((EditText) choose.findViewById(R.id.etReplayDuration)).setText("15");
        choose.findViewById(R.id.btnConfirm).performClick();
        result = result(choose);
        assertEquals("2024-02-29", result.getStringExtra(EXTRA + "routeDate"));
        // A picked 7:05 comes back as "07:05:00.000000000": two-digit hours and minutes, zero
        // seconds and nine fraction digits.
        assertEquals("07:05:00.000000000", result.getStringExtra(EXTRA + "replayStart"));
        assertEquals("21:30:00.000000000", result.getStringExtra(EXTRA + "replayEnd"));
        // With true as the default, this passes only if the extra is present and false.
        assertFalse(result.getBooleanExtra(EXTRA + "replayTodayYesterday", true));
        assertEquals(15, result.getIntExtra(EXTRA + "replayDuration", 0));
    }

    /** Picks are kept in prefs at once, so a cancelled screen's picks come back next time; an empty duration is 0. */
    @Test
    public void picksOutliveCancelAndEmptyDurationIsZero() {
        ChooseDateActivity choose = start();
        choose.findViewById(R.id.tvInputDate).performClick();
        pickDate(choose, "2023-12-31");
        pickTime(choose, R.id.etReplayEnd, 9, 45);
        // Cancel finishes with code 0, which is RESULT_CANCELED.
        choose.findViewById(R.id.btnCancel).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(0, shadowOf(choose).getResultCode());

        choose = start();
        // The date and end time picked before cancel reappear from prefs, shown as "09:45" though
        // returned with seconds and fraction.
        assertEquals("2023-12-31", ((EditText) choose.findViewById(R.id.etReplayDate)).getText().toString());
        assertEquals("09:45", ((EditText) choose.findViewById(R.id.etReplayEnd)).getText().toString());
        choose.findViewById(R.id.tvInputDate).performClick();
        ((EditText) choose.findViewById(R.id.etReplayDuration)).setText("");
        choose.findViewById(R.id.btnConfirm).performClick();
        assertEquals("09:45:00.000000000", result(choose).getStringExtra(EXTRA + "replayEnd"));
        // The -5 defaults show that 0 is really stored in both the extra and the pref, not a
        // fallback.
        assertEquals(0, result(choose).getIntExtra(EXTRA + "replayDuration", -5));
        assertEquals(0, TrackerUtils.getPrefInt(app, "PREFS_REPLAY_DURATION", -5));
    }

    private ChooseDateActivity start() {
        return Robolectric.buildActivity(ChooseDateActivity.class, new Intent(app, ChooseDateActivity.class)).setup().get();
    }

    private static Intent result(ChooseDateActivity choose) {
        assertTrue(choose.isFinishing());
        // Code 2 marks a confirmed choice here; cancel gives 0.
        assertEquals(2, shadowOf(choose).getResultCode());
        return shadowOf(choose).getResultIntent();
    }
}
