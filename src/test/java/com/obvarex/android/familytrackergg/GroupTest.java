/*
 * Tests GroupActivity's create page (tab 0), join page (tab 1), list page (tab 2) and scenario
 * hint against the test server. Another device is simulated by post, which sends JSON built by
 * group straight to the server's pages over HTTP. The static helpers page, group, post, idle,
 * fill, snackbar and snackbarOrNull are shared with GroupMenusTest. Each action clicks btnConfirm.
 * The test then idles or polls with idleUntil until a snackbar text or the static
 * MyApplication.groups shows the answer.
 */
package com.obvarex.android.familytrackergg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.familytrackergg.group.CreateGroupFragment;
import com.obvarex.android.familytrackergg.group.GroupActivity;
import com.obvarex.android.familytrackergg.group.GroupListFragment;
import com.obvarex.android.familytrackergg.group.JoinGroupFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** GroupActivity's create and join pages, and the scenario hint. */
public class GroupTest extends AppTestBase {
    /**
     * Id of another device, the owner of groups the tests post.
     */
    static final String OTHER_AID = "0A1B2C3D4E5F6071";
    GroupActivity activity;

    @Before
    public void openGroupScreen() {
        // Clears the static group cache so each test starts without groups.
        MyApplication.groups = null;
        activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
    }

    @Test
    public void createGroupsShowsAnswerAndRefreshesList() throws Exception {
        // The main screen shows a dialog on start. Its positive button starts GroupActivity for a
        // result, and that intent builds the group screen.
        ActivityController<MainActivity2> mainController = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 main = mainController.get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ActivityController<GroupActivity> groupScreen = Robolectric.buildActivity(GroupActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        activity = groupScreen.get();
        View page = page(activity, CreateGroupFragment.class, 0);
        // An empty group name, with the number and my name filled, is refused with
        // cannot_be_empty.
        fill(page, R.id.etGroupName, "");
        fill(page, R.id.etGroupNo, "135790");
        fill(page, R.id.etMyName, "Mum");
        page.findViewById(R.id.btnConfirm).performClick();
        assertEquals(activity.getString(R.string.cannot_be_empty), snackbar(activity));

        // create also sets password "4321" and waits until the cached group count grows by one.
        create(page, "Family", "135790");
        // Fetching the join page creates its fragment, so all three pages exist when recreate
        // restores them from saved state.
        page(activity, JoinGroupFragment.class, 1); // all three pages are up
        activity = groupScreen.recreate().get(); // a rotation: the pages come back from the saved state
        // page scans every fragment, so the restored create page is found even while tab 1 is
        // selected.
        page = page(activity, CreateGroupFragment.class, 1);
        create(page, "Friends", "246802");
        // The second server group, at index 1, has my aid and "Mum". create does not refill
        // etMyName, so the first fill is kept.
        assertEquals(2, servers.getGroups().size());
        assertEquals("Mum", servers.getGroups().getJSONObject(1).getJSONArray("lmb").getJSONObject(0).getString("mnm"));
        assertEquals(MY_AID, servers.getGroups().getJSONObject(1).getString("aid"));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        List<String> texts = texts(activity.findViewById(R.id.elvList));
        assertTrue(texts.toString(), texts.contains("Family") && texts.contains("Friends"));

        // Back on the map screen the new group shows with its member.
        mainController.pause().stop().restart().start().resume();
        ViewGroup members = main.findViewById(R.id.llMembers);
        idleUntil(() -> members.getChildCount() == 1);
        assertTrue(texts(members).toString(), texts(members).contains("Mum"));
    }

    @Test
    public void joinGroupOfAnotherDeviceShowsEachAnswer() throws Exception {
        // Gran's group exists only on the server, so the list page's first load answers "No
        // groups.".
        post(app, "uploadGroupCreating.jsp", group("Grandma", "555666", "9876", OTHER_AID, "Gran"));
        View list = page(activity, GroupListFragment.class, 2);
        // Waiting for that answer first keeps it from being taken for a join answer.
        idleUntil(() -> "No groups.".equals(snackbarOrNull(activity)));
        View page = page(activity, JoinGroupFragment.class, 1);
        fill(page, R.id.etGroupNo, "555666");
        // Password "1111" does not match "9876", so the answer is join_no_group.
        fill(page, R.id.etGroupPassword, "1111");
        fill(page, R.id.etMyName, "Tom");
        page.findViewById(R.id.btnConfirm).performClick();
        idleUntil(() -> activity.getString(R.string.join_no_group).equals(snackbarOrNull(activity)));

        fill(page, R.id.etGroupPassword, "9876");
        page.findViewById(R.id.btnConfirm).performClick();
        // A successful join refreshes MyApplication.groups, and Tom becomes member index 1 on the
        // server.
        idleUntil(() -> MyApplication.groups != null);
        assertEquals(activity.getString(R.string.join_group_success), snackbar(activity));
        assertEquals("Tom", servers.getGroups().getJSONObject(0).getJSONArray("lmb").getJSONObject(1).getString("mnm"));
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("Grandma") && shown.contains("Gran") && shown.contains("Tom"));

        // Joining again with the same data answers join_group_joined and adds no third member.
        fill(page, R.id.etGroupNo, "555666");
        fill(page, R.id.etGroupPassword, "9876");
        page.findViewById(R.id.btnConfirm).performClick();
        idleUntil(() -> activity.getString(R.string.join_group_joined).equals(snackbarOrNull(activity)));
        assertEquals(2, servers.getGroups().getJSONObject(0).getJSONArray("lmb").size());
    }

