/*
 * Shows the groups cached in MyApplication.groups as an expandable list, with each group's members
 * as its children, and lets the user act on a long-pressed group or member. onStart either renders
 * the cached groups or asks the server for them. Server replies come back on a handler that holds
 * the fragment weakly and routes each reply by message code to a method that patches the shared
 * group list and the adapter's backing maps, then refreshes the adapter. A long press records
 * groupPosition and childPosition and opens a menu activity. onActivityResult reads those same
 * positions to send an invite, rename, delete or edit request, and the reply methods use them
 * again to update the local data. Each request first checks the network and shows a snackbar
 * instead when there is no connection.
 */
package com.obvarex.android.familytrackergg.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obvarex.android.familytrackergg.MyApplication;
import com.obvarex.android.familytrackergg.R;
import com.obvarex.android.familytrackergg.ServerApi;
import com.obvarex.android.familytrackergg.TrackerUtils;
import com.obvarex.android.familytrackergg.bean.GroupBean;
import com.obvarex.android.familytrackergg.bean.MemberBean;
import com.obvarex.android.familytrackergg.bean.ResponseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment to show group list
 */
public class GroupListFragment extends Fragment {
    /**
     * Assigned in onCreateView from getActivity(); every message handler and request helper below goes
     * through it.
     */
    private GroupActivity activity;

    /**
     * Receives the replies that activity.requestSender posts for this fragment and passes them to
     * dispatchMessage on the main looper.
     */
    private Handler handler = new GroupListHandler(this);

    private TextView hintView;
    private ExpandableListView listView;
    private String myAid;

    private SimpleExpandableListAdapter adapter;
    /**
     * One map per group, keyed "gnm" and "gno_pwd". It must stay index-aligned with
     * MyApplication.groups, because positions taken from list clicks are used to index both lists.
     */
    private ArrayList<Map<String, Object>> groupItems;
    /**
     * Parallel to groupItems: entry i holds one map per member of group i, keyed "nn" and "mt".
     */
    private ArrayList<ArrayList<Map<String, Object>>> memberItems;

    /**
     * Created once in onCreateView and reused; each long press overwrites their extras before
     * starting the menu.
     */
    private Intent groupMenuIntent, memberMenuIntent;

    /**
     * Set by the long-press listener, then read in onActivityResult and again in the reply
     * handlers to find the entry to patch.
     */
    private int groupPosition, childPosition;
    /**
     * True when the long-pressed member is this device; onMemberDeleted then drops the whole group
     * locally instead of a single child.
     */
    private boolean isMemberSelf = false;

    /**
     * Stored before the request is sent so the reply handlers can apply the same values to the
     * cached beans and maps.
     */
    private String newGroupName, newMemberName, newPhoneNo;

    /**
     * Static nested class with only a weak reference, so a queued message does not keep the
     * fragment reachable.
     */
    private static class GroupListHandler extends Handler {

        private final WeakReference fragmentRef;

        public GroupListHandler(GroupListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupListFragment fragment = (GroupListFragment) fragmentRef.get();
            // If the fragment has already been collected, the message is dropped and only a log
            // line is written.
            if (fragment != null) {
                fragment.dispatchMessage(msg);
            } else {
                Log.e("FamilyTrackerGG", "CreateGroupFragment: WeakReference is GCed====");
            }
        }
    }

