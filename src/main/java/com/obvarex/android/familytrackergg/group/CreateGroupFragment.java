/*
 * Collects a group name, group number, password and nickname, checks them, and asks the server to
 * create a group with this device as its only member. Server replies arrive as Messages on a
 * handler that holds the fragment weakly and passes them to dispatchMessage, which chooses a
 * handler by the message's what code. A successful create starts a second request for the device's
 * group list. That reply is parsed into MyApplication.groups and shown by the hosting
 * GroupActivity. The fragment uses the activity's request sender, connectivity manager and
 * snackbar, so the activity field must be set before any of these paths run.
 */
package com.obvarex.android.familytrackergg.group;

import android.content.Intent;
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
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obvarex.android.familytrackergg.MyApplication;
import com.obvarex.android.familytrackergg.R;
import com.obvarex.android.familytrackergg.ScenarioHintActivity;
import com.obvarex.android.familytrackergg.ServerApi;
import com.obvarex.android.familytrackergg.TrackerUtils;
import com.obvarex.android.familytrackergg.bean.GroupBean;
import com.obvarex.android.familytrackergg.bean.MemberBean;
import com.obvarex.android.familytrackergg.bean.PhoneBean;
import com.obvarex.android.familytrackergg.bean.ResponseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CreateGroupFragment extends Fragment implements View.OnClickListener {
    /**
     * Hosting activity, cast in onCreate; every snackbar, analytics event and server call goes
     * through it.
     */
    private GroupActivity activity;
    private TextInputEditText groupNameInput;
    private TextInputEditText groupNoInput;
    private TextInputEditText passwordInput;
    private TextInputEditText nicknameInput;
    /**
     * Device id in hex, read in onCreateView; it identifies the member in both requests and is the
     * source of the default password.
     */
    private String aid;
    /**
     * Device model, maker and SDK level, attached to the single member sent with the create
     * request.
     */
    private PhoneBean phoneBean;
    private GroupBean group;
    private Intent shareIntent;
    /**
     * One handler per fragment instance; it receives both the create reply and the group list
     * reply.
     */
    private Handler handler = new CreateGroupHandler(this);

    /**
     * Holds the fragment through a WeakReference so queued replies do not keep a destroyed
     * fragment alive; a message that arrives after the fragment is collected is logged and
     * dropped.
     */
    private static class CreateGroupHandler extends Handler {
        private final WeakReference fragmentRef;

        public CreateGroupHandler(CreateGroupFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            CreateGroupFragment fragment = (CreateGroupFragment) fragmentRef.get();
            if (fragment != null) {
                fragment.dispatchMessage(msg);
            }else
                Log.e("FamilyTrackerGG", "CreateGroupFragment: WeakReference is GCed====");
        }
    }

    /**
     * Routes by what code: 199 and 198 are network and parse failures shown as snackbars, 74 is
     * the create reply and 81 is the group list reply; any other code is only logged.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 199:
                activity.showSnackbar(R.string.network_error);
                break;
            case 198:
                activity.showSnackbar(R.string.error_parsing_response);
                break;
            case 74:
                handleCreateResult(msg);
                break;
            case 81:
                handleGroupListResult(msg);
                break;
            default:
                Log.v("FamilyTrackerGG", "Unhandled message: " + msg.what);
        }
    }
    /**
     * Only the aid matters to this request; the reply is tagged 81 so dispatchMessage hands it to
     * handleGroupListResult.
     */
    private void requestGroupList() {
        MemberBean member = new MemberBean(aid,"",""); // 只需要aid
        activity.requestSender.sendRequest(ServerApi.downloadGroupsUrl(),member,
                81,handler);
    }

    /**
     * The nickname is left as typed so the next group can be created under the same name.
     */
    private void clearInputs(){
        groupNameInput.setText("");
        groupNoInput.setText("");
        passwordInput.setText("");
    }
    public CreateGroupFragment() {
    }

    public static CreateGroupFragment newInstance() {
        return new CreateGroupFragment();
    }

    /**
     * Replaces each hex letter with a digit, 'A' or 'a' becoming '0' through 'F' or 'f' becoming
     * '5', and leaves digits alone; for example "1a2F3c" becomes "102532". Because replace
     * rewrites every occurrence, later positions may already be digits when the loop reaches them.
     */
    private String mapHexLettersToDigits(String hexDeviceId){
        int len = hexDeviceId.length();
        String digits = hexDeviceId;
        for(int i=0;i<len;i++){
            char c = digits.charAt(i);
            if(c>='A'&&c<='F')
                digits = digits.replace(c,(char)(c-65+48));
            else if(c>='a'&&c<='f')
                digits = digits.replace(c,(char)(c-97+48));
        }
        return digits;
    }
    /**
     * Reads errorCode first, then recordsNumber. Code 0 with 1 record is success: it logs, clears
     * the inputs, sets MyApplication.groupAdded and fetches the group list. Code 0 with 0 records,
     * or code 10 with 1 or 0, means the group already exists. Code 10 with -1 means nothing was
     * created. Other record counts under codes 0 and 10 show nothing, and any other error code
     * gets the generic build error.
     */
    private void handleCreateResult(Message msg) {
        ResponseBean responseBean = (ResponseBean) msg.obj;
        if (responseBean.getErrorCode()==0) {
            switch (responseBean.getRecordsNumber()) {
                case 1: // 成功
                    activity.logEvent("group_create_success");
                    activity.showSnackbar(R.string.build_group_success);
                    clearInputs();
                    MyApplication.groupAdded = true;
                    requestGroupList();
                    break;
                case 0: // 群名存在
                    activity.showSnackbar(R.string.build_group_existed);
                    break;
                default:
            }
        }else if (responseBean.getErrorCode()==10) {
            switch (responseBean.getRecordsNumber()) {
                case -1: // 没有建群
                    activity.logEvent("group_create_fail1");
                    activity.showSnackbar(R.string.build_group_fail);
                    break;
                case 1: // 已经有这个群
                case 0: // 群名存在
                    activity.showSnackbar(R.string.build_group_existed);
                    break;
                default:
            }
        }else {
            Log.e("FamilyTrackerGG","Upload Error:"+responseBean.getMessage());
            activity.showSnackbar(R.string.build_group_error);
            activity.logEvent("group_create_fail2");
        }
    }
    /**
     * Only a zero error code with a positive record count replaces MyApplication.groups, and the
     * message must be a JSON array of GroupBean. If parsing throws, the assignment never happens,
     * so the previous list stays and a snackbar is shown instead of the list.
     */
    private void handleGroupListResult(Message msg){
        ResponseBean responseBean = (ResponseBean)msg.obj;
        if(responseBean.getErrorCode()==0){
            int recordsNumber = responseBean.getRecordsNumber();
            if(recordsNumber>0){
                try {
                    MyApplication.groups= JSON.parseArray(
                            responseBean.getMessage(), GroupBean.class);
                    activity.showGroupList();
                } catch (JSONException e) {
                    Log.e("FamilyTrackerGG", "JSONException", e);
                    activity.showSnackbar("Error of parsing response of groups.");
                }
            }else {
                activity.showSnackbar("No groups.");
            }
        }else {
            Log.e("FamilyTrackerGG","Error of download group:"+responseBean.getMessage());
            activity.showSnackbar(responseBean.getMessage());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_group, container, false);
        // The activity field is set in onCreate(Bundle). This code depends on that having run before the
        // view is built.
        aid = TrackerUtils.getDeviceIdHex(activity);
        phoneBean = new PhoneBean("general",Build.DEVICE,Build.MANUFACTURER,Build.VERSION.SDK_INT);
        //保持页面上键盘关闭状态
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Both clickable views share this fragment as their listener; onClick tells them apart by
        // id.
        view.findViewById(R.id.tvCreateGroupHint).setOnClickListener(this);
        view.findViewById(R.id.btnConfirm).setOnClickListener(this);
        groupNameInput = (TextInputEditText)view.findViewById(R.id.etGroupName);
        groupNoInput = (TextInputEditText)view.findViewById(R.id.etGroupNo);
        passwordInput = (TextInputEditText)view.findViewById(R.id.etGroupPassword);
        nicknameInput = (TextInputEditText)view.findViewById(R.id.etMyName);
        nicknameInput.setText(TrackerUtils.getDefaultPrefString(activity,"pref_nickname_by_aid",""));
        // The default password is characters 9 through 14 of the device id with letters mapped to
        // digits, so the id must be at least 15 characters long. Six hex characters give six
        // digits, which passes the four-character minimum checked in onClick.
        String pwd = mapHexLettersToDigits(aid.substring(9,15));
        passwordInput.setText(pwd);
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (GroupActivity)getActivity();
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
        // Pending network-error and create-result messages are removed on stop; what codes 198 and
        // 81 are not removed here and can still be delivered.
        handler.removeMessages(199);
        handler.removeMessages(74);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        String groupName,gruopNo,password,nickname;
        TextInputEditText inputFiled=null;
        switch(v.getId()){
            case R.id.tvCreateGroupHint:
                Intent intent = new Intent(activity, ScenarioHintActivity.class);
                startActivity(intent);
                break;
            case R.id.btnConfirm:
                // sanitize
                groupName = TrackerUtils.sanitizeString(groupNameInput.getText().toString().trim());
                gruopNo = groupNoInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                nickname = TrackerUtils.sanitizeString(nicknameInput.getText().toString().trim());
                // 对输入合法性检查
                if(gruopNo.length()<6){
                    activity.showSnackbar(R.string.error_mobileno);
                    inputFiled = groupNoInput;
                }else if(gruopNo.contains("<:>")){
                    activity.showSnackbar(R.string.must_no_delimeter);
                    inputFiled = groupNoInput;
                }else if(password.length()<4){
                    activity.showSnackbar(R.string.atleast_4_numbers);
                    inputFiled = passwordInput;
                }else if(password.contains("<:>")){
                    activity.showSnackbar(R.string.must_no_delimeter);
                    inputFiled = passwordInput;
                }else if("".equals(groupName)){
                    activity.showSnackbar(R.string.cannot_be_empty);
                    inputFiled = groupNameInput;
                }else if(groupName.contains("<:>")){
                    activity.showSnackbar(R.string.must_no_delimeter);
                    inputFiled = groupNameInput;
                }else if("".equals(nickname)){
                    activity.showSnackbar(R.string.cannot_be_empty);
                    inputFiled = nicknameInput;
                }else if(nickname.contains("<:>")){
                    activity.showSnackbar(R.string.must_no_delimeter);
                    inputFiled = nicknameInput;
                }else {
                    // The nickname is saved as the default before the network check, so it
                    // persists even when no request is sent.
                    TrackerUtils.putDefaultPrefString(activity,"pref_nickname_by_aid",nickname);
                    boolean isConnected = TrackerUtils.isNetworkConnected(activity.connectivityManager);
                    if(isConnected){
                        // The new group starts with one member, this device, carrying its aid,
                        // nickname and phone details.
                        ArrayList<MemberBean> listMember = new ArrayList<>();
                        MemberBean member = new MemberBean(aid,nickname,"");
                        member.setPhoneBean(phoneBean);
                        listMember.add(member);
                        group = new GroupBean(groupName,gruopNo,password);
                        group.setAid(aid);
                        group.setListMember(listMember);
                        // Routes the create reply to this fragment's handler, where it arrives as
                        // what 74.
                        activity.requestSender.setHandler(handler);
                        activity.requestSender.createGroup(group);
                    }else {
                        activity.showSnackbar(R.string.connect_to_internet);
                    }
                    // Leaves the switch before the focus code, because inputFiled stays null when
                    // every check passes.
                    break;
                }
                inputFiled.setFocusable(true);
                inputFiled.requestFocus();
                break;
        }
    }
}
