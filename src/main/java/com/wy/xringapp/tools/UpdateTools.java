/*
 * Checks the server for a newer app build and offers it to the user. checkChannel reads the
 * channel name from the manifest metadata and turns it into a numeric code. It stores the caller's
 * callback in a static field and passes the code to checkVersion, which posts a signed request to
 * the update endpoint and parses the JSON reply. checkUpdate then compares the server's version
 * code with the installed one and either shows VersionUpdateDialog or reports no update. In this
 * file the callback only ever receives false.
 */
package com.wy.xringapp.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.vondear.rxtool.RxAppTool;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxDeviceTool;
import com.vondear.rxtool.RxTimeTool;
import com.wy.xringapp.R;
import com.wy.xringapp.dialog.VersionUpdateDialog;
import com.wy.xringapp.handle.Comment;
import com.wy.xringapp.model.UpdateVersionInfo;
import com.wy.xringapp.model.VersionInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class UpdateTools {

    /**
     * Shared callback used by checkVersion and checkUpdate; each checkChannel call overwrites it,
     * so calling checkVersion directly reports to whichever callback was stored last.
     */
    public static CheckUpdate checkUpdate;

    public static void checkChannel(final Context context, CheckUpdate checkUpdate_) {
        checkUpdate = checkUpdate_;
        try {
            // A missing package, missing metadata bundle or missing channel entry throws here or
            // at the switch below (switching on a null String throws). All of these land in the
            // catch, so no request is sent and no callback fires.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = info.metaData.getString("UMENG_CHANNEL");

            // Each known channel name maps to its own code from 1001 to 1017; an unknown name
            // falls to the empty default and nothing is requested.
            switch (channel) {
                case "qh360":
                    checkVersion(context, 1001);
                    break;
                case "baidu":
                    checkVersion(context, 1002);
                    break;
                case "yingyongbao":
                    checkVersion(context, 1003);
                    break;
                case "oppo":
                    checkVersion(context, 1004);
                    break;
                case "xiaomi":
                    checkVersion(context, 1005);
                    break;
                case "huawei":
                    checkVersion(context, 1006);
                    break;
                case "meizu":
                    checkVersion(context, 1007);
                    break;
                case "vivo":
                    checkVersion(context, 1008);
                    break;
                case "anzhi":
                    checkVersion(context, 1009);
                    break;
                case "mumayi":
                    checkVersion(context, 1010);
                    break;
                case "alibaba":
                    checkVersion(context, 1011);
                    break;
                case "lenovo":
                    checkVersion(context, 1012);
                    break;
                case "sougou":
                    checkVersion(context, 1013);
                    break;
                case "chuizi":
                    checkVersion(context, 1014);
                    break;
                case "daoyoudao":
                    checkVersion(context, 1015);
                    break;
                case "wy":
                    checkVersion(context, 1016);
                    break;
                case "pc6":
                    checkVersion(context, 1017);
                    break;
                default:
            }
        } catch (Exception e) {

            Log.e("msg info", "null");
        }
    }

    public static void checkVersion(final Context context, int versionChannel) {
        // The signature is computed while the map holds only timestamp and appKey, so channelCode
        // and versionChannel are sent but are not covered by it.
        final Map<String, String> map = new HashMap<>();
        map.put("timestamp", String.valueOf(RxTimeTool.getCurTimeMills()));
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("channelCode", Comment.channelCode);
        RequestParams params = new RequestParams(map);
        // versionChannel goes into the request params rather than the map, after the map has been
        // copied into them.
        params.put("versionChannel", versionChannel);
        Log.e("msg info", params.toString());
        new HttpUtils().post(context, "https://updates.example/api/version/newest", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network or HTTP failure only logs; the callback is not notified.
                Log.e("tag", "onFailure: " );
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("tag", "onSuccess: checkVersion " + responseString);
                if (!RxDataTool.isNullString(responseString)) {
                    UpdateVersionInfo updateVersionInfo = new Gson().fromJson(responseString, UpdateVersionInfo.class);
                    // A non-200 code, like an empty body above, ends silently without a callback.
                    if (updateVersionInfo.getCode() == 200) {
                        VersionInfo versionInfo = updateVersionInfo.getData();
                        if(!RxDataTool.isEmpty(versionInfo)){
                            checkUpdate(versionInfo, context);
                        }else{
                            checkUpdate.update(false);
                        }
                    }
                }
            }
        });
    }

    private static void checkUpdate(final VersionInfo versionInfo, final Context context) {
        // If the installed version number reads as 0, there is nothing to compare against, so the
        // method returns without a dialog or callback.
        if (RxDeviceTool.getAppVersionNo(context) == 0) {
            return;
        }
        // For example, server code 12 against installed 11 shows the dialog, while 11 against 11
        // reports false.
        if (versionInfo.getCode() > RxDeviceTool.getAppVersionNo(context)) {
            VersionUpdateDialog versionUpdateDialog=new VersionUpdateDialog(context,R.style.MyDiaLog);
            // A non-zero forced flag makes the dialog non-cancelable, so the user cannot dismiss a
            // mandatory update.
            if(versionInfo.getIsForced()!=0){
                versionUpdateDialog.setCancelable(false);
            }else{
                versionUpdateDialog.setCancelable(true);
            }
            versionUpdateDialog.show();
            versionUpdateDialog.setVersionInfo(versionInfo);
            // Once the dialog has the APK path, the listener hands it to the system installer.
            versionUpdateDialog.setInstallListener(new VersionUpdateDialog.InstallListener() {
                @Override
                public void install(String apkPath) {
                    RxAppTool.installApp(context, apkPath);
                }
            });
        } else {
            checkUpdate.update(false);
        }
    }

    /**
     * Caller-supplied receiver for the result of a check; true means an update is available.
     */
    public interface CheckUpdate {
        void update(boolean isUpdate);
    }
}
