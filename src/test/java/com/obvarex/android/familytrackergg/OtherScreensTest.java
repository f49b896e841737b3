/*
 * Tests the screens reached from the map screen's settings panel: help, feedback, other apps and
 * the no-ads purchase. Most tests go through openFromSettings, which starts MainActivity2 with no
 * group and waits for its create-a-group dialog, keeping it in mainDialog. It then taps a settings
 * item, checks which activity the tap asked for and builds that activity from the same intent.
 * Later dialogs are recognised by differing from mainDialog. What the server received is read back
 * from the servers object, and BillingClient's paid flag is static, so unpay() clears it after
 * every test.
 */
package com.obvarex.android.familytrackergg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obvarex.android.billing.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Help, feedback, other apps and the no-ads purchase, each opened from the map screen's settings panel. */
public class OtherScreensTest extends AppTestBase {

    /**
     * The map screen's own dialog; waits compare against it, so they end only when the screen
     * under test shows a new one.
     */
    private AlertDialog mainDialog;

    @After
    public void unpay() {
        // Static flag; without this reset a paid state would carry into the next test.
        BillingClient.setPaid(false);
    }

    /** Opens the settings panel of a freshly started map screen, taps the item and starts what it asked for. */
    private <T extends Activity> T openFromSettings(int itemId, Class<T> expected) throws InterruptedException {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // no group yet: "create a group first"
        // Kept so later waits can tell a new dialog from this one.
        mainDialog = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.ivSetting).performClick();
        View item = main.findViewById(itemId);
        // The item must be shown; tvNoAds is hidden during the trial, as
        // inTheTrialNoBannerAndNoPurchaseItem checks.
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        // Robolectric only records the started intent; the activity is then built from it, so its
        // extras arrive as sent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---------- help ----------

