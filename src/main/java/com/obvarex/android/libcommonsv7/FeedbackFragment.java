/*
 * Reads a name, a contact and feedback text from a form, sends them with app and device details as
 * query parameters of one HTTP GET through OkHttp, and shows the result in a dialog. Tapping send
 * runs submitForm, which checks the text, disables the button and calls submitFeedback. The
 * asynchronous callback passes the reply body, or an empty string on failure, to handleReply.
 * handleReply reads a total value and posts a success or failure dialog to the UI thread. Focusing
 * an empty contact field opens an account picker, and its result fills that field.
 */
package com.obvarex.android.libcommonsv7;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.obvarex.android.familytrackergg.TrackerUtils;
import com.obvarex.android.libcommonsv7.AppResourceIds.LayoutResources;
import com.obvarex.android.libcommonsv7.AppResourceIds.StringResources;
import com.obvarex.android.libcommonsv7.AppResourceIds.ViewIdResources;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects feedback from the user and uploads it.
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener {
    /**
     * Form widgets found in onCreateView. submitForm reads them, and the failure dialog enables
     * sendButton again.
     */
    private EditText nameEdit;
    private EditText contactEdit;
    private EditText feedbackEdit;
    private CheckBox shareCheckBox;
    private Button sendButton;

    private String param1Value;
    private String param2Value;

    private View rootView;
    /**
     * Set in onAttach and used as the Context for preferences, toasts, dialogs and runOnUiThread.
     */
    private Activity activity;

    /**
     * Static, so every instance of the fragment shares one client along with its connection pool
     * and threads.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Built in onCreateView with ACTION_SEND and text/plain; shareFeedback adds the text on each
     * use.
     */
    private Intent shareIntent;

    public FeedbackFragment() {
    }

    /**
     * Builds the GET URL from a base URL plus the ap, v, im and fp values and the three user
     * fields, then enqueues the request so the network call runs off the main thread. The base URL
     * is read through TrackerUtils.getPrefString under the key FeedbackUrl, with a built-in
     * default passed in.
     */
    private void submitFeedback(String name, String contact, String feedback) {
        // 1000 is only the starting capacity; longer text grows the builder.
        StringBuilder sb = new StringBuilder(1000);
        sb.append(TrackerUtils.getPrefString(activity, "FeedbackUrl", "https://www.vendor.example/z3/jsp2/androidFeedback.jsp"));
        sb.append("?ap=");
        sb.append(getString(AppResourceIds.StringResources.app_name_en));
        sb.append("&v=");
        sb.append(getString(AppResourceIds.StringResources.app_version));
        sb.append("&im=");
        sb.append(TrackerUtils.getDeviceIdHex(activity));
        sb.append("&fp=");
        sb.append(Build.FINGERPRINT);

        // The user text is URL-encoded because spaces, & or = would otherwise break the query; for
        // example "a&b" becomes a%26b.
        try {
            sb.append("&nm=");
            sb.append(URLEncoder.encode(name, "UTF-8"));
            sb.append("&p=");
            sb.append(URLEncoder.encode(contact, "UTF-8"));
            sb.append("&fb=");
            sb.append(URLEncoder.encode(feedback, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e("libZihuaCommonsv7","UnsupportedEncodingException",e);
            // On this path no request is sent and handleReply is not called.
            return;
        }

        Log.d("libZihuaCommonsv7",sb.toString());
        Request request = new Request.Builder().url(sb.toString()).build();

        // enqueue runs these callbacks on an OkHttp worker thread, which is why handleReply posts
        // its dialog through runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("libZihuaCommonsv7", "Failed to upload a new group" + "  ------");
                // An empty reply has no braces, so handleReply leaves total at -1 and shows the
                // failure dialog.
                handleReply("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-success status is closed and shown as a failed upload.
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    // string() reads the whole body into memory and closes it.
                    String responseStr = response.body().string();
                    Log.d("libZihuaCommonsv7", "Succeed to receive reply from feedback:" + responseStr);
                    handleReply(responseStr);
                }
            }
        });
    }

    /**
     * All three fields pass through TrackerUtils.sanitizeString before the empty check and before
     * sending.
     */
    private void submitForm() {
        String email = TrackerUtils.sanitizeString(contactEdit.getText().toString());
        String feedback = TrackerUtils.sanitizeString(feedbackEdit.getText().toString());
        String name = TrackerUtils.sanitizeString(nameEdit.getText().toString());

        // The feedback text must be non-empty after sanitizeString; name and contact may be empty.
        if ("".equals(feedback)) {
            Toast.makeText(activity, StringResources.emptyFeedback, Toast.LENGTH_SHORT).show();
            feedbackEdit.requestFocus();
        } else {
            // The button is disabled before the request, so repeated taps cannot send the feedback
            // twice while it is in flight.
            sendButton.setEnabled(false);
            submitFeedback(name, email, feedback);
            // Sharing starts right after the upload is queued and does not wait for its reply.
            if (shareCheckBox.isChecked())
                shareFeedback(feedback);
        }
    }

    private void shareFeedback(String feedbackText) {
        String title = activity.getString(StringResources.share);
        // Builds the app name in brackets followed by the feedback, for example [Name]great app.
        String text = "[" + activity.getString(StringResources.app_name) + "]" + feedbackText;
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows an app picker titled with the share string.
        startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * Takes the text from the first { through the first } and parses it as JSON, so only a flat
     * object is read whole. For example, a reply of ok {"total":1} yields total 1. A missing brace
     * throws StringIndexOutOfBoundsException, which is caught as IndexOutOfBoundsException, and
     * bad JSON throws JSONException; both leave total at -1.
     */
    private void handleReply(String response) {
        int total = -1;
        try {
            int start = response.indexOf("{"), end = response.indexOf("}") + 1;
            String result = response.substring(start, end);
            JSONObject json = new JSONObject(result);
            total = (Integer) json.get("total");
        } catch (IndexOutOfBoundsException e) {
        } catch (JSONException e) {
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final int finalTotal = total;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder;
                // A reply that comes after the user has left the screen shows nothing.
                if (!isAdded())
                    return;

                // Only a total of exactly 1 counts as success; any other value, including -1,
                // shows the failure dialog.
                if (finalTotal == 1) {
                    builder = new AlertDialog.Builder(FeedbackFragment.this.activity)
                            .setTitle(getString(StringResources.feedback))
                            .setMessage(StringResources.feedbackSuccess)
                            .setCancelable(false)
                            .setPositiveButton(getString(StringResources.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Confirming the success dialog closes the whole host
                                    // activity.
                                    FeedbackFragment.this.activity.finish();
                                }
                            });
                } else {
                    builder = new AlertDialog.Builder(FeedbackFragment.this.activity)
                            .setTitle(getString(StringResources.feedback))
                            .setMessage(StringResources.feedbackFail)
                            .setCancelable(false)
                            .setPositiveButton(getString(StringResources.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Confirming the failure dialog enables the button again and
                                    // clears the feedback text.
                                    sendButton.setEnabled(true);
                                    feedbackEdit.setText("");
                                    dialog.dismiss();
                                }
                            });
                }
                builder.create().show();
            }
        });
    }


    // start onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutResources.fragment_feedback, container, false);
        nameEdit = (EditText) rootView.findViewById(ViewIdResources.etName);
        contactEdit = (EditText) rootView.findViewById(ViewIdResources.etContact);
        feedbackEdit = (EditText) rootView.findViewById(ViewIdResources.etFeedback);
        shareCheckBox=(CheckBox)rootView.findViewById(ViewIdResources.cbxShare);
        sendButton = (Button)rootView.findViewById(ViewIdResources.btnSend);
        sendButton.setOnClickListener(this);
        // Hiding the checkbox does not change its checked state, which submitForm still reads.
        shareCheckBox.setVisibility(View.GONE);

        contactEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only an empty contact field opens the picker on focus, so a typed value is never
                // replaced.
                if(hasFocus && ((EditText)v).getText().toString().length() == 0){
                try {  
                    // Choices are limited to accounts of type com.google, and request code 11 is
                    // the value onActivityResult checks for.
                    Intent emailPicker = AccountPicker.newChooseAccountIntent(null, null,
                        new String[] { "com.google" }, false, null, null, null,  
                          null);  
                    startActivityForResult(emailPicker, 11);  
                }  
                // Missing Google Play services, this just to satisfy the compiler  
                catch (ActivityNotFoundException e) {  
                } 
                }
            }
        });

        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        return rootView;
    }
    // end onCreateView
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Activity result when an email account is picked  
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {  
            // Get the email  
            String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);  
            // Only the picker request with RESULT_OK reaches this line, so a cancelled picker
            // leaves the field empty.
            contactEdit.setText(email);
        }  
    
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity once the fragment is attached, so later callbacks use this
        // field instead of calling getActivity.
        activity = getActivity();
    }

    // start onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }
    }
    // end onCreate


    @Override
    public void onClick(View v) {
        // Only sendButton has this listener, so the check matches send taps.
        if (v.getId() == ViewIdResources.btnSend) {
            submitForm();
        }
    }
}
