/*
 * Sends the app's group, member, route and payment requests over HTTP and reports the results to
 * an Android Handler. The constructor reads the base URL into a static field, so the static URL
 * builders depend on a ServerApi having been constructed. Requests run asynchronously on OkHttp's
 * threads. A parsed ResponseBean is posted with a per-operation what code, a network or HTTP
 * failure posts 199, and a body that cannot be parsed posts 198. Delete and edit calls join their
 * fields with "<:>", encrypt the result with PasswordCipher and send it as the p query parameter
 * through sendRequest.
 */
package com.obvarex.android.familytrackergg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.alibaba.fastjson.JSON;
import com.obvarex.android.familytrackergg.bean.GroupBean;
import com.obvarex.android.familytrackergg.bean.ResponseBean;

import java.io.IOException;

public class ServerApi {
    private Context context;
    /**
     * Used by createGroup, joinGroup, downloadRoute and uploadPayment, and set through setHandler;
     * the methods that take their own handler parameter use that one instead.
     */
    private Handler handler;
    /**
     * One static client is shared by all instances, so connections and threads are pooled.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Static, yet set by every constructor, so the most recently constructed ServerApi decides the
     * URL for all of them.
     */
    private static String baseUrl;

    public ServerApi(Context context) {
        this.context = context;
        baseUrl = TrackerUtils.getServerBaseUrl(context);
    }

    /**
     * Each builder appends the page name directly to baseUrl, with no separator added.
     */
    public static String downloadGroupsUrl() {
        return baseUrl+ "downloadGroups.jsp";
    }
    public static String deleteGroupUrl() {
        return baseUrl+ "deleteGroup.jsp";
    }
    public static String editGroupUrl() {
        return baseUrl+ "editGroup.jsp";
    }
    public static String deleteMemberUrl() {
        return baseUrl+ "deleteMember.jsp";
    }
    public static String editMemberUrl() {
        return baseUrl+ "editMember.jsp";
    }
    public static String downloadRouteUrl() {
        return baseUrl+ "downloadRoute.jsp";
    }
    private String uploadGroupCreatingUrl() { return baseUrl+ "uploadGroupCreating.jsp"; }
    private String uploadGroupJoiningUrl() {
        return baseUrl+ "uploadGroupJoining.jsp";
    }
    private String uploadPaymentUrl() {
        return baseUrl+ "uploadPayment.jsp";
    }