    @Test
    public void helpShowsTopicsAndTheirTexts() throws Exception {
        HelpActivity help = openFromSettings(R.id.tvHelp, HelpActivity.class);
        ExpandableListView list = help.findViewById(R.id.elvHelp);
        // Seven topics, and row 0 shows the first heading.
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        assertEquals(help.getString(R.string.hh1), text(list.getChildAt(0), R.id.helphead));

        // Position 2 is the third topic; clicking it expands that group.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2)); // "Keeping locations up to date"
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isGroupExpanded(2));
        // The third topic holds 13 texts.
        assertEquals(13, list.getExpandableListAdapter().getChildrenCount(2));
        List<String> rows = new ArrayList<>();
        // Only rows currently laid out are collected, headings and texts together in display
        // order.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        // The row just before the first text of topic 3 must be topic 3's heading, so each text
        // sits under its own heading.
        assertEquals(help.getString(R.string.hh3), rows.get(rows.indexOf(help.getString(R.string.ht31)) - 1));
        assertTrue(rows.contains(help.getString(R.string.ht32)));
        // the trial is over on a new install: the banner shows
        assertEquals(View.VISIBLE, help.findViewById(R.id.ad).getVisibility());
    }

    @Test
    public void inTheTrialNoBannerAndNoPurchaseItem() throws Exception {
        // An install time of now keeps the trial running, which hides both the banner and the
        // purchase item.
        TrackerUtils.putPrefLong(app, "FIRST_INSTALL_TIME", System.currentTimeMillis());
        HelpActivity help = openFromSettings(R.id.tvHelp, HelpActivity.class);
        assertEquals(View.GONE, help.findViewById(R.id.ad).getVisibility());
        // A second map screen built after the preference is set, to check the purchase item.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.tvNoAds).getVisibility());
    }

    // ---------- feedback ----------

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void feedbackIsSentAndAnswered() throws Exception {
        FeedbackActivity feedback = openFromSettings(R.id.tvFeedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.etName)).setText("Anna");
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("Works fine, thanks");
        feedback.findViewById(R.id.btnSend).performClick();
        // Done once the latest dialog is no longer the map screen's.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != mainDialog);

        assertEquals(feedback.getString(R.string.feedbackSuccess), dialogMessage());
        // The server keeps each feedback as a map of form fields: fb for the text, nm for the
        // name, im for the app id.
        assertEquals(1, servers.getFeedback().size());
        Map<String, String> sent = servers.getFeedback().get(0);
        assertEquals("Works fine, thanks", sent.get("fb"));
        assertEquals("Anna", sent.get("nm"));
        assertEquals(MY_AID, sent.get("im"));
        // Confirming the success dialog finishes the feedback screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackRefusesEmptyTextAndReportsAFailedAnswer() throws Exception {
        FeedbackActivity feedback = openFromSettings(R.id.tvFeedback, FeedbackActivity.class);
        EditText text = feedback.findViewById(R.id.etFeedback);
        View send = feedback.findViewById(R.id.btnSend);
        // Only spaces and a newline: refused as empty with a toast and no request, so the button
        // stays enabled.
        text.setText("  \n ");
        send.performClick();
        assertEquals(feedback.getString(R.string.emptyFeedback), ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());

        // a page that answers without {"total":1}
        TrackerUtils.putPrefString(app, "FeedbackUrl", "http://127.0.0.1:" + servers.getHttpPort() + "/ftg/jspp/downloadRoute.jsp");
        text.setText("Second try");
        send.performClick();
        // While a request is running, the send button is disabled.
        assertFalse(send.isEnabled());
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != mainDialog);
        // Any answer without the expected total counts as a failure.
        assertEquals(feedback.getString(R.string.feedbackFail), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the failure is acknowledged, the button is enabled again, the text is cleared and
        // the server has kept nothing.
        assertTrue(send.isEnabled());
        assertEquals("", text.getText().toString());
        assertTrue(servers.getFeedback().isEmpty());

        // a page that is not there (404), then a server that is not there: each shown as a failure
        int closedPort;
        // Port 0 asks the system for a free port; closing the socket leaves nothing listening
        // there, so connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        for (String url : new String[]{"http://127.0.0.1:" + servers.getHttpPort() + "/ftg/jspp/none.jsp",
                "http://127.0.0.1:" + closedPort + "/z3/jsp2/androidFeedback.jsp"}) {
            TrackerUtils.putPrefString(app, "FeedbackUrl", url);
            // Captured each round, because the previous round's failure dialog is still the latest
            // when the next round starts.
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            text.setText("Third try");
            send.performClick();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
            assertEquals(feedback.getString(R.string.feedbackFail), dialogMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(send.isEnabled());
        }
    }

    /** A reply that comes after the user has left the feedback screen shows nothing. */
    @Test
    public void feedbackReplyAfterLeavingIsDropped() throws Exception {
        // Built on its own, without the map screen, so no dialog exists before the reply.
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.etFeedback)).setText("Bye");
        controller.get().findViewById(R.id.btnSend).performClick();
        // The screen is destroyed while its request is still under way.
        controller.pause().stop().destroy();
        // A log line starting with "Succeed" under that tag marks the reply's arrival; the looper
        // then runs any callback it posted.
        idleUntil(() -> ShadowLog.getLogsForTag("libZihuaCommonsv7").stream().anyMatch(l -> l.msg.startsWith("Succeed")));
        shadowOf(Looper.getMainLooper()).idle();
        // The feedback reached the server, yet no dialog was shown.
        assertEquals(1, servers.getFeedback().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---------- other apps ----------

    private static final int[] CARDS = {R.id.incFamilyTracker, R.id.incGpsTracker, R.id.incMyTrack,
            R.id.incDrivingRecorder, R.id.incPasswordSafer, R.id.incWqb};

    /**
     * Counts how many of the six app cards are visible.
     */
    private static int visibleCards(Activity screen) {
        int n = 0;
        for (int id : CARDS) {
            if (screen.findViewById(id).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    @Test
    public void otherAppsCardsToggleAndDownload() throws Exception {
        AllAppsActivity apps = openFromSettings(R.id.tvDownload, AllAppsActivity.class);
        // Outside the zh-rCN locale five cards show, and the driving recorder card is the hidden
        // one.
        assertEquals(5, visibleCards(apps));
        assertEquals(View.GONE, apps.findViewById(R.id.incDrivingRecorder).getVisibility());

        View card = apps.findViewById(R.id.incGpsTracker);
        assertEquals(apps.getString(R.string.gpsTracker), text(card, R.id.tvAppName));
        View details = card.findViewById(R.id.llMain);
        assertEquals(View.GONE, details.getVisibility());
        // A tap on the card toggles its detail part open and closed.
        card.performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(apps.getString(R.string.gpsTracker_intro0), text(card, R.id.tvIntro0));
        card.performClick();
        assertEquals(View.GONE, details.getVisibility());

        // Download opens a view intent for that app's store page, and each card links its own app.
        card.findViewById(R.id.tvDownload).performClick();
        Intent link = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.obvarex.android.gpsTracker", link.getDataString());
        apps.findViewById(R.id.incWqb).findViewById(R.id.tvDownload).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.obvarex.android.wqb",
                shadowOf(apps).getNextStartedActivity().getDataString());
    }

    /**
     * With the zh-rCN qualifiers all six cards show, and the driving recorder link is a direct
     * file link rather than a store page.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void otherAppsInChinaShowAllSixWithDirectLinks() throws Exception {
        AllAppsActivity apps = openFromSettings(R.id.tvDownload, AllAppsActivity.class);
        assertEquals(6, visibleCards(apps));
        apps.findViewById(R.id.incDrivingRecorder).findViewById(R.id.tvDownload).performClick();
        assertEquals("https://www.vendor.example/downloads/DrivingRecorder.apk",
                shadowOf(apps).getNextStartedActivity().getDataString());
    }

    // ---------- no-ads purchase ----------

    @Test
    public void purchaseUnpaidIsSaidSo() throws Exception {
        // The paid flag is false here, as unpay() leaves it after each test.
        PayActivity pay = openFromSettings(R.id.tvNoAds, PayActivity.class);
        pay.findViewById(R.id.btnPay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pay.getString(R.string.payment_not_completed), text(pay.getWindow().getDecorView(), R.id.tvPayResult));
        // No payment time is stored, and the trial stays expired.
        assertEquals(0L, TrackerUtils.getPrefLong(app, "PREFS_TIME_PAYMENT_PERIODIC_1", 0L));
        assertTrue(TrackerUtils.isTrialExpired(app));
    }

    @Test
    public void purchasePaidIsStoredReportedAndEndsTheBanner() throws Exception {
        PayActivity pay = openFromSettings(R.id.tvNoAds, PayActivity.class);
        // Set after the screen opens but before the tap.
        BillingClient.setPaid(true);
        pay.findViewById(R.id.btnPay).performClick();
        // The payment report reaches the server later, hence the wait.
        idleUntil(() -> !servers.getPayments().isEmpty());
        assertEquals(pay.getString(R.string.payment_done), text(pay.getWindow().getDecorView(), R.id.tvPayResult));
        // A payment time above zero is stored; the server receives the app id as ai and the
        // product as sku.
        assertTrue(TrackerUtils.getPrefLong(app, "PREFS_TIME_PAYMENT_PERIODIC_1", 0L) > 0);
        Map<String, String> payment = servers.getPayments().get(0);
        assertEquals(MY_AID, payment.get("ai"));
        assertEquals("no_ads", payment.get("sku"));

        // A help screen built after the payment hides the banner although the trial is over.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(View.GONE, help.findViewById(R.id.ad).getVisibility());
    }
}