    @Test
    public void scenarioHintShows() {
        page(activity, CreateGroupFragment.class, 0).findViewById(R.id.tvCreateGroupHint).performClick();
        // The hint link starts ScenarioHintActivity; built from that intent, it shows
        // scenario_hint.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScenarioHintActivity.class.getName(), started.getComponent().getClassName());
        Activity hint = Robolectric.buildActivity(ScenarioHintActivity.class, started).setup().get();
        TextView text = hint.findViewById(R.id.tvScenarioHint);
        assertEquals(hint.getString(R.string.scenario_hint), text.getText().toString());
    }

    /** Each refusal of the create page, field by field; nothing reaches the server. */
    @Test
    public void createPageRefusesBadInput() {
        View page = page(activity, CreateGroupFragment.class, 0);
        // Each row holds one value per field, in the order passed to refusals, then the string
        // resource name of the expected snackbar. A five-digit number gets error_mobileno, a
        // three-digit password atleast_4_numbers, blank text cannot_be_empty, and any "<:>"
        // must_no_delimeter.
        String[][] cases = {
                {"12345", "1234", "Family", "Mum", "error_mobileno"},
                {"123<:>45", "1234", "Family", "Mum", "must_no_delimeter"},
                {"123456", "123", "Family", "Mum", "atleast_4_numbers"},
                {"123456", "12<:>34", "Family", "Mum", "must_no_delimeter"},
                {"123456", "1234", " ", "Mum", "cannot_be_empty"},
                {"123456", "1234", "Fam<:>ily", "Mum", "must_no_delimeter"},
                {"123456", "1234", "Family", "", "cannot_be_empty"},
                {"123456", "1234", "Family", "M<:>um", "must_no_delimeter"}};
        refusals(page, cases, R.id.etGroupNo, R.id.etGroupPassword, R.id.etGroupName, R.id.etMyName);
        assertEquals(0, servers.getGroups().size());
    }

    /** Each refusal of the join page, field by field; nothing reaches the server. */
    @Test
    public void joinPageRefusesBadInput() throws Exception {
        post(app, "uploadGroupCreating.jsp", group("Grandma", "555666", "9876", OTHER_AID, "Gran"));
        View page = page(activity, JoinGroupFragment.class, 1);
        // The list page's answer is awaited before the cases, so it cannot be read as a refusal's
        // snackbar.
        idleUntil(() -> "No groups.".equals(snackbarOrNull(activity))); // the list page's answer comes first
        String[][] cases = {
                {"", "9876", "Tom", "cannot_be_empty"},
                {"555<:>666", "9876", "Tom", "must_no_delimeter"},
                {"555666", "", "Tom", "cannot_be_empty"},
                {"555666", "98<:>76", "Tom", "must_no_delimeter"},
                {"555666", "9876", " ", "cannot_be_empty"},
                {"555666", "9876", "T<:>om", "must_no_delimeter"}};
        refusals(page, cases, R.id.etGroupNo, R.id.etGroupPassword, R.id.etMyName);
        // Gran's group still holds only Gran after all the refusals.
        assertEquals(1, servers.getGroups().getJSONObject(0).getJSONArray("lmb").size());
    }

