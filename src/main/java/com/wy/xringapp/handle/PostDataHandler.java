/*
 * Builds the parameter maps for the app's backend requests and sends them. Most methods first put
 * a timestamp and appKey, sign just those two entries with the shared secret, and only then add
 * their own fields, so the sign never covers the later fields. setFeedBack uploads through the
 * HTTP library directly. The other methods that send go through postData, which posts on a new
 * background thread and calls failure when the response text is "-1" and result for anything else.
 * getSmsCode and the calls to the port 8209 endpoint send no timestamp or sign, and the port 8209
 * calls choose their operation with a "method" field.
 */
package com.wy.xringapp.handle;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.wy.xringapp.model.SmsCodeInfo;
import com.wy.xringapp.tools.HttpTools;
import com.wy.xringapp.tools.HttpUtils;
import com.wy.xringapp.tools.Md5Util;
import com.wy.xringapp.tools.SystemTool;
import com.wy.xringapp.tools.URLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class PostDataHandler {

    /**
     * Only setFeedBack uses this instance, to set a timeout of 30000 before its upload; the upload
     * itself goes through the static post method.
     */
    private static HttpUtils httpUtils = new HttpUtils();

    /**
     * Callers get the raw response text in result; for requests sent through postData, both
     * methods run on that request's worker thread, not the main thread.
     */
    public static interface CallBack {
        public void result(String data);
        void failure();
    }

    public static void imeiLogin(Context context, final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        // The sign is taken here, before loginType and account are added, so it covers only
        // timestamp and appKey.
        String sign = Md5Util.sign(data, Comment.secret);
        data.put("loginType", "4"); // 0为手机号验证码登录，1为免密登录，2为短信免密登录，4为免手机号IMEI登录
        String imei = SystemTool.getIMEI(context);
        // Without an IMEI no request is made and result(null) runs at once on the caller's thread,
        // so a result handler must accept null.
        if (imei == null) {
            back.result(null);
            return;
        }
        data.put("account", imei);
        data.put("sign", sign);

        postData("https://ringapp.example/api/user/login", data, back);
    }

    /**
     * The sid comes from the SMS code reply in codeInfo; any exception, such as a null codeInfo,
     * is only printed and neither callback fires.
     */
    public static void phoneLogin(String phone, String smsCode, SmsCodeInfo codeInfo, final CallBack back) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("timestamp", "" + SystemTool.getTime());
            data.put("appKey", Comment.appkey);
            String sign = Md5Util.sign(data, Comment.secret);

            data.put("loginType", "0"); // 0为手机号验证码登录，1为免密登录，2为短信免密登录，4为免手机号IMEI登录
            data.put("sid", codeInfo.getData());
            data.put("smsCode", smsCode);
            data.put("account", phone);
            data.put("sign", sign);

            postData("https://ringapp.example/api/user/login", data, back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最新或最热的歌曲
     * @param pageNum 页数
     * @param newOrHot 0 最热，1 最新
     */
    public static void getNewHotSong(int pageNum, int newOrHot, final CallBack back) {
        Log.e("hotPage", "hotPage_" + pageNum);
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(data, Comment.secret);
        data.put("sign", sign);

        data.put("userId", DataHandler.getUserId());
        // Pages hold a fixed 12 rows, so pageNum 3 asks for rows 25 to 36 if the server counts
        // pages from 1.
        data.put("pageSize", "12");
        data.put("pageNum", "" + pageNum);
        data.put("newOrHot", "" + newOrHot);

        postData("https://ringapp.example/api/ring/list", data, back);
    }

    /**
     * Same endpoint as getCrbtData but with a fixed userId and page 1 instead of the stored user
     * and the caller's page.
     */
    public static void getTest(final CallBack back) {
        Log.e("hotPage", "hotPage_hello");
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(data, Comment.secret);
        data.put("sign", sign);

        data.put("userId", "12345678910");
        data.put("pageSize", "12");
        data.put("pageNum", "1");

        postData("https://ringapp.example/api/ring/CRBTList", data, back);
    }

    public static void getCrbtData(int pageNum, final CallBack back) {
        Log.e("crbtPage", "crbtPage_hello");
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(data, Comment.secret);
        data.put("sign", sign);

        data.put("userId", DataHandler.getUserId());
        data.put("pageSize", "12");
        data.put("pageNum", "" + pageNum);

        postData("https://ringapp.example/api/ring/CRBTList", data, back);
    }

    /**
     * 搜索
     *
     * @param keyword 关键词
     * @param pageNum 页数
     */
    public static void doSearchInfo(String keyword, int pageNum, final CallBack back) {
        try {
            // A null keyword throws here; the catch below only prints it, so no callback fires.
            String key = keyword.trim();
            Map<String, String> data = new HashMap<>();
            data.put("timestamp", "" + SystemTool.getTime());
            data.put("appKey", Comment.appkey);
            data.put("sign", Md5Util.sign(data, Comment.secret));

            data.put("userId", DataHandler.getUserId());
            // The keyword is URL-encoded twice: "a b" becomes "a+b" and then "a%2Bb".
            data.put("keyword", URLEncoder.encode(URLEncoder.encode(key, "utf-8"), "utf-8"));
            data.put("pageSize", "12");
            data.put("pageNum", "" + pageNum);

            postData("https://ringapp.example/api/search", data, back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取专辑详细信息
     *
     * @param pageNum 页数
     */
    public static void getAlbumDetailInfo(String albumId, int pageNum, final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());

        data.put("appKey", Comment.appkey);

        data.put("sign", Md5Util.sign(data, Comment.secret));
        data.put("userId", DataHandler.getUserId());
        data.put("albumId", albumId);
        data.put("pageSize", "12");
        data.put("pageNum", pageNum + "");

        postData("https://ringapp.example/api/album/detail", data, back);
    }

    /**
     * 获取首页排行榜
     */
    public static void getBillBoardInfo(final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        data.put("sign", Md5Util.sign(data, Comment.secret));
        data.put("userId", DataHandler.getUserId());
        // First page of up to 15 billboard entries.
        data.put("pageSize", "15");
        data.put("pageNum", "1");
        data.put("newOrHot", "1");  // 0 最热，1 最新

        postData("https://ringapp.example/api/album/billboard", data, back);
    }

    /**
     * 热搜词
     */
    public static void getHotSearchInfo(final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        data.put("sign", Md5Util.sign(data, Comment.secret));
        // Carries no userId; asks for 9 hot search words.
        data.put("pageSize", "9");

        postData("https://ringapp.example/api/hotSearch", data, back);
    }

    /**
     * 喜欢
     */
    public static void doLike(int type, String typeId, final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        data.put("sign", Md5Util.sign(data, Comment.secret));

        data.put("userId", DataHandler.getUserId());
        data.put("typeId", typeId);
        data.put("type", "2"); // type     1评论,2铃音, 3 专辑

        postData("https://ringapp.example/api/comment/toLike", data, back);

    }

    /**
     * 获取我喜欢的歌曲
     */
    public static void getMyLike(final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        data.put("sign", Md5Util.sign(data, Comment.secret));

        data.put("userId", DataHandler.getUserId());
        data.put("type", "2");
        data.put("pageNum", "1");
        // One request for the first page of up to 50 liked songs.
        data.put("pageSize", "50");

        postData("https://ringapp.example/api/comment/myLikeList", data, back);
    }

    /**
     * post方式获取短信验证码
     *
     * @param mobile 手机号
     */
    public static void getSmsCode(String mobile, final CallBack back) {
        // Sends only the SMS type, app type and phone, with no timestamp, appKey or sign.
        Map<String, String> data = new HashMap<>();
        data.put("smsType", "0");
        data.put("appType", "2");
        data.put("phone", mobile);

        postData("https://ringapp.example/api/sms/getSmsCode", data, back);
    }

    /**
     * 获取热门视频彩铃
     */
    public static void getHotRing(final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        data.put("sign", Md5Util.sign(data, Comment.secret));

        postData("https://ringapp.example/api/custom/ringList", data, back);
    }

    public static void getBannerData(final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        data.put("sign", Md5Util.sign(data, Comment.secret));

        data.put("channelCode", Comment.channelCode);

        postData("https://ringapp.example/api/rotation", data, back);
    }

    /**
     * 检查软件更新
     *
     * @param versionChannel 渠道码
     * @param callBack    回调
     */
    public static void checkUpdate(int versionChannel, final CallBack callBack) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        data.put("sign", Md5Util.sign(data, Comment.secret));

        data.put("channelCode", Comment.channelCode);
        // versionChannel travels as its decimal string, e.g. 3 becomes "3".
        data.put("versionChannel", String.valueOf(versionChannel));
        postData("https://ringapp.example/api/version/newest", data, callBack);
    }

    /**
     * 意见反馈
     */
    public static void setFeedBack(Context context, String opinion, List<File> files, final CallBack callBack) {
        // A null or empty opinion ends the call with no request and no callback.
        if (opinion == null || opinion.length() == 0) return;
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        data.put("sign", Md5Util.sign(data, Comment.secret));

        data.put("userId", DataHandler.getUserId());
        data.put("channelCode", Comment.channelCode);
        try {
            // Double-encoded like the search keyword; if encoding throws, the content field is
            // left out and the request still goes.
            String content = URLEncoder.encode(URLEncoder.encode(opinion, "utf-8"), "utf-8");
            data.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams(data);

        try {
            // Files are attached as img1, img2 and so on in list order; a FileNotFoundException
            // stops adding the rest, but the request is still sent with those attached so far.
            for (int i = 0; i < files.size(); i++) {
                params.put("img" + (i + 1), files.get(i));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        httpUtils.setTimeOut(30000);
        // The outcome here comes from the HTTP library's onSuccess or onFailure, not from the "-1"
        // text check in postData.
        HttpUtils.post(context, "https://ringapp.example/api/feedback/content", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                callBack.result(response);
            }

            @Override
            public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                callBack.failure();
            }
        });
    }


    /**
     * 联通开通VIP
     */
    public static void openVip(final CallBack back) {
        // The user's phone number is sent as both phone and imsi, and exData carries the user id.
        Map<String, String> data = new HashMap<>();
        data.put("method", "orderUrl");
        data.put("cpid", Comment.cpid);
        data.put("price", Comment.price);
        data.put("phone", DataHandler.getUserPhone());
        data.put("imsi", DataHandler.getUserPhone());
        data.put("exData", DataHandler.getUserId());

        postData("http://api.ringapp.example:8209/requestApi/v143/authzy/month", data, back);
    }

    /**
     * 联通设置彩铃
     */
    public static void settingCrbt(String ringId, final CallBack back) {
        // Orders one tone by ringId through the same endpoint as the VIP calls, chosen by method
        // "appBuyTone".
        Map<String, String> data = new HashMap<>();
        data.put("method", "appBuyTone");
        data.put("cpid", Comment.cpid);
        data.put("price", Comment.price);
        data.put("phone", DataHandler.getUserPhone());
        data.put("ringId", ringId);

        postData("http://api.ringapp.example:8209/requestApi/v143/authzy/month", data, back);
    }

    /**
     * 联通取消VIP
     */
    public static void unsubVip(final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("method", "unSubProductNoToken");
        data.put("cpid", Comment.cpid);
        data.put("price", Comment.price);
        data.put("phone", DataHandler.getUserPhone());

        postData("http://api.ringapp.example:8209/requestApi/v143/authzy/month", data, back);
    }

    /**
     * 联通查询VIP
     */
    public static void queryVip(final CallBack back) {
        // Unlike the other calls to this endpoint, the query sends no price.
        Map<String, String> data = new HashMap<>();
        data.put("method", "queryOrder");
        data.put("cpid", Comment.cpid);
        data.put("phone", DataHandler.getUserPhone());

        postData("http://api.ringapp.example:8209/requestApi/v143/authzy/month", data, back);
    }

    /**
     * 联通彩铃查询
     */
    public static void queryToneSet(final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        // This carrier query goes to the main API and is signed, unlike the port 8209 calls above.
        data.put("sign", Md5Util.sign(data, Comment.secret));

        data.put("userId", DataHandler.getUserId());
        data.put("channelCode", Comment.channelCode);
        data.put("cpid", Comment.cpid);

        postData("https://ringapp.example/api/user/queryToneSet", data, back);
    }

    /**
     * 联通视频开通VIP
     */
    public static void videoOpenVip(final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        data.put("sign", Md5Util.sign(data, Comment.secret));

        data.put("userId", DataHandler.getUserId());
        data.put("umallCpid", Comment.videoCpid);
        data.put("sourceType", "1"); //应用类型 1=Android app 2=IOS app
        data.put("phone", DataHandler.getUserPhone());
        data.put("channelCode", Comment.channelCode);
        data.put("retUrl", "");        //支付结果页面

        // The target URL is a constant from URLUtils, as for the other three video calls below.
        postData(URLUtils.unicomOrder, data, back);
    }

    /**
     * 联通视频设置彩铃
     */
    public static void videoSettingRing(String ringId, final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        data.put("sign", Md5Util.sign(data, Comment.secret));
        data.put("userId", DataHandler.getUserId());
        data.put("umallCpid", Comment.videoCpid);
        data.put("phone", DataHandler.getUserPhone());
        data.put("ringId", ringId);

        postData(URLUtils.unicomSetRing, data, back);
    }

    /**
     * 联通视频彩铃退订
     */
    public static void videoUnsubVip(final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        data.put("sign", Md5Util.sign(data, Comment.secret));

        data.put("userId", DataHandler.getUserId());
        data.put("umallCpid", Comment.videoCpid);
        data.put("phone", DataHandler.getUserPhone());

        postData(URLUtils.unicomUnsubVip, data, back);
    }

    /**
     * 联通视频彩铃查询
     */
    public static void videoQueryVip(final CallBack back) {
        Map<String, String> data = new HashMap<>();
        data.put("timestamp", "" + SystemTool.getTime());
        data.put("appKey", Comment.appkey);
        data.put("sign", Md5Util.sign(data, Comment.secret));

        data.put("userId", DataHandler.getUserId());
        data.put("umallCpid", Comment.videoCpid);
        data.put("phone", DataHandler.getUserPhone());
        data.put("thisMonth", "1");

        postData(URLUtils.unicomQueryVip, data, back);
    }


    /**
     * Starts one new thread for each request so the blocking submitPostData stays off the calling
     * thread.
     */
    private static void postData(final String url, final Map<String, String> data, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = HttpTools.submitPostData(url, data);
                Log.i("com.wy.xringapp", url + " , " + response);
                // Only the exact text "-1" counts as failure; a null response goes to result,
                // since "-1".equals(null) is false.
                if ("-1".equals(response)) {
                    callBack.failure();
                } else {
                    callBack.result(response);
                }
            }
        }).start();
    }

    /**
     * 拼接请求参数
     *
     * @param data    请求参数
     * @param charset 编码
     */
    public static StringBuffer getRequestData(Map<String, String> data, String charset) {
        // Builds "key=value" pairs joined by "&"; values are encoded with the given charset, keys
        // are not, and the order follows the map's iteration. Example: {a="1", b="x y"} with
        // "utf-8" gives "a=1&b=x+y" or "b=x+y&a=1".
        StringBuffer sb = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                sb.append(entry.getKey()).append("=");
                sb.append(URLEncoder.encode(entry.getValue(), charset));
                sb.append("&");
            }
            // Drops the trailing "&"; for an empty map the index is -1, the exception is caught
            // and an empty buffer is returned.
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }
}
