/*
 * Main screen: a two-page ViewPager holds the ring library view and the personal view, and a
 * bottom bar has two tabs that switch pages plus a third entry that opens the video ring library.
 * On creation it requests user info. For a login type other than "4" it also asks the server for
 * VIP status and the current ring-back tone, storing the results in DataHandler. It then logs the
 * Umeng channel and runs the UpdateTools update check. checkVersion posts a signed newest-version
 * request, and checkUpdate shows an update dialog when the server's code is higher.
 */
package com.wy.xringapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.vondear.rxtool.RxAppTool;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxDeviceTool;
import com.vondear.rxtool.RxTimeTool;
import com.wy.xringapp.R;
import com.wy.xringapp.adapter.MainPagerAdapter;
import com.wy.xringapp.dialog.VersionUpdateDialog;
import com.wy.xringapp.handle.Comment;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.model.NewOrderCodeInfo;
import com.wy.xringapp.model.QueryToneSetInfo;
import com.wy.xringapp.model.RingInfo;
import com.wy.xringapp.model.UpdateVersionInfo;
import com.wy.xringapp.model.VersionInfo;
import com.wy.xringapp.tools.ApiTools;
import com.wy.xringapp.tools.GsonTool;
import com.wy.xringapp.tools.HttpUtils;
import com.wy.xringapp.tools.Md5Util;
import com.wy.xringapp.tools.UpdateTools;
import com.wy.xringapp.view.XLibraryView;
import com.wy.xringapp.view.XMineView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MainActivity extends FragmentActivity {
    private XLibraryView xLibraryView;
    private XMineView xMineView;
    private ImageView main_xk_img,main_mine_img;
    private LinearLayout main_xk_ll,main_mine_ll,main_video_ll;
    private Context mContext;
    private ViewPager main_vp;
    private MainPagerAdapter mainPagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mContext=this;

        // init must run before setListener, because setListener attaches listeners to views that
        // init looks up; in the reverse order those fields would still be null.
        init();
        setListener();

        // 获取渠道名
        try {
            // Reads the UMENG_CHANNEL meta-data entry from the manifest. The value is only logged,
            // and a NameNotFoundException lands in the catch.
            String name = this.getPackageManager().getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
            Log.e("=====","PackageManager_"+name);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        // The startup update check goes through UpdateTools, the same call the About screen uses;
        // here the no-update callback only writes a log line.
        UpdateTools.checkChannel(MainActivity.this, new UpdateTools.CheckUpdate() {
            @Override
            public void update(boolean flag) {//没有版本更新触发,
                Log.i(TAG, "update: 暂无新版本");
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, mirrored in onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init(){
        // The VIP and tone queries start before the views exist. Their callbacks only write to
        // DataHandler and touch no views, so this order works.
        initData();
        ApiTools.getUserInfo(MainActivity.this);

        main_xk_ll=(LinearLayout)findViewById(R.id.main_xk_ll);
        main_mine_ll=(LinearLayout)findViewById(R.id.main_mine_ll);
        main_video_ll=(LinearLayout)findViewById(R.id.main_video_ll);

        main_xk_img=(ImageView)findViewById(R.id.main_xk_img);
        main_mine_img=(ImageView)findViewById(R.id.main_mine_img);

        main_vp=(ViewPager)findViewById(R.id.main_vp);
        // The order of this list fixes the page indexes: 0 is the library view and 1 the personal
        // view. setCurrentItem(0) and (1) and onPageSelected rely on this.
        xLibraryView=new XLibraryView(this);
        xMineView=new XMineView(this);
        List<RelativeLayout> list=new ArrayList<RelativeLayout>();
        list.add(xLibraryView.getView());
        list.add(xMineView.getView());
        mainPagerAdapter=new MainPagerAdapter(this,list);
        main_vp.setAdapter(mainPagerAdapter);
    }

    private void initData() {
        // Login type "4" skips both queries, so for such users the stored level and tone name stay
        // as they were.
        if (!"4".equalsIgnoreCase(DataHandler.getUserLoginType())) {
            PostDataHandler.queryVip(new PostDataHandler.CallBack() {
                @Override
                public void result(String json) {
                    if (!TextUtils.isEmpty(json)){
                        // A status of "000000" sets the level to "1". Any other status, or an
                        // empty body, leaves the stored level unchanged, since nothing here resets
                        // it.
                        NewOrderCodeInfo newOrderCodeInfo = GsonTool.fromJson(json, NewOrderCodeInfo.class);
                        if (newOrderCodeInfo!=null&&newOrderCodeInfo.getStatus().equalsIgnoreCase("000000")){
                            DataHandler.setUserLevel("1");
                        }
                    }
                }

                // Failures are ignored, so DataHandler keeps whatever level it already holds.
                @Override
                public void failure() {

                }
            });

            PostDataHandler.queryToneSet(new PostDataHandler.CallBack() {
                @Override
                public void result(String json) {
                    if (!TextUtils.isEmpty(json)){
                        QueryToneSetInfo queryToneSetInfo = GsonTool.fromJson(json, QueryToneSetInfo.class);
                        if (queryToneSetInfo!=null){
                            String code = queryToneSetInfo.getCode();
                            RingInfo ringInfo = queryToneSetInfo.getData();
                            // The ring name is stored only when the code is "200" and data is
                            // present. For example, a reply with code 200 and a null data field
                            // stores nothing.
                            if (code.equalsIgnoreCase("200") && ringInfo!=null) {
                                DataHandler.setCrbtName(ringInfo.getRingName());
                            }
                        }
                    }
                }

                @Override
                public void failure() {

                }
            });
        }
    }

    private void setListener(){
        // Each tab repaints the tab icons and then moves the pager. When the page actually
        // changes, onPageSelected repaints again, so a tap and a swipe end in the same icon state.
        main_xk_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_xk();
                main_vp.setCurrentItem(0);
            }
        });
        main_mine_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_mine();
                main_vp.setCurrentItem(1);
            }
        });
        main_video_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video entry opens a separate activity and leaves the pager and tab icons
                // unchanged.
                Intent intent=new Intent(mContext, VideoRingLibraryActivity.class);
                startActivity(intent);
            }
        });
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the personal page; with two pages that
                // means position 1.
                if(position==0){
                    click_xk();
                }else{
                    click_mine();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    private void click_xk(){
        main_xk_img.setBackgroundResource(R.drawable.x_library_select);
        main_mine_img.setBackgroundResource(R.drawable.x_mine_default);
    }
    /**
     * Besides swapping icons, selecting the personal tab calls xMineView.setMsg and updateLogin,
     * so that view is refreshed each time it is shown, whether by tap or swipe.
     */
    private void click_mine(){
        main_xk_img.setBackgroundResource(R.drawable.x_library_default);
        main_mine_img.setBackgroundResource(R.drawable.x_mine_select);
        xMineView.setMsg();
        xMineView.updateLogin();
    }

    // ===========================检查渠道===================================
    private static final String TAG="checkVersion";
    private void checkChannel() {
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            String channelName = appInfo.metaData.getString("UMENG_CHANNEL");
            switch (channelName) {
                case "qh360":
                    checkVersion(1001);
                    break;
                case "baidu":
                    checkVersion(1002);
                    break;
                case "yingyongbao":
                    checkVersion(1003);
                    break;
                case "oppo":
                    checkVersion(1004);
                    break;
                case "xiaomi":
                    checkVersion(1005);
                    break;
                case "huawei":
                    checkVersion(1006);
                    break;
                case "meizu":
                    checkVersion(1007);
                    break;
                case "vivo":
                    checkVersion(1008);
                    break;
                case "anzhi":
                    checkVersion(1009);
                    break;
                case "mumayi":
                    checkVersion(1010);
                    break;
                case "alibaba":
                    checkVersion(1011);
                    break;
                case "lenovo":
                    checkVersion(1012);
                    break;
                case "sougou":
                    checkVersion(1013);
                    break;
                case "chuizi":
                    checkVersion(1014);
                    break;
                case "daoyoudao":
                    checkVersion(1015);
                    break;
                case "wy":
                    checkVersion(1016);
                    break;
                case "pc6":
                    checkVersion(1017);
                    break;
            }
        } catch (Exception e) {
            Log.e("msg info", "null");
        }
    }

    /**
     * @param versionChannel 1001-360;1002-百度手机助手;1003-应用宝;1004-Oppo;1005-小米;1006-华为;1007-魅族;1008-vivo;1009-安智;1010-木蚂蚁;1011-阿里云;1012-联想乐商店;1013-搜狗手机助手;1014-锤子;1015-到游道;1016-wy;1017-pc6
     */
    public void checkVersion(final int versionChannel) {
        // Builds the signed parameters. The timestamp and appKey go in first, and sign is computed
        // from just those two with the secret. channelCode is added afterwards, so it is not part
        // of the signed set.
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", String.valueOf(RxTimeTool.getCurTimeMills()));
        map.put("appKey", Comment.appkey);
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("channelCode", Comment.channelCode);

        RequestParams params = new RequestParams(map);
        // versionChannel goes into the request params only, so like channelCode it is sent
        // unsigned. Its value is one of the channel numbers listed in the javadoc above.
        params.put("versionChannel", versionChannel);
        Log.e("msg info", params.toString());
        new HttpUtils();
        HttpUtils.post(this, "https://api.example/api/version/newest", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "onFailure: " );
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i(TAG, "onSuccess: checkVersion "+responseString );
                // Only a non-empty body with code 200 and a non-empty data object reaches
                // checkUpdate. A failure is only logged, and other codes are dropped.
                if (!RxDataTool.isNullString(responseString)) {
                    Gson gson = new Gson();
                    UpdateVersionInfo updateVersionInfo = gson.fromJson(responseString, UpdateVersionInfo.class);
                    int code = updateVersionInfo.getCode();
                    if (code == 200) {
                        VersionInfo info = updateVersionInfo.getData();
                        if (!RxDataTool.isEmpty(info)) {
                            checkUpdate(info);
                        }
                    }
                }
            }
        });
    }

    private void checkUpdate(VersionInfo info) {
        // A local version code of 0 ends the check with no dialog. Otherwise the dialog appears
        // only for a strictly higher server code: server 8 over installed 7 shows it, while 7 over
        // 7 does not.
        if (RxDeviceTool.getAppVersionNo(this) == 0) {
            return;
        }
        if (info.getCode() > RxDeviceTool.getAppVersionNo(this)) {
            VersionUpdateDialog dialog = new VersionUpdateDialog(this, R.style.MyDiaLog);
            // Any nonzero isForced makes the dialog non-cancelable, so the user cannot dismiss it;
            // 0 lets them dismiss it.
            if (info.getIsForced()!=0) {
                dialog.setCancelable(false);
            } else {
                dialog.setCancelable(true);
            }
            dialog.show();
            dialog.setVersionInfo(info);
            // The dialog passes a file path to this listener, which hands it to
            // RxAppTool.installApp for installation.
            dialog.setInstallListener(new VersionUpdateDialog.InstallListener() {
                @Override
                public void install(String filePath) {
                    RxAppTool.installApp(MainActivity.this,  filePath);
                }
            });
        }
    }

 }
