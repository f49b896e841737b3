/*
 * Drives the group list tab of GroupActivity against the test server. Setup posts two groups, one
 * owned by this device and one it joined, then opens the list page and waits until both show. Each
 * test long-presses a row, takes the intent the list page started for a result, builds the menu
 * activity from that intent, clicks its controls, and hands the menu's result back to the list
 * page with answer, as the system would. The activity and list fields are shared by every helper.
 * A member row exists only after expand has opened its group, so expand must come before memberRow
 * or longPressMember.
 */
package com.obvarex.android.familytrackergg;

import static com.obvarex.android.familytrackergg.GroupTest.fill;
import static com.obvarex.android.familytrackergg.GroupTest.group;
import static com.obvarex.android.familytrackergg.GroupTest.idle;
import static com.obvarex.android.familytrackergg.GroupTest.post;
import static com.obvarex.android.familytrackergg.GroupTest.snackbar;
import static com.obvarex.android.familytrackergg.GroupTest.snackbarOrNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.familytrackergg.group.GroupActivity;
import com.obvarex.android.familytrackergg.group.GroupListFragment;
import com.obvarex.android.familytrackergg.group.LongPressGroupActivity;
import com.obvarex.android.familytrackergg.group.LongPressMemberActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The group list page (GroupActivity tab 3) and its long-press menus. */
@Config(qualifiers = "h1200dp")
public class GroupMenusTest extends AppTestBase {
    /**
     * Device ids of the two other members, used as aid in posted group JSON and as the key for the
     * local phone lookup.
     */
    static final String DAD = "0A1B2C3D4E5F6071";
    static final String GRAN = "7E6D5C4B3A291807";
    /**
     * Set in openGroupList before each test and read by every helper; list is the
     * ExpandableListView on the third tab.
     */
    GroupActivity activity;
    ExpandableListView list;

    /** I own "Family" (Dad joined it) and joined Gran's "Grandma"; the list page shows both. */
    @Before
    public void openGroupList() throws Exception {
        // Family is owned by MY_AID with member Mum. Her phone is set to "0151 1", which
        // menusRefuseWhatTheyMust later types back unchanged.
        JSONObject family = group("Family", "111111", "1111", MY_AID, "Mum");
        family.getJSONArray("lmb").getJSONObject(0).put("phn", "0151 1");
        post(app, "uploadGroupCreating.jsp", family);
        // A join post carries an empty name; number and password pick the group, so Dad becomes
        // Family's second member.
        post(app, "uploadGroupJoining.jsp", group("", "111111", "1111", DAD, "Dad"));
        post(app, "uploadGroupCreating.jsp", group("Grandma", "222222", "2222", GRAN, "Gran"));
        // Mum joins Grandma second, which is why later tests read her entry at index 1 of lmb.
        post(app, "uploadGroupJoining.jsp", group("", "222222", "2222", MY_AID, "Mum"));
        // Clears the static group cache so the activity does not start with groups left by an
        // earlier test.
        MyApplication.groups = null;
        activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
        // Tab index 2 is the list page; page selects it and returns the GroupListFragment's view.
        list = GroupTest.page(activity, GroupListFragment.class, 2).findViewById(R.id.elvList);
        // The server's answer arrives asynchronously, so the test polls until the joined group's
        // name shows.
        idleUntil(() -> texts(list).contains("Grandma"));
        assertTrue(texts(list).contains(activity.getString(R.string.group_no_password, "111111", "1111")));
    }

