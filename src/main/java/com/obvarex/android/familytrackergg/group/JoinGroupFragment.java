/*
 * Lets this device join an existing group using a group number and password under a chosen
 * nickname. The confirm button checks the three fields in order and saves the nickname to
 * preferences. It then points activity.requestSender at this fragment's handler and sends a
 * GroupBean holding one MemberBean made from this device's aid, the nickname and its phone info.
 * Replies come back through a weakly held handler and are routed by code: 75 to onJoinResult and
 * 81 to onGroupsRefreshed. A successful join sets MyApplication.groupAdded, reloads the groups
 * into MyApplication.groups and asks the activity to show the list.
 */
package com.obvarex.android.familytrackergg.group;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obvarex.android.familytrackergg.MyApplication;
import com.obvarex.android.familytrackergg.R;
import com.obvarex.android.familytrackergg.ServerApi;
import com.obvarex.android.familytrackergg.TrackerUtils;
import com.obvarex.android.familytrackergg.bean.GroupBean;
import com.obvarex.android.familytrackergg.bean.MemberBean;
import com.obvarex.android.familytrackergg.bean.PhoneBean;
import com.obvarex.android.familytrackergg.bean.ResponseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A fragment to join existing group.
 */
public class JoinGroupFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned in onCreate so that it is already set when onCreateView reads the aid and the
     * preferences through it.
     */
    private GroupActivity activity;

    private TextInputEditText groupNoInput, passwordInput, nicknameInput;

    private String myAid;

    /**
     * Built from the device name, manufacturer and SDK level with type "general", and attached to
     * the member sent on each join.
     */
    private PhoneBean phoneInfo;

    private Handler handler = new JoinGroupHandler(this);

    /**
     * Holds the fragment weakly so that queued replies do not keep it reachable; if it has been
     * collected, messages are logged and dropped.
     */
    private static class JoinGroupHandler extends Handler {

        private final WeakReference fragmentRef;

        public JoinGroupHandler(JoinGroupFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            JoinGroupFragment fragment = (JoinGroupFragment) fragmentRef.get();
            if (fragment != null) {
                fragment.dispatchMessage(msg);
            } else {
                Log.e("FamilyTrackerGG", "JoinGroupFragment: WeakReference is GCed====");
            }
        }
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 81:
                onGroupsRefreshed(msg);
                break;
            case 75:
                onJoinResult(msg);
                break;
            case 198:
                activity.showSnackbar(R.string.error_parsing_response);
                break;
            case 199:
                activity.showSnackbar(R.string.network_error);
                break;
            default:
                Log.v("FamilyTrackerGG", "Unhandled message: " + msg.what);
        }
    }

    /**
     * The nickname is left in place because it is also kept in preferences for the next join.
     */
    private void clearInputs() {
        groupNoInput.setText("");
        passwordInput.setText("");
    }

    /**
     * Called only after a successful join. Code 81 routes the reply to onGroupsRefreshed.
     */
    private void loadGroups() {
        MemberBean self = new MemberBean(myAid, "", "");
        activity.requestSender.sendRequest(ServerApi.downloadGroupsUrl(), self, 81, handler);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment JoinGroupFragment.
     */
    public static JoinGroupFragment newInstance() {
        return new JoinGroupFragment();
    }

    private void onJoinResult(Message msg){
        ResponseBean response = (ResponseBean) msg.obj;
        if (response.getErrorCode() == 0) {
            // The record count tells the outcome apart: 0 means already a member, 1 means joined,
            // 10 means there is no such group.
            switch (response.getRecordsNumber()) {
                case 0:// this device has already added in the group
                    activity.showSnackbar(R.string.join_group_joined);
                    break;
                case 1:// join the group successfully
                    activity.showSnackbar(R.string.join_group_success);
                    activity.logEvent("group_join_success");
                    clearInputs();
                    // Set before the reload so that other code reading the flag sees that a group
                    // was added.
                    MyApplication.groupAdded = true;
                    loadGroups();
                    break;
                case 10:// no such group to join
                    activity.logEvent("group_join_none");
                    activity.showSnackbar(R.string.join_no_group);
                    break;
            }
        } else {
            Log.e("FamilyTrackerGG", "Joining Group Error:" + response.getMessage());
            activity.logEvent("group_join_fail");
            activity.showSnackbar("Joining Group Error:" + response.getMessage());
        }
    }

    /**
     * Parses the reply in the same way as the group list fragment, but leaves rendering to
     * activity.showGroupList. A parse failure keeps the previous cache.
     */
    private void onGroupsRefreshed(Message msg) {
        Log.d("FamilyTrackerGG", "refresh group---");
        ResponseBean response = (ResponseBean) msg.obj;
        if (response.getErrorCode() == 0) {
            if (response.getRecordsNumber() > 0) {
                try {
                    MyApplication.groups = JSON.parseArray(response.getMessage(), GroupBean.class);
                    activity.showGroupList();
                } catch (JSONException e) {
                    Log.e("FamilyTrackerGG", "JSONException", e);
                    activity.showSnackbar("Error of parsing response of groups.");
                }
            } else {
                activity.showSnackbar("No groups.");
            }
        } else {
            Log.e("FamilyTrackerGG", "Error of stop live broadcast:" + response.getMessage());
            activity.showSnackbar(response.getMessage());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_join_group, container, false);

        myAid = TrackerUtils.getDeviceIdHex(activity);

        // Rebuilt on each view creation; only static Build values are used.
        phoneInfo = new PhoneBean("general", Build.DEVICE, Build.MANUFACTURER, Build.VERSION.SDK_INT);

        view.findViewById(R.id.btnConfirm).setOnClickListener(this);

        groupNoInput = (TextInputEditText) view.findViewById(R.id.etGroupNo);
        passwordInput = (TextInputEditText) view.findViewById(R.id.etGroupPassword);
        nicknameInput = (TextInputEditText) view.findViewById(R.id.etMyName);

        //load the nickname from the pref
        nicknameInput.setText(TrackerUtils.getDefaultPrefString(activity, "pref_nickname_by_aid", ""));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (GroupActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes only pending messages with code 199, so a network-error snackbar is not shown
        // after the fragment stops. Replies with other codes are still delivered.
        handler.removeMessages(199);
    }

    @Override
    public void onClick(View v) {
        // Stays null when every field is valid; that branch returns before the focus lines below
        // are reached.
        TextInputEditText etFocused = null;
        switch (v.getId()) {
            case R.id.btnConfirm: {
                String groupNo = groupNoInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String nickname = nicknameInput.getText().toString().trim();

                // Checks the group number, then the password, then the nickname. Each must be
                // non-empty after trimming and must not contain "<:>", and the first field that
                // fails gets focus. Example: a group number of "12<:>3" shows must_no_delimeter,
                // focuses that field and sends nothing.
                if ("".equals(groupNo)) {
                    activity.showSnackbar(R.string.cannot_be_empty);
                    etFocused = groupNoInput;
                } else if (groupNo.contains("<:>")) {
                    activity.showSnackbar(R.string.must_no_delimeter);
                    etFocused = groupNoInput;
                } else if ("".equals(password)) {
                    activity.showSnackbar(R.string.cannot_be_empty);
                    etFocused = passwordInput;
                } else if (password.contains("<:>")) {
                    activity.showSnackbar(R.string.must_no_delimeter);
                    etFocused = passwordInput;
                } else if ("".equals(nickname)) {
                    activity.showSnackbar(R.string.cannot_be_empty);
                    etFocused = nicknameInput;
                } else if (nickname.contains("<:>")) {
                    activity.showSnackbar(R.string.must_no_delimeter);
                    etFocused = nicknameInput;
                } else {

                    //save the nickname to the pref
                    TrackerUtils.putDefaultPrefString(activity, "pref_nickname_by_aid", nickname);

                    if (TrackerUtils.isNetworkConnected(activity.connectivityManager)) {
                        ArrayList<MemberBean> members = new ArrayList<>();
                        MemberBean member = new MemberBean(myAid, nickname, "");
                        member.setPhoneBean(phoneInfo);
                        members.add(member);
                        GroupBean group = new GroupBean("", groupNo, password);
                        group.setListMember(members);
                        // The handler is set before joinGroup so that the reply is delivered to
                        // this fragment.
                        activity.requestSender.setHandler(handler);
                        activity.requestSender.joinGroup(group);
                    } else {
                        activity.showSnackbar(R.string.connect_to_internet);
                    }
                    return;
                }
                etFocused.setFocusable(true);
                etFocused.requestFocus();
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FamilyTrackerGG", "JoinGroupFragment:onResume---");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