    /** A number another device took gets "taken"; a page that is not there or a server that cannot be reached gets the network error. */
    @Test
    public void createPageShowsTakenNumberAndNetworkError() throws Exception {
        post(app, "uploadGroupCreating.jsp", group("Grandma", "555666", "9876", OTHER_AID, "Gran"));
        View page = page(activity, CreateGroupFragment.class, 0);
        fill(page, R.id.etGroupName, "Family");
        fill(page, R.id.etGroupNo, "555666");
        fill(page, R.id.etMyName, "Mum");
        // Points the app at the live port but a path with no pages, so the request fails with
        // network_error.
        TrackerUtils.putPrefString(app, "ServerHost", "127.0.0.1:" + servers.getHttpPort() + "/none");
        new ServerApi(app); // a client reads the server address when it is made
        page.findViewById(R.id.btnConfirm).performClick();
        idleUntil(() -> activity.getString(R.string.network_error).equals(snackbarOrNull(activity)));

        // pointAppAt restores the real address, and a new ServerApi reads it. The taken number
        // then answers build_group_existed, and the name field keeps its text.
        servers.pointAppAt(app);
        new ServerApi(app);
        page.findViewById(R.id.btnConfirm).performClick();
        idleUntil(() -> activity.getString(R.string.build_group_existed).equals(snackbarOrNull(activity)));
        assertEquals(1, servers.getGroups().size());
        assertEquals("Family", ((TextView) page.findViewById(R.id.etGroupName)).getText().toString());

        // With the server stopped, a fresh number also ends in network_error.
        servers.stop();
        fill(page, R.id.etGroupNo, "777888");
        page.findViewById(R.id.btnConfirm).performClick();
        idleUntil(() -> activity.getString(R.string.network_error).equals(snackbarOrNull(activity)));
    }

    /** Each case fills the fields in turn, confirms and gets the snackbar its last entry names. */
    private void refusals(View page, String[][] cases, int... fields) {
        // Each case overwrites every field, so no value carries over between cases. With four
        // fields the resource name is c[4]. For example, {"123456", "123", "Family", "Mum",
        // "atleast_4_numbers"} is resolved by getIdentifier to R.string.atleast_4_numbers. The
        // case, joined with "|", is the assertion message.
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                fill(page, fields[i], c[i]);
            }
            page.findViewById(R.id.btnConfirm).performClick();
            int res = activity.getResources().getIdentifier(c[fields.length], "string", activity.getPackageName());
            assertEquals(String.join("|", c), activity.getString(res), snackbar(activity));
        }
    }

    private void create(View page, String name, String number) throws Exception {
        // before is the server's count, but the wait compares it with the cached list, so the two
        // must match before the call. For the first group, before is 0 and the wait ends at one
        // cached group.
        int before = servers.getGroups().size();
        fill(page, R.id.etGroupName, name);
        fill(page, R.id.etGroupNo, number);
        fill(page, R.id.etGroupPassword, "4321");
        page.findViewById(R.id.btnConfirm).performClick();
        idleUntil(() -> MyApplication.groups != null && MyApplication.groups.size() == before + 1);
        assertEquals(activity.getString(R.string.build_group_success), snackbar(activity));
        // After a success the name field is cleared; a refusal keeps it.
        assertEquals("", ((TextView) page.findViewById(R.id.etGroupName)).getText().toString());
    }

    /**
     * Selects the tab and idles so its fragment is created, then returns the view of the first
     * fragment of the type, or fails.
     */
    static View page(GroupActivity activity, Class<?> type, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type);
    }

    /**
     * Builds the JSON the server pages take: gnm, gno, pwd, owner aid, and lmb holding one member
     * with an empty phone. Join posts reuse it with an empty name and the joiner as aid.
     */
    static JSONObject group(String name, String number, String password, String owner, String ownerName) {
        JSONObject member = new JSONObject();
        member.put("aid", owner);
        member.put("mnm", ownerName);
        member.put("phn", "");
        JSONObject group = new JSONObject();
        group.put("gnm", name);
        group.put("gno", number);
        group.put("pwd", password);
        group.put("aid", owner);
        group.put("lmb", new com.alibaba.fastjson.JSONArray(java.util.Collections.singletonList(member)));
        return group;
    }

    /** What another device's app sends to a group page: the JSON body, or a GET when there is none. */
    static JSONObject post(android.content.Context app, String page, JSONObject body) throws Exception {
        // The base URL comes from the app's preferences, so it follows pointAppAt and ServerHost
        // changes. A body turns the request into a POST via setDoOutput; the reply is parsed as
        // JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(TrackerUtils.getServerBaseUrl(app) + page).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return com.alibaba.fastjson.JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void fill(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** The text of the snackbar shown last in the activity, or null. */
    static String snackbarOrNull(Activity activity) {
        List<String> texts = snackbarTexts(activity);
        // The last element is the snackbar shown most recently.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /** The text of the snackbar shown last in the activity. */
    static String snackbar(Activity activity) {
        String text = snackbarOrNull(activity);
        assertTrue("no snackbar", text != null);
        return text;
    }
}