    /**
     * Routes by msg.what. 81 is the code loadGroups passes with its request. 82 to 85 go to the
     * group and member reply handlers. 198 and 199 show parse and network error snackbars, and any
     * other code is only logged.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 81:
                onGroupsLoaded(msg);
                break;
            case 82:
                onGroupDeleted(msg);
                break;
            case 83:
                onGroupRenamed(msg);
                break;
            case 84:
                onMemberDeleted(msg);
                break;
            case 85:
                onMemberEdited(msg);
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
     * Shares a plain-text invite that carries the group number and password through a system
     * chooser; nothing is sent to the server.
     */
    private void inviteToJoin(GroupBean group) {
        String inviteText = getString(R.string.please_join_group, group.getGroupNo(),group.getPassword());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, inviteText);
        startActivity(Intent.createChooser(share, activity.getString(R.string.invite_attend)));
        Log.d("FamilyTrackerGG", "GLF: invite to join:" + inviteText);
    }



    /**
     * The reply arrives as a message and is handled by onGroupRenamed, which relies on
     * newGroupName having been set by the caller.
     */
    private void renameGroup(GroupBean group, String newName) {
        if (TrackerUtils.isNetworkAvailable(activity)) {
            activity.requestSender.editGroup(myAid, group.getGroupNo(), group.getPassword(), newName, handler);
        } else {
            Log.d("FamilyTrackerGG", "No Internet connection!");
            activity.showSnackbar(R.string.connect_to_internet);
        }
    }

    private void deleteMember(String groupNo, String groupPassword, String aid) {
        if (TrackerUtils.isNetworkAvailable(activity)) {
            activity.requestSender.deleteMember(myAid, groupNo, groupPassword,
                    aid, handler);
        } else {
            Log.d("FamilyTrackerGG", "No Internet connection!");
            activity.showSnackbar(R.string.connect_to_internet);
        }
    }

    private void editMember(String groupNo, String groupPassword, String aid, String newName, String newPhone) {
        if (TrackerUtils.isNetworkAvailable(activity)) {
            activity.requestSender.editMember(myAid, groupNo, groupPassword,
                    aid, newName, newPhone, handler);
        } else {
            Log.d("FamilyTrackerGG", "No Internet connection!");
            activity.showSnackbar(R.string.connect_to_internet);
        }
    }


    /**
     * Clears and refills the existing lists rather than replacing them, so the objects stay the
     * same. A null argument leaves both lists untouched. Example: two groups, the first with three
     * members, give groupItems size 2 and memberItems.get(0) size 3.
     */
    private void fillGroupData(List<GroupBean> groups) {
        if (groups == null) return;

        if (groupItems != null)
            groupItems.clear();
        else
            groupItems = new ArrayList<>();

        if (memberItems != null)
            memberItems.clear();
        else
            memberItems = new ArrayList<>();

        for (GroupBean group : groups) {
            //add group
            Map<String, Object> m = new HashMap<>();
            m.put("gnm", group.getGroupName());
            // The number and password are combined into a single display string through a
            // formatted resource.
            m.put("gno_pwd", getString(R.string.group_no_password,group.getGroupNo(),group.getPassword()));
            groupItems.add(m);

            //add member
            ArrayList<Map<String, Object>> childData = new ArrayList<>();
            for (MemberBean child : group.getListMember()) {
                m = new HashMap<>();
                m.put("nn", child.getMyName());
                m.put("mt", TrackerUtils.formatTimestamp(child.getMakeTime(), 19));
                childData.add(m);
            }
            memberItems.add(childData);
        }
    }

    /**
     * Sends a MemberBean that carries only myAid, with an empty name and phone, and passes code 81
     * so the reply reaches onGroupsLoaded.
     */
    private void loadGroups() {
        if (TrackerUtils.isNetworkAvailable(activity)) {
            MemberBean self = new MemberBean(myAid, "", "");
            activity.requestSender.sendRequest(ServerApi.downloadGroupsUrl(), self,
                    81, handler);

        } else {
            Log.d("FamilyTrackerGG", "No Internet connection!");
            activity.showSnackbar(R.string.connect_to_internet);
        }
    }


    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment GroupListFragment.
     */
    public static GroupListFragment newInstance() {
        return new GroupListFragment();
    }

    /**
     * When the error code is 0 and the record count is positive, parses the message as a JSON
     * array of GroupBean, replaces MyApplication.groups and re-renders. A parse failure keeps the
     * previous list. Zero records leaves the cache unchanged and shows "No groups.". A non-zero
     * error code shows the server's message.
     */
    private void onGroupsLoaded(Message msg) {
        ResponseBean response = (ResponseBean) msg.obj;
        if (response.getErrorCode() == 0) {
            if (response.getRecordsNumber() > 0) {
                try {
                    MyApplication.groups = JSON.parseArray(response.getMessage(), GroupBean.class);
                    showGroupList();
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

    private void deleteGroup(GroupBean group) {
        if (TrackerUtils.isNetworkAvailable(activity)) {
            activity.requestSender.deleteGroup(myAid, group.getGroupNo(),group.getPassword(), handler);
        } else {
            Log.d("FamilyTrackerGG", "No Internet connection!");
            activity.showSnackbar(R.string.connect_to_internet);
        }
    }




    /**
     * Removes index groupPosition from all three parallel lists so they stay aligned, then asks
     * the adapter to redraw.
     */
    private void onGroupDeleted(Message msg) {
        ResponseBean response = (ResponseBean) msg.obj;
        if (response.getErrorCode() == 0) {
            if (response.getRecordsNumber() >= 0) {
                MyApplication.groups.remove(groupPosition);
                groupItems.remove(groupPosition);
                memberItems.remove(groupPosition);
                adapter.notifyDataSetChanged();
                activity.showSnackbar(getString(R.string.succeed_delete_group));
            }
        } else {
            Log.e("FamilyTrackerGG", "Error of deleting a group:" + response.getMessage());
            activity.showSnackbar(response.getMessage());
        }
    }

    /**
     * Updates both the cached bean and the "gnm" map entry the adapter reads, so no rebuild of the
     * adapter is needed.
     */
    private void onGroupRenamed(Message msg) {
        ResponseBean response = (ResponseBean) msg.obj;
        if (response.getErrorCode() == 0) {
            if (response.getRecordsNumber() > 0) {
                MyApplication.groups.get(groupPosition).setGroupName(newGroupName);
                groupItems.get(groupPosition).put("gnm", newGroupName);
                adapter.notifyDataSetChanged();
            } else {
                activity.showSnackbar("Failed to edit group name.");
            }
        } else {
            Log.e("FamilyTrackerGG", "Error of editing group name:" + response.getMessage());
            activity.showSnackbar(response.getMessage());
        }
    }

    /**
     * The phone is stored only on the bean; only the name has a slot ("nn") in the child map that
     * the list displays.
     */
    private void onMemberEdited(Message msg) {
        ResponseBean response = (ResponseBean) msg.obj;
        if (response.getErrorCode() == 0) {
            if (response.getRecordsNumber() > 0) {
                MemberBean member = MyApplication.groups.get(groupPosition).getListMember().get(childPosition);
                member.setMyName(newMemberName);
                member.setPhoneNo(newPhoneNo);
                memberItems.get(groupPosition).get(childPosition).put("nn", newMemberName);
                adapter.notifyDataSetChanged();
            } else {
                activity.showSnackbar("Failed to edit the member.");
            }
        } else {
            Log.e("FamilyTrackerGG", "Error of editing member:" + response.getMessage());
            activity.showSnackbar(response.getMessage());
        }
    }

    /**
     * When the deleted member was this device, the group is removed from all three lists.
     * Otherwise only that child is removed from the bean's member list and from memberItems.
     */
    private void onMemberDeleted(Message msg) {
        ResponseBean response = (ResponseBean) msg.obj;
        if (response.getErrorCode() == 0) {
            if (response.getRecordsNumber() > 0) {
                if (isMemberSelf) {
                    //delete group directly
                    MyApplication.groups.remove(groupPosition);
                    groupItems.remove(groupPosition);
                    memberItems.remove(groupPosition);
                } else {
                    MyApplication.groups.get(groupPosition).getListMember().remove(childPosition);
                    memberItems.get(groupPosition).remove(childPosition);
                }
                adapter.notifyDataSetChanged();

                activity.showSnackbar(getString(R.string.succeed_delete_member));
            } else {
                activity.showSnackbar("Failed to delete the member.");
            }
        } else {
            Log.e("FamilyTrackerGG", "Error of deleting member:" + response.getMessage());
            activity.showSnackbar(response.getMessage());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("FamilyTrackerGG", "GroupList:onCreateView---");

        // Must happen before any helper below runs, since they all call methods on activity.
        activity = (GroupActivity) getActivity();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);

        hintView = (TextView) view.findViewById(R.id.tvListHint);

        listView = (ExpandableListView) view.findViewById(R.id.elvList);
        // Returning false leaves child clicks to the list's default handling.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        // The packed id's type decides whether a child or a group was pressed. The flat position
        // counts the rows of expanded children, so it is converted with getExpandableListPosition.
        // Example: group 0 expanded with two children gives flat rows 0 (group), 1 and 2, so flat
        // row 2 yields groupPosition 0 and childPosition 1.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (ExpandableListView.getPackedPositionType(id) ==
                        ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    ExpandableListView listView = (ExpandableListView) parent;
                    long pos = listView.getExpandableListPosition(position);
                    groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                    childPosition = ExpandableListView.getPackedPositionChild(pos);
                    GroupBean group = MyApplication.groups.get(groupPosition);
                    MemberBean member = group.getListMember().get(childPosition);
                    boolean isGroupOwner = group.getAid().equals(myAid);
                    isMemberSelf = member.getAid().equals(myAid);
                    // The member menu opens only for the group owner or for the member themselves.
                    // It receives a [name, aid, phone] array plus both flags under request code
                    // 103.
                    if (isGroupOwner || isMemberSelf) {
                        memberMenuIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_memberInfo",
                                new String[]{member.getMyName(), member.getAid(), member.getPhoneNo()});
                        memberMenuIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_isMemberSelf", isMemberSelf);
                        memberMenuIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_isGroupOwner", isGroupOwner);
                        startActivityForResult(memberMenuIntent, 103);
                    } else {
                        activity.showSnackbar(R.string.not_memberself_or_group_owner);
                    }
                    return true;
                } else
                if (ExpandableListView.getPackedPositionType(id) ==
                        ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    ExpandableListView listView = (ExpandableListView) parent;
                    long pos = listView.getExpandableListPosition(position);
                    groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                    GroupBean group = MyApplication.groups.get(groupPosition);
                    // Any user can open the group menu. It receives [name, number, password, owner
                    // aid] and the owner flag under request code 102.
                    groupMenuIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_groupInfo",
                            new String[]{group.getGroupName(),group.getGroupNo(),group.getPassword(),group.getAid()});
                    groupMenuIntent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_isGroupOwner", group.getAid().equals(myAid));
                    startActivityForResult(groupMenuIntent, 102);
                    return true;
                }
                // Other position types return false so the default long-press behaviour still
                // applies.
                return false;
            }
        });

        groupMenuIntent = new Intent(activity, LongPressGroupActivity.class);
        memberMenuIntent = new Intent(activity, LongPressMemberActivity.class);

        // The device id in hex form is compared with group and member aids to decide ownership and
        // self.
        myAid = TrackerUtils.getDeviceIdHex(activity);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from any other request are ignored.
        if ((102 != requestCode) && (103 != requestCode)) {
            return;
        }

        // groupPosition still refers to the group whose long press opened the menu.
        GroupBean group = MyApplication.groups.get(groupPosition);
        if (102 == requestCode) {
            // For the group menu, result 3 shares an invite, 5 deletes the group, and 4 renames it
            // using index 0 of the returned array. A rename to the same name is rejected locally
            // without a request.
            if (3 == resultCode) {
                inviteToJoin(group);
            } else if (5 == resultCode) {
                deleteGroup(group);
            } else if (4 == resultCode) {
                String[] newGroupInfo = data.getStringArrayExtra("com.obvarex.android.familytrackergg.intentExtraName_groupInfo");
                newGroupName = newGroupInfo[0];
                if (newGroupName.equals(group.getGroupName())) {
                    activity.showSnackbar(R.string.same_group_name);
                } else {
                    renameGroup(group, newGroupName);
                }
            }
        } else if (103 == requestCode) {
            // For the member menu, result 6 edits the member with the returned [name, phone]
            // array, and result 7 deletes the member. Any other result does nothing.
            MemberBean member = group.getListMember().get(childPosition);
            if (6 == resultCode) {
                String[] info = data.getStringArrayExtra("com.obvarex.android.familytrackergg.intentExtraName_memberInfo");
                newMemberName = info[0];
                newPhoneNo = info[1];
                editMember(group.getGroupNo(),group.getPassword(),member.getAid(),newMemberName,newPhoneNo);
            } else if (7 == resultCode) {
                deleteMember(group.getGroupNo(),group.getPassword(),member.getAid());
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A null or empty cache hides both views. Otherwise it rebuilds the maps and creates a new
     * adapter that binds "gnm"/"gno_pwd" and "nn"/"mt" to their view ids. When there is only one
     * group, it is expanded automatically.
     */
    public void showGroupList() {

        Log.d("FamilyTrackerGG", "show groupList---");

        if ((MyApplication.groups == null) || MyApplication.groups.size() < 1) {
            Log.d("FamilyTrackerGG", "GroupList:null---");
            hintView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            fillGroupData(MyApplication.groups);
            adapter = new SimpleExpandableListAdapter(
                    activity,
                    groupItems,
                    R.layout.group,
                    new String[]{"gnm", "gno_pwd"},
                    new int[]{R.id.group_name, R.id.group_no_password},
                    memberItems,
                    R.layout.child,
                    new String[]{"nn", "mt"},
                    new int[]{R.id.child_name, R.id.child_date}
            );
            listView.setAdapter(adapter);
            TrackerUtils.setIndicatorBounds(activity, listView, 35, 10);
            if (groupItems.size() == 1)
                listView.expandGroup(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("FamilyTrackerGG", "GroupList:onStart---");

        // The server is contacted only when the cache is null or empty; otherwise the cached
        // groups are shown as they are.
        if ((MyApplication.groups != null) && (MyApplication.groups.size() > 0)) {
            showGroupList();
        }
        else
            loadGroups();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
