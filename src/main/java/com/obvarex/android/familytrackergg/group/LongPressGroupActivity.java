/*
 * Shows the actions for one group (invite, edit name or delete) and reports the choice to its
 * caller through a result code. The caller passes the group info as a four-element string array,
 * with name, number and password first. It also passes an owner flag that decides whether edit and
 * delete are offered. Choosing edit or delete reveals a form whose confirm button validates a new
 * name or confirms the delete, while invite returns at once.
 */
package com.obvarex.android.familytrackergg.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvarex.android.familytrackergg.R;
import com.obvarex.android.familytrackergg.ToastUtil;
import com.obvarex.android.familytrackergg.TrackerUtils;

public class LongPressGroupActivity extends Activity {
    private Context context;
    private EditText groupNameInput;
    private EditText groupPasswordInput;
    private EditText groupNoInput;
    private String[] groupInfo;
    private String action;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longpress_group);
        context = this;
        // Any array other than exactly four elements closes the screen without setting a result.
        groupInfo = getIntent().getStringArrayExtra("com.obvarex.android.familytrackergg.intentExtraName_groupInfo");
        if(groupInfo==null||groupInfo.length!=4){
            finish();
            return;
        }
        setTitle(groupInfo[0]);

        boolean isGroupOwner = getIntent().getBooleanExtra("com.obvarex.android.familytrackergg.intentExtraName_isGroupOwner", false);
        // Non-owners see only the invite row.
        if(!isGroupOwner) {
            findViewById(R.id.llEdit).setVisibility(View.GONE);
            findViewById(R.id.llDelete).setVisibility(View.GONE);
        }

        groupNameInput = (EditText) findViewById(R.id.etGroupName);
        groupPasswordInput = (EditText)findViewById(R.id.etGroupPwd);
        groupNoInput = (EditText)findViewById(R.id.etGroupNo);
        groupNameInput.setText(groupInfo[0]);
        groupNoInput.setText(groupInfo[1]);
        groupPasswordInput.setText(groupInfo[2]);

        // The group number is shown but cannot be changed.
        groupNoInput.setEnabled(false);
        // The form with confirm and cancel stays hidden until edit or delete is chosen.
        findViewById(R.id.llContent).setVisibility(View.GONE);
        findViewById(R.id.llInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invite needs no confirmation and returns result code 3 with no data.
                action = "invite";
                setResult(3);
                finish();
            }
        });
        findViewById(R.id.llEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit replaces the action rows with the form and records the pending action for
                // confirm.
                findViewById(R.id.llInvite).setVisibility(View.GONE);
                findViewById(R.id.llContent).setVisibility(View.VISIBLE);
                findViewById(R.id.llEdit).setVisibility(View.GONE);
                findViewById(R.id.llDelete).setVisibility(View.GONE);
                findViewById(R.id.tvDeleteHint).setVisibility(View.GONE);
                action = "edit";
            }
        });
        findViewById(R.id.llDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete shows the same form but hides its editable part, leaving the delete hint
                // and the buttons.
                findViewById(R.id.llInvite).setVisibility(View.GONE);
                findViewById(R.id.llContent).setVisibility(View.VISIBLE);
                findViewById(R.id.llEdit).setVisibility(View.GONE);
                findViewById(R.id.llDelete).setVisibility(View.GONE);
                findViewById(R.id.llEditContent).setVisibility(View.GONE);
                action = "delete";

            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete returns result code 5. Edit rejects an empty name or one containing "<:>"
                // and keeps the screen open. An unchanged name returns 0, the same value as
                // RESULT_CANCELED, and a new name returns 4 with a two-element array holding the
                // name and an empty string. With no action chosen, confirm does nothing.
                if("delete".equals(action)) {
                    setResult(5);
                }else if("edit".equals(action)) {
                    String groupName = TrackerUtils.sanitizeString(groupNameInput.getText().toString());
                    if("".equals(groupName)){
                        ToastUtil.showToast(context, R.string.empty_group_info, Toast.LENGTH_SHORT);
                        groupNameInput.requestFocus();
                        return ;
                    }else if(groupName.contains("<:>")){
                        ToastUtil.showToast(context, R.string.must_no_delimeter, Toast.LENGTH_SHORT);
                        groupNameInput.requestFocus();
                        return ;
                    }
                    if(groupInfo[0].equals(groupName)){
                        setResult(0);
                    }else {
                        Intent intent = new Intent();
                        String[] newGroupInfo = {groupName, ""};
                        intent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_groupInfo",newGroupInfo);
                        setResult(4,intent);
                    }
                }else {
                    return;
                }
                finish();
            }
        });
    }
}