    /**
     * Must be set before createGroup, joinGroup or downloadRoute is called for their results to be
     * delivered; while it is null, outcomes are only logged.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Posts the group as JSON. Success posts code 74 with the ResponseBean, a failure posts 199
     * and an unparsable body posts 198; a null group returns with no message.
     */
    public void createGroup(final GroupBean groupBean) {
        if(groupBean==null)
            return;

        RequestBody requestBody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(groupBean));
        Request request = new Request.Builder()
                .url(uploadGroupCreatingUrl())
                .post(requestBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("FamilyTrackerGG", "Failed to create a new group---");
                if(handler!=null) {
                    handler.sendEmptyMessage(199);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status is closed and reported as a failure.
                if (!response.isSuccessful()) {
                    response.close();
                    // Routing through onFailure reuses its logging and the 199 message, so HTTP
                    // errors and network errors look the same to the handler.
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    // string() reads the whole body and closes the response.
                    String body = response.body().string();

                    //You can read the response as JSON
                    ResponseBean result=null;
                    try {
                        // A fastjson error is caught and leaves result null, which becomes the 198
                        // message below.
                        result = JSON.parseObject(body, ResponseBean.class);
                    } catch (com.alibaba.fastjson.JSONException e) {
                        Log.e("FamilyTrackerGG", "JSONException", e);
                    }

                    if(handler!=null){
                        if(result!=null){
                            Message message = handler.obtainMessage(74, result);
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(198);
                        }

                    }
                }
            }
        });
    }

    /**
     * GET with ai, start and end appended to the query string without encoding; the result is
     * posted with code 86.
     */
    public void downloadRoute(final String ai, final long start, final long end) {
        Log.d("FamilyTrackerGG", "begin to download route---");
        Request request = new Request.Builder()
                .url(downloadRouteUrl()+"?ai="+ai+"&start="+String.valueOf(start)+"&end="+String.valueOf(end))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("FamilyTrackerGG", "Failed to download route---");
                if(handler!=null) {
                    handler.sendEmptyMessage(199);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    String body = response.body().string();

                    //You can read the response as JSON
                    ResponseBean result=null;
                    try {
                        result = JSON.parseObject(body, ResponseBean.class);
                    } catch (com.alibaba.fastjson.JSONException e) {
                        Log.e("FamilyTrackerGG", "JSONException", e);
                    }

                    if(handler!=null){
                        if(result!=null){
                            Message message = handler.obtainMessage(86, result);
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(198);
                        }
                    }
                }
            }
        });
    }

    /**
     * With a null object this sends a GET; otherwise it sends a JSON POST of the object. The
     * result goes to the handler passed here, not the field, tagged with the caller's what code. A
     * null URL or one shorter than 10 characters returns with no message.
     */
    public void sendRequest(final String url, final Object object, final int what, final Handler handler) {
        if(url==null || url.length()<10)
            return;

        Request.Builder builder;
        if(object==null) {
            builder = new Request.Builder().url(url);
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(object));
            builder = new Request.Builder().url(url).post(requestBody);
        }

        Request request = builder.build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("FamilyTrackerGG", "Failed to request url--- ");
                if(handler!=null) {
                    handler.sendEmptyMessage(199);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    String body = response.body().string();

                    //You can read the response as JSON
                    ResponseBean result=null;
                    try {
                        result = JSON.parseObject(body, ResponseBean.class);
                    } catch (com.alibaba.fastjson.JSONException e) {
                        Log.e("FamilyTrackerGG", "JSONException:"+body, e);
                    }

                    if(handler!=null){
                        if(result!=null){
                            Message message = handler.obtainMessage(what, result);
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(198);
                        }
                    }
                }
            }
        });
    }

    /**
     * Example envelope: ai "a1", nm "n" and vsn "3" become "a1<:>n<:>3" before encryption. A null
     * ai or nm, or an encryption error, returns with no message to the handler; success is posted
     * with code 82.
     */
    public void deleteGroup(final String ai, final String nm, final String vsn, final Handler handler) {
        if(ai==null || nm==null)
            return;

        String envelop=ai+"<:>"+nm+"<:>"+vsn;
        String payload;
        try {
            payload = PasswordCipher.encrypt("YOUR_ENCRYPTION_KEY", envelop);
        } catch (Exception e) {
            Log.e("FamilyTrackerGG", "DG: encrypt error", e);
            return;
        }

        // The null body makes sendRequest issue a GET, so the encrypted payload travels only in
        // the query string.
        sendRequest(deleteGroupUrl() + "?p=" + payload, null, 82, handler);
    }

    /**
     * The response body is read and discarded, and only failures reach the field handler, as 199.
     * The payment is sent as its float text; for example, 4.99f becomes "4.99".
     */
    public void uploadPayment(final String ai, final String nm, final String vsn, final String sku, final float payment) {
        Request request = new Request.Builder()
                .url(uploadPaymentUrl()+"?ai="+ai+"&nm="+nm+"&vsn="+vsn+"&sku="+sku+"&p="+String.valueOf(payment))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("FamilyTrackerGG", "Failed to upload payment ---");
                if(handler!=null) {
                    handler.sendEmptyMessage(199);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    // Reading the body also closes the response.
                    response.body().string();
                }
            }
        });
    }

    /**
     * Same envelope scheme with latLng as a fourth field; a null latLng also aborts, and success
     * is posted with code 83.
     */
    public void editGroup(final String ai, final String nm, final String vsn, final String latLng, final Handler handler) {
        if(ai==null || nm==null || latLng==null)
            return;

        String envelop=ai+"<:>"+nm+"<:>"+vsn+"<:>"+latLng;
        String payload;
        try {
            payload = PasswordCipher.encrypt("YOUR_ENCRYPTION_KEY", envelop);
        } catch (Exception e) {
            Log.e("FamilyTrackerGG", "DG: encrypt error", e);
            return;
        }

        sendRequest(editGroupUrl()+"?p="+payload, null, 83, handler);
    }

    /**
     * Six-field envelope of ai, nm, vsn, groupNm, groupPsw and memberName; only ai and nm are
     * checked for null, and success is posted with code 85.
     */
    public void editMember(final String ai, final String nm, final String vsn, final String groupNm, final String groupPsw,
                           final String memberName, final Handler handler) {
        if(ai==null || nm==null)
            return;

        String envelop=ai+"<:>"+nm+"<:>"+vsn+"<:>"+groupNm+"<:>"+groupPsw+"<:>"+memberName;
        String payload;
        try {
            payload = PasswordCipher.encrypt("YOUR_ENCRYPTION_KEY", envelop);
        } catch (Exception e) {
            Log.e("FamilyTrackerGG", "DG: encrypt error", e);
            return;
        }

        sendRequest(editMemberUrl() + "?p=" + payload, null, 85, handler);
    }

    /**
     * Same flow as createGroup against the joining page; success is posted with code 75.
     */
    public void joinGroup(final GroupBean groupBean) {
        if(groupBean==null)
            return;

        RequestBody requestBody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(groupBean));
        Request request = new Request.Builder()
                .url(uploadGroupJoiningUrl())
                .post(requestBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("FamilyTrackerGG", "Failed to join a group---");
                if(handler!=null) {
                    handler.sendEmptyMessage(199);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    String body = response.body().string();

                    //You can read the response as JSON
                    ResponseBean result=null;
                    try {
                        result = JSON.parseObject(body, ResponseBean.class);
                    } catch (com.alibaba.fastjson.JSONException e) {
                        Log.e("FamilyTrackerGG", "JSONException", e);
                    }

                    if(handler!=null){
                        if(result!=null){
                            Message message = handler.obtainMessage(75, result);
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(198);
                        }
                    }
                }
            }
        });
    }

    /**
     * Four-field envelope ending with groupNm; success is posted with code 84.
     */
    public void deleteMember(final String ai, final String nm, final String vsn, final String groupNm, final Handler handler) {
        if(ai==null || nm==null)
            return;

        String envelop=ai+"<:>"+nm+"<:>"+vsn+"<:>"+groupNm;
        String payload;
        try {
            payload = PasswordCipher.encrypt("YOUR_ENCRYPTION_KEY", envelop);
        } catch (Exception e) {
            Log.e("FamilyTrackerGG", "DG: encrypt error", e);
            return;
        }

        sendRequest(deleteMemberUrl() + "?p=" + payload, null, 84, handler);
    }
}
