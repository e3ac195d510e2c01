/*
 * Startup screen that checks runtime permissions, logs in by IMEI unless a login is saved, then
 * preloads four home-page lists into Constant before it leaves. Permission answers come back to
 * onRequestPermissionsResult, which calls checkGoMain again until both needed permissions are
 * granted. setData starts four requests; each success stores its list, sets its flag and posts
 * message 1 to myHandler. myHandler moves on only when all four flags are set. A failed request
 * only shows a toast, so startup stays on this screen.
 */
package com.wy.xringapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.vondear.rxtool.RxActivityTool;
import com.vondear.rxtool.RxDeviceTool;
import com.wy.xringapp.MyApplication;
import com.wy.xringapp.R;
import com.wy.xringapp.dialog.AppPrivacyTipsDialog;
import com.wy.xringapp.handle.Constant;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.model.BannerInfo;
import com.wy.xringapp.model.BillboardInfo;
import com.wy.xringapp.model.GetRingResultInfo;
import com.wy.xringapp.model.LoginInfo;
import com.wy.xringapp.tools.FileUtil;
import com.wy.xringapp.tools.ValueUtil;

/**
 * 应用启动初始化页面
 */
public class WelcomeActivity extends Activity {

    private Context mContext;
    /**
     * These flags are shared between the request callbacks and myHandler; each is set once by its
     * own callback and never cleared.
     */
    private boolean is_add_zr_data; //新增真人铃音数据
    private boolean is_add_zx_data; //新增最新铃音数据
    private boolean is_add_crbt_data; //新增彩铃数据
    private boolean is_add_Billboard; //新增主页榜单数据
    private boolean is_add_banner_data;  //新增主页banner数据
    /**
     * Built in onCreate and shown by myHandler when DataHandler.getFirstOpen() returns false.
     */
    private AppPrivacyTipsDialog privacyTipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        mContext = this;
        is_add_zx_data = false;
        is_add_zr_data = false;
        is_add_Billboard = false;
        privacyTipsDialog = new AppPrivacyTipsDialog(this);
        checkGoMain();
        // Runs even when checkGoMain has stopped early to ask for permissions, so the folders and
        // downloader are set up before the user answers.
        createFileAndInitDownloader();
    }

    /**
     * 创建应用下载文件文件夹并初始化下载组件
     */
    private void createFileAndInitDownloader() {
        // 创建根目录
        FileUtil.createDir(Constant.appPath);
        // 创建下载文件夹
        if(FileUtil.isExist(Constant.appPath)) {
            // The cache folder is only made once the root folder is found to exist.
            FileUtil.createDir(Constant.ringCachePath);
        }
        MyApplication.initDownloader(this.getApplicationContext());
    }

    private void requestPermission(){

        // Below Android M, permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //申请WRITE_EXTERNAL_STORAGE、READ_PHONE_STATE、READ_EXTERNAL_STORAGE、WRITE_SETTINGS权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_SETTINGS},
                    123);
        }
    }

    private void checkGoMain() {
        // On M and above, missing either read-storage or phone-state permission requests
        // permissions and stops here. onRequestPermissionsResult calls this again after each
        // answer the user can still change, so startup only goes on once both are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only these two of the four requested permissions hold up startup; the write
            // permissions may be refused without blocking it.
            if (!RxDeviceTool.checkPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !RxDeviceTool.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                // 请求权限
                requestPermission();
                Toast.makeText(this,"需要授予权限才能正常运行",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        goMain();
    }

    private void goMain() {
        // Logs one analytics event each time startup passes the permission check.
        MobclickAgent.onEvent(this, "10001");
        // A saved login skips the IMEI login. An empty login response still goes on to setData
        // without saving anything; a response that fails to parse fails as an unreachable server
        // does, and setData is not reached.
        if (DataHandler.isSaveLogin()) {
            setData();
        } else {
            PostDataHandler.imeiLogin(this, new PostDataHandler.CallBack() {
                @Override
                public void result(String result) {
                    if (!ValueUtil.StringEmpty(result)) {
                        try {
                            LoginInfo loginInfo = new Gson().fromJson(result,LoginInfo.class);
                            // 保存登录信息
                            DataHandler.saveLoginInfo(loginInfo.getData());
                            setData();
                        } catch (Exception e) {
                            // setData is called inside the try, so an exception thrown while it
                            // starts the requests also ends here and shows the failure toast.
                            e.printStackTrace();
                            fail();
                        }
                    } else {
                        setData();
                    }
                }

                @Override
                public void failure() {
                    fail();
                }
            });

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Answers to any other request code are ignored.
        if (requestCode == 123) {
            // 请求权限返回. A needed permission the system no longer asks for (never ask again) is
            // answered denied at once, so it is not asked for again, which would loop; the toast says why.
            for (String permission : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}) {
                // A permission that is still denied and has no rationale to show counts as refused
                // for good, which ends the loop at the toast.
                if (!RxDeviceTool.checkPermission(this, permission) && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    Toast.makeText(this,"需要授予权限才能正常运行",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // If a permission is still missing but may be asked for again, checkGoMain requests it
            // once more.
            checkGoMain();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The requests finish in any order; each sets its flag and then sends message 1, so
            // whichever of the four finishes last moves on, once.
            if(is_add_zx_data && is_add_zr_data && is_add_crbt_data && is_add_banner_data && !isFinishing()) {
                if(DataHandler.getFirstOpen()) {
                    RxActivityTool.skipActivityAndFinish(WelcomeActivity.this, MainActivity.class);
                } else {
                    if(privacyTipsDialog != null) {
                        privacyTipsDialog.show();
                    }
                }
            }
        }
    };

    private void setData() {
        // The stored user level is reset to "0" on every startup that reaches this point.
        DataHandler.setUserLevel("0");
        // The four BillboardInfo entries carry only names; they fill Constant.hotAlbumInfos at the
        // end of this method.
        BillboardInfo newest = new BillboardInfo();
        newest.setName("最IN新铃");
        BillboardInfo colorRing = new BillboardInfo();
        colorRing.setName("彩铃");
        BillboardInfo hot = new BillboardInfo();
        hot.setName("火爆热歌");
        BillboardInfo advertisement = new BillboardInfo();
        advertisement.setName("活动专区");
        // The second argument picks the list: 1 fills Constant.data_zx here, and the call with 2
        // below fills Constant.data_zr.
        PostDataHandler.getNewHotSong(1, 1, new PostDataHandler.CallBack() {
            @Override
            public void result(String result) {
                // Parsing is not wrapped in a try; if it throws, is_add_zx_data is not set and
                // myHandler keeps waiting for it.
                Constant.data_zx = new Gson().fromJson(result,GetRingResultInfo.class).getData();
                is_add_zx_data = true;
                myHandler.sendEmptyMessage(1);
            }

            @Override
            public void failure() {
                // Only a toast is shown; the flag stays false and nothing retries, so the app
                // stays on this screen.
                fail();
            }
        });
        PostDataHandler.getCrbtData(1, new PostDataHandler.CallBack() {

            @Override
            public void result(String result) {
                Constant.data_crbt = new Gson().fromJson(result,GetRingResultInfo.class).getData();
                is_add_crbt_data = true;
                myHandler.sendEmptyMessage(1);
            }

            @Override
            public void failure() {
                fail();
            }
        });

        PostDataHandler.getBannerData(new PostDataHandler.CallBack() {
            @Override
            public void result(String result) {
                Constant.data_banner = new Gson().fromJson(result,BannerInfo.class).getData();
                is_add_banner_data = true;
                myHandler.sendEmptyMessage(1);
            }

            @Override
            public void failure() {
                fail();
            }
        });
        PostDataHandler.getNewHotSong(1, 2, new PostDataHandler.CallBack() {
            @Override
            public void result(String result) {
                Constant.data_zr = new Gson().fromJson(result,GetRingResultInfo.class).getData();
                is_add_zr_data = true;
                myHandler.sendEmptyMessage(1);
            }

            @Override
            public void failure() {
                fail();
            }
        });
        // Cleared first, so running setData again still leaves exactly the four entries.
        Constant.hotAlbumInfos.clear();
        Constant.hotAlbumInfos.add(newest);
        Constant.hotAlbumInfos.add(colorRing);
        Constant.hotAlbumInfos.add(hot);
        Constant.hotAlbumInfos.add(advertisement);
        // The privacy prompt is shown by myHandler once the preload is in: setData may run on a
        // request thread, and agreeing must not move on before the lists are loaded.
    }

    private void fail() {
        // fail can be reached from a request thread (login catch or request callbacks), so the
        // toast is posted to the UI thread.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast.makeText(WelcomeActivity.this,"链接服务器失败！请查看网络是否正常",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics library can measure time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
