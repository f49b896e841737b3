/*
 * Shows the edit and delete actions for one group member and returns the choice to its caller
 * through a result code. The caller passes a member info array of at least three strings: nickname
 * at index 0, the value insertPhone stores the phone under at index 1, and phone at index 2. It
 * also passes flags saying whether the member is this device and whether this device owns the
 * group. Editing yourself sends the new nickname and phone back to the caller. Editing another
 * member stores the phone in the local database and finishes.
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
import com.obvarex.android.familytrackergg.TrackerDb;
import com.obvarex.android.familytrackergg.TrackerUtils;

public class LongPressMemberActivity extends Activity {
    private boolean isSelf;
    private boolean isGroupOwner;
    private Context context;
    private EditText nicknameInput;
    private EditText phoneInput;
    private TrackerDb trackerDb;
    private String action;
    private String[] memberInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longpress_member);
        context = this;
        // Opened before the array check, so the close in onDestroy has an open database to close
        // even on the early exit.
        trackerDb = new TrackerDb(this);
        trackerDb.open();
        memberInfo = getIntent().getStringArrayExtra("com.obvarex.android.familytrackergg.intentExtraName_memberInfo");
        // Fewer than three elements closes the screen with no result set.
        if(memberInfo==null||memberInfo.length<3){
            finish();
            return;
        }
        setTitle(memberInfo[0]);
        isSelf = getIntent().getBooleanExtra("com.obvarex.android.familytrackergg.intentExtraName_isMemberSelf",false);
        isGroupOwner = getIntent().getBooleanExtra("com.obvarex.android.familytrackergg.intentExtraName_isGroupOwner",false);

        nicknameInput = (EditText) findViewById(R.id.etNickname);
        nicknameInput.setText(memberInfo[0]);
        phoneInput = (EditText)findViewById(R.id.etPhone);
        // The phone field is filled from index 2, and the change check below compares against
        // index 2 too.
        phoneInput.setText(memberInfo[2]);
        findViewById(R.id.llContent).setVisibility(View.GONE);

        // Only your own name can be edited; another's phone is saved on this device only.
        if(!isSelf)
            nicknameInput.setEnabled(false);

        // A group owner viewing their own entry can edit it but not delete it.
        if(isGroupOwner&&isSelf)
            findViewById(R.id.llDelete).setVisibility(View.GONE);

        // Edit hides both action rows, opens the form and records the pending action for confirm.
        findViewById(R.id.llEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.llDelete).setVisibility(View.GONE);
                findViewById(R.id.llEdit).setVisibility(View.GONE);
                findViewById(R.id.llContent).setVisibility(View.VISIBLE);
                findViewById(R.id.tvDeleteHint).setVisibility(View.GONE);
                action = "edit";
            }
        });
        findViewById(R.id.llDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete opens the same form with the editable fields hidden.
                findViewById(R.id.llEdit).setVisibility(View.GONE);
                findViewById(R.id.llDelete).setVisibility(View.GONE);
                findViewById(R.id.llContent).setVisibility(View.VISIBLE);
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
                // Delete returns result code 7.
                if("delete".equals(action)) {
                    setResult(7);
                }else if("edit".equals(action)) {
                    String phone = TrackerUtils.sanitizeString(phoneInput.getText().toString().trim());
                    // For this device, the nickname must be non-empty and free of "<:>", and the
                    // phone must be non-empty; a failure shows a toast, focuses the field and
                    // keeps the screen open. If both match the values passed in, the result is 0,
                    // the same value as RESULT_CANCELED; otherwise it is 6 with a two-element
                    // array of nickname and phone.
                    if(isSelf) {
                        String nickname = TrackerUtils.sanitizeString(nicknameInput.getText().toString().trim());
                        if ("".equals(nickname)) {
                            ToastUtil.showToast(context, R.string.empty_member_name, Toast.LENGTH_SHORT);
                            nicknameInput.requestFocus();
                            return;
                        } else if (nickname.contains("<:>")) {
                            ToastUtil.showToast(context, R.string.must_no_delimeter, Toast.LENGTH_SHORT);
                            nicknameInput.requestFocus();
                            return;
                        } else if ("".equals(phone)) {
                            ToastUtil.showToast(context, R.string.empty_member_name, Toast.LENGTH_SHORT);
                            phoneInput.requestFocus();
                            return;
                        }
                        if (nickname.equals(memberInfo[0]) && phone.equals(memberInfo[2])) {
                            setResult(0);
                        } else {
                            Intent intent = new Intent();
                            String[] newMemberInfo = {nickname, phone};
                            intent.putExtra("com.obvarex.android.familytrackergg.intentExtraName_memberInfo", newMemberInfo);
                            setResult(6, intent);
                        }
                    }else {
                        // For another member, the sanitized phone goes straight into the local
                        // database without the empty check, and the caller gets 0.
                        trackerDb.insertPhone(memberInfo[1],phone);
                        setResult(0);
                    }
                }else {
                    // With no action chosen, confirm does nothing.
                    return;
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This guarded close pairs with the open in onCreate.
        if(trackerDb!=null)
            trackerDb.close();
    }
}
