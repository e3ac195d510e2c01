/*
 * Wraps the app's backend HTTP calls. Each method builds a string map of form fields, adds signing
 * fields where the endpoint needs them, and hands it to HttpUtils with a TextHttpResponseHandler
 * whose callbacks run after the method has returned. The static methods handle their own responses
 * by logging, saving VIP state and broadcasting, or calling a CallBack. The instance methods,
 * reached through getInstance, go through sendPost or sendGet and then http or httpGet, which pass
 * the raw response text to the caller's CallBack. User identity comes from UserManager and
 * AppManager, and the only shared mutable state is the static settingID.
 */
package com.wy.xringapp.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.wy.xringapp.MyApplication;
import com.wy.xringapp.handle.Comment;
import com.wy.xringapp.model.LoginInfo;
import com.wy.xringapp.model.MobileRingModel;
import com.wy.xringapp.model.PushModel;
import com.wy.xringapp.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

public class ApiTools {
    private static final String TAG = ApiTools.class.getName();
    /**
     * Created lazily by getInstance; the class has no instance fields, so this single object only
     * serves as the receiver for the instance methods.
     */
    private static ApiTools instance;

    /**
     * synchronized so two threads calling at once cannot both see null and each build a separate
     * instance.
     */
    public static synchronized ApiTools getInstance() {
        if (instance == null) {
            instance = new ApiTools();
        }
        return instance;
    }