    @Test
    public void groupMenuInvitesRenamesAndDeletes() throws Exception {
        // Invite: the menu's result goes back through answer, and the list page then starts a
        // chooser whose wrapped EXTRA_INTENT carries the please_join_group text.
        Intent menuIntent = longPress("Family");
        LongPressGroupActivity menu = Robolectric.buildActivity(LongPressGroupActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.llInvite).performClick();
        answer(menuIntent, menu);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.please_join_group, "111111", "1111"), share.getStringExtra(Intent.EXTRA_TEXT));

        // Each action builds a new menu from a new long press, because the earlier menu has
        // already returned its result.
        menuIntent = longPress("Family");
        menu = Robolectric.buildActivity(LongPressGroupActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.llEdit).performClick();
        // The name field lives in the menu's window, so fill searches from the decor view.
        fill(menu.getWindow().getDecorView(), R.id.etGroupName, "Home");
        menu.findViewById(R.id.btnConfirm).performClick();
        answer(menuIntent, menu);
        // The rename is checked on the list and in the server's stored gnm.
        idleUntil(() -> texts(list).contains("Home"));
        assertEquals("Home", serverGroup("111111").getString("gnm"));

        // The group is deleted by its new name "Home"; afterwards the other group must still be
        // listed.
        deleteThroughMenu(LongPressGroupActivity.class, "Home", R.string.succeed_delete_group);
        assertNull(serverGroup("111111"));
        assertTrue(texts(list).contains("Grandma"));
    }

    @Test
    public void memberMenuEditsOwnSavesAnothersPhoneAndDeletes() throws Exception {
        // Member rows are list children only while their group is expanded.
        expand("Family");
        Intent menuIntent = longPress("Dad");
        LongPressMemberActivity menu = Robolectric.buildActivity(LongPressMemberActivity.class, menuIntent).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llEdit).getVisibility());
        menu.findViewById(R.id.llEdit).performClick();
        fill(menu.getWindow().getDecorView(), R.id.etPhone, "0170 5551234");
        menu.findViewById(R.id.btnConfirm).performClick();
        assertTrue(menu.isFinishing());
        answer(menuIntent, menu);
        TrackerDb db = openDb();
        assertEquals("0170 5551234", db.queryPhone(DAD));
        db.close();

        // After Dad is deleted, Family on the server holds one member.
        deleteThroughMenu(LongPressMemberActivity.class, "Dad", R.string.succeed_delete_member);
        assertEquals(1, serverGroup("111111").getJSONArray("lmb").size());

        expand("Grandma");
        menuIntent = longPressMember("Grandma", "Mum");
        menu = Robolectric.buildActivity(LongPressMemberActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.llEdit).performClick();
        fill(menu.getWindow().getDecorView(), R.id.etNickname, "Anna");
        fill(menu.getWindow().getDecorView(), R.id.etPhone, "0160 42");
        menu.findViewById(R.id.btnConfirm).performClick();
        answer(menuIntent, menu);
        idleUntil(() -> texts(list).contains("Anna"));
        JSONObject me = serverGroup("222222").getJSONArray("lmb").getJSONObject(1);
        assertEquals("Anna", me.getString("mnm"));
        assertEquals("0160 42", me.getString("phn"));
    }

    /** The menus' refusals: rows a non-owner does not get, empty or "<:>" names and phones, unchanged input. */
    @Test
    public void menusRefuseWhatTheyMust() throws Exception {
        // Grandma is not mine, so its menu hides both edit and delete.
        LongPressGroupActivity groupMenu = Robolectric.buildActivity(LongPressGroupActivity.class, longPress("Grandma")).setup().get();
        assertEquals(View.GONE, groupMenu.findViewById(R.id.llEdit).getVisibility());
        assertEquals(View.GONE, groupMenu.findViewById(R.id.llDelete).getVisibility());

        // Each refused input leaves the menu open with a toast. Confirming the unchanged name
        // "Family" finishes the menu with result code 0 (RESULT_CANCELED).
        groupMenu = Robolectric.buildActivity(LongPressGroupActivity.class, longPress("Family")).setup().get();
        groupMenu.findViewById(R.id.llEdit).performClick();
        refused(groupMenu, R.id.etGroupName, " ", R.string.empty_group_info);
        refused(groupMenu, R.id.etGroupName, "Fam<:>", R.string.must_no_delimeter);
        fill(groupMenu.getWindow().getDecorView(), R.id.etGroupName, "Family");
        groupMenu.findViewById(R.id.btnConfirm).performClick();
        assertTrue(groupMenu.isFinishing());
        assertEquals(0, shadowOf(groupMenu).getResultCode());

        expand("Family");
        // On my own member row in my own group, the delete row is hidden.
        LongPressMemberActivity memberMenu = Robolectric.buildActivity(LongPressMemberActivity.class, longPressMember("Family", "Mum")).setup().get();
        assertEquals(View.GONE, memberMenu.findViewById(R.id.llDelete).getVisibility());
        memberMenu.findViewById(R.id.llEdit).performClick();
        refused(memberMenu, R.id.etNickname, "", R.string.empty_member_name);
        refused(memberMenu, R.id.etNickname, "M<:>um", R.string.must_no_delimeter);
        fill(memberMenu.getWindow().getDecorView(), R.id.etNickname, "Mum");
        // An all-blank phone is refused with the same empty_member_name text as an empty nickname.
        refused(memberMenu, R.id.etPhone, " ", R.string.empty_member_name);
        // "0151 1" is the phone setup stored, so nickname and phone are both unchanged and the
        // menu cancels.
        fill(memberMenu.getWindow().getDecorView(), R.id.etPhone, "0151 1");
        memberMenu.findViewById(R.id.btnConfirm).performClick();
        assertTrue(memberMenu.isFinishing());
        assertEquals(0, shadowOf(memberMenu).getResultCode());

        expand("Grandma");
        longPressRow(memberRow("Grandma", "Gran"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.not_memberself_or_group_owner), snackbar(activity));
    }

    /** A page's err != 0 is shown with the server's msg: my list still holds a group its owner deleted. */
    @Test
    public void serverRefusalIsShownWithItsMessage() throws Exception {
        // Gran's id, number and password are joined with "<:>", encrypted, and passed as p. A null
        // body makes post send a GET.
        String p = PasswordCipher.encrypt("YOUR_ENCRYPTION_KEY", GRAN + "<:>222222<:>2222");
        // err 0 means the server deleted the group, while this device's list still holds it.
        assertEquals(0, post(app, "deleteGroup.jsp?p=" + p, null).getIntValue("err"));
        expand("Grandma");
        Intent menuIntent = longPressMember("Grandma", "Mum");
        LongPressMemberActivity menu = Robolectric.buildActivity(LongPressMemberActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.llEdit).performClick();
        fill(menu.getWindow().getDecorView(), R.id.etNickname, "Anna");
        fill(menu.getWindow().getDecorView(), R.id.etPhone, "0160 42");
        menu.findViewById(R.id.btnConfirm).performClick();
        answer(menuIntent, menu);
        // The server's msg is shown verbatim, and the list keeps the old nickname.
        idleUntil(() -> "No such group or wrong password.".equals(snackbarOrNull(activity)));
        assertFalse(texts(list).contains("Anna"));
    }

    /**
     * Puts one bad value into the field and confirms. The menu must stay open, and the latest
     * toast's tvToast view must show the given message.
     */
    private void refused(Activity menu, int field, String text, int message) {
        fill(menu.getWindow().getDecorView(), field, text);
        menu.findViewById(R.id.btnConfirm).performClick();
        assertFalse(menu.isFinishing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast);
        assertEquals(menu.getString(message), toast.getText().toString());
    }

    /** Deletes the row through its long-press menu; the row goes and the snackbar says so. */
    private void deleteThroughMenu(Class<? extends Activity> menuType, String row, int done) throws Exception {
        // Delete needs two clicks: the delete row, then confirm.
        Intent menuIntent = longPress(row);
        Activity menu = Robolectric.buildActivity(menuType, menuIntent).setup().get();
        menu.findViewById(R.id.llDelete).performClick();
        menu.findViewById(R.id.btnConfirm).performClick();
        answer(menuIntent, menu);
        // Waits for the row to disappear before reading the snackbar, because the server answers
        // asynchronously.
        idleUntil(() -> !texts(list).contains(row));
        assertEquals(activity.getString(done), snackbar(activity));
    }

    /** The menu's answer comes back to the list page, as the system hands it on. */
    private void answer(Intent menuIntent, Activity menu) {
        // receiveResult delivers the menu's result code and data to the list activity, matched by
        // the intent it started; idle then runs the work this posts.
        shadowOf(activity).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        idle();
    }

    /**
     * Idles first so pending list changes are laid out, then returns the first child with a text
     * exactly equal to text. getChildAt sees only laid-out children, so the row must fit on
     * screen.
     */
    private View row(String text) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /**
     * Walks the children in order. A group row (one with group_name) sets inGroup by whether it
     * shows the group's name, and the first later non-group child containing member is returned.
     * For ("Grandma", "Mum") with rows Family, Mum, Dad, Grandma, Gran, Mum, the first Mum is
     * skipped.
     */
    private View memberRow(String group, String member) {
        boolean inGroup = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            boolean isGroup = child.findViewById(R.id.group_name) != null;
            if (isGroup) inGroup = texts(child).contains(group);
            else if (inGroup && texts(child).contains(member)) return child;
        }
        throw new AssertionError("no member " + member + " of " + group + " in " + texts(list));
    }

    /**
     * An item click at the group's flat position toggles it, so a second call would collapse the
     * group again.
     */
    private void expand(String group) {
        View row = row(group);
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle();
    }

    private void longPressRow(View row) {
        row.performLongClick();
        idle();
    }

    /**
     * The returned intent is also the key answer uses to deliver the menu's result.
     */
    private Intent longPress(String text) {
        longPressRow(row(text));
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private Intent longPressMember(String group, String member) {
        longPressRow(memberRow(group, member));
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }
}
