/*
 * Sets up process-wide state when the app starts: it keeps the application as a static context,
 * initializes xUtils and Umeng analytics, and puts a private preference store named "permission"
 * and its editor into Constant. It then creates a ring folder under the sdcard path.
 * initDownloader and getTime are static helpers that other code calls on demand.
 */
package com.wy.xringapp;

import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.wy.xringapp.handle.Constant;
import com.wy.xringapp.tools.FileUtil;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.xutils.x;

public class MyApplication extends Application {
    //全局提供一个context变量
    private static Context context;
    public static String phoneOperateType="-1";
    public static String VIDEO_PATH;
    @Override
    public void onCreate() {
        super.onCreate();
        //在这获取了context对象，那么在其他地方就可以通过MyApplication类直接获取Context实例了
        context=this;
        x.Ext.init(this);

        /**
         * 友盟
         */
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,"");
        MobclickAgent.setScenarioType(MyApplication.getContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);

        Constant.context = this;
        Constant.sharedPreferences = getSharedPreferences("permission",
                MODE_PRIVATE);
        // The editor comes from the store assigned just above, so these two lines must stay in
        // this order.
        Constant.editor = Constant.sharedPreferences.edit();
        FileUtil.createDir(FileUtil.getSdcardPath()+"/my_xlibrary/ring/");

    }

    /**
     * 上下文，工具类
     * @return
     */
    public static Context getContext(){
        return context;
    }


    /**
     * 下载器初始化
     */
    public static void initDownloader(Context context) {
        // Runs one download at a time with no retries and a 10000 ms connect timeout, and saves
        // files into Constant.ringCachePath.
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(context);
        builder.configFileDownloadDir(Constant.ringCachePath);
        builder.configDownloadTaskSize(1);
        builder.configRetryDownloadTimes(0);
        builder.configDebugMode(true);
        builder.configConnectTimeout(10000);//超时时间
        FileDownloadConfiguration configuration = builder.build();
        FileDownloader.init(configuration);
    }

    /**
     * 获取当前时间戳
     * @return
     */
    public static long getTime(){
        return  System.currentTimeMillis();
    }


}