    /***
     * 获取用户信息
     */
    public static void getUserInfo(final Context activity) {
        // The phone gates the request: if ValueUtil.StringEmpty reports it empty, or it has fewer
        // than 11 characters, the method ends with no request and no broadcast; a 7-character
        // "1380013" is skipped this way.
        String userPhone = UserManager.getPhone();
        if (ValueUtil.StringEmpty(userPhone) || userPhone.length() < 11) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        // The signature is taken while the map holds only timestamp and appKey, so phone, added
        // next, is sent but is not covered by sign.
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("phone", userPhone);
        String url = URLUtils.getUserInfo();

        RequestParams requestParams = new RequestParams(map);
        HttpUtils.getInstance();
        HttpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {

            public void onFailure(int statusCode, Header[] arg1, String arg2, Throwable arg3) {
                Log.e(TAG, "getUserInfo onFailure: " + arg2);
            }

            public void onSuccess(int statusCode, Header[] arg1, String arg2) {
                Log.i(TAG, "getUserInfo onSuccess: " + arg2);

                // An empty body is ignored without notice; otherwise the body is parsed as
                // LoginInfo and only its data field is used.
                if (!ValueUtil.StringEmpty(arg2)) {
                    Gson gson = new Gson();
                    LoginInfo loginInfo = gson.fromJson(arg2, LoginInfo.class);
                    if (loginInfo != null) {
                        //是否VIP 默认值
                        String isVip = "0";
                        String isVipRing = "0";
                        UserInfo userInfo = loginInfo.getData();
                        if (userInfo != null) {
                            //保存用户信息
                            UserManager.getInstance().setUserInfo(userInfo);
                            //用户VIP状态
                            if (!TextUtils.isEmpty(userInfo.getUserLevel()) && userInfo.getUserLevel().equalsIgnoreCase("1")) {
                                isVip = "1";
                            }
                            //VIP 彩铃
                            if (!TextUtils.isEmpty(userInfo.getVrbtLevel()) && userInfo.getVrbtLevel().equalsIgnoreCase("1")) {
                                isVipRing = "1";
                            }
                        }
                        //保存是否VIP
                        UserManager.getInstance().setVip(isVip, isVipRing);
                        //发送VIP广播
                        Intent intent = new Intent("com.wyapp.xring.VIP_ACTION");
                        // Sent through the Context passed in; any receiver registered for this
                        // action reads the VIP state just stored.
                        activity.sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /***
     * 按视频ID 上报计数
     *
     * @param type 统计类型
     */
    public static void addVideoRecordSetNum(final Context activity, final int type, String id) {
        // A non-empty id and a user in AppManager are both required; if either is missing the
        // method returns without a request and the caller gets no signal.
        if (ValueUtil.StringEmpty(id)) return;
        if (null == AppManager.getAppManager().getUserInfo()) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        // sign covers timestamp and appKey only; videoId, userId, channelCode and type are added
        // after it is computed.
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("videoId", id);
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        String url = URLUtils.getVideoRecordSetNum();

        map.put("channelCode", Comment.channelCode);
        // type is sent as decimal text, so 3 becomes "3"; the callbacks only log it together with
        // the response body.
        map.put("type", String.valueOf(type));
        RequestParams requestParams = new RequestParams(map);
        Log.e("video add", requestParams.toString());
        HttpUtils.getInstance();
        HttpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {

            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                Log.e(TAG, "onFailure addVideoRecordSetNum type " + type + arg2);
            }

            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                Log.i(TAG, "onSuccess addVideoRecordSetNum " + type + arg2);
            }
        });
    }

    /***
     * 按视频ID 上报计数
     *
     * @param id 视频ID
     */
    public static void addSetNum(final Context activity, final int type, String id) {
        // Same checks and fields as addVideoRecordSetNum; only the endpoint from
        // URLUtils.getVideoSetNum and the log text differ.
        if (ValueUtil.StringEmpty(id)) return;
        if (null == AppManager.getAppManager().getUserInfo()) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("videoId", id);
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        String url = URLUtils.getVideoSetNum();

        map.put("channelCode", Comment.channelCode);
        map.put("type", String.valueOf(type));
        RequestParams requestParams = new RequestParams(map);
        Log.e("video add", requestParams.toString());
        HttpUtils.getInstance();
        HttpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {

            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                Log.e(TAG, "onFailure addSetNum by type " + type + arg2);
            }

            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                Log.i(TAG, "onSuccess addSetNum by type " + type + arg2);
            }
        });
    }

    /**
     * Last setting ID returned by a successful bind; overwritten on each success and left
     * unchanged on failure.
     */
    private static String settingID;

    /***
     * 绑定用户手机号和辅助ID
     *
     * @param setID    辅助用户ID
     * @param callBack 收到回复后得到绑定的ID，或失败
     */
    public static void BindMobileSetID(final Context activity, String setID, final CallBack callBack) {
        // No user check is made here: AppManager must already hold user info, because its phone is
        // read directly.
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("phone", AppManager.getAppManager().getUserInfo().getUserPhone());
        map.put("mobileSetId", setID);

        String url = URLUtils.getBindMobileSetId();
        RequestParams requestParams = new RequestParams(map);
        HttpUtils.getInstance();
        HttpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {

            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                Log.e(TAG, "--->BindMobileSetId onFailure: " + arg2);
                callBack.failure(arg2);
            }

            // Success needs a parsed body whose code is 200; its msg is then the bound ID given to
            // callBack.success. A null parse or any other code, such as 500, reports the raw body
            // through callBack.failure.
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                Gson gson = new Gson();
                MobileRingModel model = gson.fromJson(arg2, MobileRingModel.class);
                if (null != model) {
                    if (model.getCode() == 200) {
                        settingID = model.getMsg();
                        callBack.success(settingID);
                        return;
                    }
                }
                callBack.failure(arg2);
            }
        });
    }


    /***
     * 上传日志，参数经过两次 URL 编码
     */
    public static void uploadLog(Context activity, String type, String logMsg) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);

        // userId is filled with the user's phone, not getId(), and the field is left out entirely
        // when no user is present.
        if (AppManager.getAppManager().getUserInfo() != null)
            map.put("userId", AppManager.getAppManager().getUserInfo().getUserPhone());
        map.put("channelCode", Comment.channelCode);
        String encodedType = null;
        String encodedMsg;
        // Each value is URL-encoded twice: "a b" becomes "a+b" after the first pass and "a%2Bb"
        // after the second, so getting the text back takes two decodings.
        try {
            encodedType = URLEncoder.encode(URLEncoder.encode(type, "utf-8"), "utf-8");
            encodedMsg = URLEncoder.encode(URLEncoder.encode(logMsg, "utf-8"), "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedMsg = null;
        }
        map.put("type", encodedType);
        map.put("logmsg", encodedMsg);
        String url = URLUtils.getMobile_video_ring_log();
        RequestParams requestParams = new RequestParams(map);
        HttpUtils.getInstance();
        HttpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {

            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                Log.e(TAG, "--->uploadLog onFailure: " + arg2);
            }

            // The response only affects logging: code 200 logs success, and any other result is
            // dropped without notice.
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                Gson gson = new Gson();
                MobileRingModel model = gson.fromJson(arg2, MobileRingModel.class);
                if (null != model) {
                    if (model.getCode() == 200) {
                        Log.i(TAG, "uploadLog onSuccess: ");
                    }
                }
            }
        });
    }

    /**
     * Uses the same endpoint as getUserInfo but returns the raw response to callBack instead of
     * storing VIP state; it needs a user in AppManager.
     */
    public void checkVip(Context context, final CallBack callBack) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", AppManager.getAppManager().getUserInfo().getUserPhone());
        sendPost(context, map, URLUtils.getUserInfo(), callBack);
    }

    /**
     * phone is read from AppManager without a null check, while userId falls back to "" when
     * UserManager holds no user.
     */
    public void doUnicomOrder(Context context, final CallBack callBack) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", AppManager.getAppManager().getUserInfo().getUserPhone());
        map.put("userId", UserManager.getInstance().getUserInfo() != null ? UserManager.getInstance().getUserInfo().getId() : "");
        map.put("umallCpid", Comment.videoCpid);
        map.put("sourceType", "1");
        // retUrl is built by string concatenation; with userId "42" it reads
        // "...reportStatus?userId=42&channelCode=<channel>&phone=<phone>", and with no UserManager
        // user the userId part is empty.
        map.put("retUrl", "https://ringtone.example/api/vrbt/reportStatus?userId=" + (UserManager.getInstance().getUserInfo() != null ? UserManager.getInstance().getUserInfo().getId() : "") + "&channelCode=" + Comment.channelCode + "&phone=" + AppManager.getAppManager().getUserInfo().getUserPhone());
        sendPost(context, map, URLUtils.unicomOrder, callBack);
    }

    public void doUnicomgetUserInfo(Context context, final CallBack callBack) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", AppManager.getAppManager().getUserInfo().getUserPhone());
        map.put("userId", UserManager.getInstance().getUserInfo() != null ? UserManager.getInstance().getUserInfo().getId() : "");
        sendPost(context, map, URLUtils.unicomgetUserInfo, callBack);
    }

    public void doUnicomSetRing(Context context, String ringId, final CallBack callBack) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", AppManager.getAppManager().getUserInfo().getUserPhone());
        map.put("userId", UserManager.getInstance().getUserInfo() != null ? UserManager.getInstance().getUserInfo().getId() : "");
        map.put("ringId", ringId);
        sendPost(context, map, URLUtils.unicomSetRing, callBack);
    }

    /**
     * Sent as a GET through sendGet, so unlike the POST calls it carries no timestamp, appKey,
     * sign or channelCode, only the three fields set here.
     */
    public void unSubVideoVip(Context context, final CallBack callBack) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "unsub");
        map.put("cpid", "1063");
        map.put("phone", AppManager.getAppManager().getUserInfo().getUserPhone());
        sendGet(context, map, "http://api.ringtone.example:8209/requestApi/v159/unicomFiveVrbt/action", callBack);
    }

    public void doReadActivePush(Context context, PushModel model, final CallBack callBack) {
        // A null model returns before any request and without calling callBack, so a caller
        // waiting on the callback hears nothing.
        if (model == null) return;
        int pushType = model.getPushCode();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", UserManager.getInstance().getUserInfo() != null ? UserManager.getInstance().getUserInfo().getId() : "");
        map.put("channelCode", Comment.channelCode);
        // pushCode is the model's int as decimal text. channelCode set just above repeats what
        // sendPost adds; caller entries are copied last, so this one wins, though both come from
        // Comment.channelCode.
        map.put("pushCode", String.valueOf(pushType));
        sendPost(context, map, URLUtils.getActiveReadPush(), callBack);
    }

    /***
     * 读取推送数据
     */
    public void doGetActivePush(Context context, String type, final CallBack callBack) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", UserManager.getInstance().getUserInfo() != null ? UserManager.getInstance().getUserInfo().getId() : "");
        map.put("channelCode", Comment.channelCode);
        map.put("type", type);
        sendPost(context, map, URLUtils.getActiveGetPush(), callBack);
    }

    /***
     * 删除铃声
     */
    public void doDeleteRing(Context context, String ringIds, final CallBack callBack) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", UserManager.getInstance().getUserInfo() != null ? UserManager.getInstance().getUserInfo().getId() : "");
        // ringIds is forwarded unchanged as idStr, with no check here for null or empty.
        map.put("idStr", ringIds);
        sendPost(context, map, URLUtils.getDeletePublishRing(), callBack);
    }

    /**
     * 删除视频
     */
    public void doDeleteVideo(Context context, String videoIds, final CallBack callBack) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", UserManager.getInstance().getUserInfo() != null ? UserManager.getInstance().getUserInfo().getId() : "");
        // Same shape as doDeleteRing, with videoIds as idStr sent to the video delete endpoint.
        map.put("idStr", videoIds);
        sendPost(context, map, URLUtils.getDeletePublishVideo(), callBack);
    }

    /**
     * Base fields go in first: sign is computed from timestamp and appKey alone, then channelCode
     * and sign are added. Every caller entry is copied in last and replaces any base key with the
     * same name, so a caller's "channelCode" overrides the default.
     */
    private void sendPost(Context context, Map<String, String> param, String url, final CallBack callBack) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("channelCode", Comment.channelCode);
        map.put("sign", sign);

        Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> item = it.next();
            map.put(item.getKey(), item.getValue());
        }
        RequestParams requestParams = new RequestParams(map);
        http(context, requestParams, url, callBack);
    }

    /**
     * Copies param into a new map for RequestParams; no signing or channel fields are added.
     */
    private void sendGet(Context context, Map<String, String> param, String url, final CallBack callBack) {
        Map<String, String> map = new HashMap<String, String>();

        Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> item = it.next();
            map.put(item.getKey(), item.getValue());
        }
        RequestParams requestParams = new RequestParams(map);
        httpGet(context, requestParams, url, callBack);
    }

    /**
     * Routes every outcome to callBack. An error passes its body to failure, and a non-empty body
     * goes to success. An empty body also counts as failure, with a fixed message meaning "request
     * succeeded but data is empty".
     */
    private void http(Context activity, RequestParams requestParams, String url, final CallBack callBack) {
        HttpUtils.getInstance();
        HttpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {

            public void onFailure(int statusCode, Header[] headers, String content, Throwable arg3) {
                Log.e(TAG, "onFailure: " + content);
                setError(callBack, content);

            }

            public void onSuccess(int statusCode, Header[] arg1, String content) {
                if (!ValueUtil.StringEmpty(content)) {
                    setData(callBack, content);
                } else {
                    setError(callBack, "请求成功，但数据为空");
                }
            }
        });
    }

    /**
     * Same response handling as http, but the request is made with HttpUtils.get.
     */
    private void httpGet(Context activity, RequestParams requestParams, String url, final CallBack callBack) {
        HttpUtils.getInstance();
        HttpUtils.get(activity, url, requestParams, new TextHttpResponseHandler() {

            public void onFailure(int statusCode, Header[] headers, String content, Throwable arg3) {
                Log.e(TAG, "onFailure: " + content);
                setError(callBack, content);

            }

            public void onSuccess(int statusCode, Header[] arg1, String content) {
                if (!ValueUtil.StringEmpty(content)) {
                    setData(callBack, content);
                } else {
                    setError(callBack, "请求成功，但数据为空");
                }
            }
        });
    }

    /**
     * Variant without a callback: the response is only logged and nothing is reported back.
     */
    private void http(Context activity, RequestParams requestParams, String url) {
        HttpUtils.getInstance();
        HttpUtils.post(activity, url, requestParams, new TextHttpResponseHandler() {

            public void onFailure(int statusCode, Header[] headers, String content, Throwable arg3) {
                Log.e(TAG, "onFailure: " + content);
            }

            public void onSuccess(int statusCode, Header[] arg1, String response) {
                Log.i(TAG, "onSuccess: ");
            }
        });
    }


    /**
     * Receives the outcome of the instance-method requests: success gets the raw response text,
     * which callers parse themselves, and failure gets the error body or a fixed message.
     */
    public interface CallBack {
        void success(String data);

        void failure(String data);
    }

    /**
     * Forwards to callBack.success; callBack is called without a null check, so callers must
     * supply one.
     */
    private void setData(CallBack callBack, String data) {
        callBack.success(data);
    }

    /**
     * Forwards to callBack.failure under the same non-null requirement as setData.
     */
    private void setError(CallBack callBack, String data) {
        callBack.failure(data);
    }
}
