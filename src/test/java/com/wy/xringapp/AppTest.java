package com.wy.xringapp;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.wy.xringapp.activity.MainActivity;
import com.wy.xringapp.activity.WelcomeActivity;
import com.wy.xringapp.handle.Constant;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.model.LoginInfo;
import com.wy.xringapp.model.SmsCodeInfo;
import com.wy.xringapp.tools.AppManager;
import com.wy.xringapp.tools.HttpUtils;
import com.wy.xringapp.tools.MusicPlayer;
import com.wy.xringapp.tools.UserDir;
import com.wy.xringapp.tools.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh backend stand-in per test, reached through the xring.server
 * setting, and the app's static state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() {
        // The app fixes its folder paths once per run (UserDir, loaded by MyApplication): every
        // test gets that storage root back, emptied.
        File storage = new File(UserDir.rootPath);
        clear(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        server = StandInServer.start(0);
        System.setProperty("xring.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        Constant.data_zx.clear();
        Constant.data_crbt.clear();
        Constant.data_zr.clear();
        Constant.data_banner.clear();
        Constant.hotAlbumInfos.clear();
        Constant.search_type_list.clear();
        Constant.xlibrary_view_type_list.clear();
        Constant.xlibrary_view_lists.clear();
        Constant.current_play_ring = null;
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
    }

    @After
    public void stopServer() {
        MusicPlayer.stop();
        if (FileDownloader.isInit()) {
            FileDownloader.release();
        }
        System.clearProperty("xring.server");
        server.stop();
        // The app's one AsyncHttpClient lives on across tests: drop its kept-alive connections,
        // lest a later stand-in on a reused port get a stale one.
        ((AsyncHttpClient) ReflectionHelpers.getStaticField(HttpUtils.class, "client")).getHttpClient()
                .getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }

    private static void clear(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                clear(file);
                file.delete();
            }
        }
    }

    /** The storage and phone permissions the launch asks for, and a device IMEI. */
    protected void grantDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("861234567890123");
    }

    /** A phone login through the app's own calls, stored as the login popup stores it; the user id. */
    protected String phoneLogin(String phone) {
        SmsCodeInfo sms = new Gson().fromJson(call(cb -> PostDataHandler.getSmsCode(phone, cb)), SmsCodeInfo.class);
        LoginInfo info = new Gson().fromJson(call(cb -> PostDataHandler.phoneLogin(phone, server.outbox.get(phone), sms, cb)),
                LoginInfo.class);
        DataHandler.saveLoginInfo(info.getData());
        DataHandler.setLogin();
        return info.getData().getId();
    }

    /** Fills in and sends the login popup that is showing, with the code the stand-in texted. */
    protected void popupLogin(String phone) {
        View v = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) v.findViewById(R.id.login_layout_phone)).setText(phone);
        v.findViewById(R.id.login_layout_hqyzm).performClick();
        waitFor(() -> server.outbox.containsKey(phone));
        settle();
        ((EditText) v.findViewById(R.id.login_layout_yzm)).setText(server.outbox.get(phone));
        v.findViewById(R.id.login_layout_ljdl).performClick();
        waitFor(() -> "0".equals(DataHandler.getUserLoginType()));
        settle();
    }

    protected interface Request {
        void send(PostDataHandler.CallBack cb);
    }

    /** Sends a PostDataHandler request and waits for its answer ("-1" on failure). */
    protected static String call(Request r) {
        BlockingQueue<String> q = new ArrayBlockingQueue<>(1);
        r.send(new PostDataHandler.CallBack() {
            @Override
            public void result(String data) {
                q.add(data);
            }

            @Override
            public void failure() {
                q.add("-1");
            }
        });
        try {
            return q.poll(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The launch as the app makes it: WelcomeActivity's preload, then the MainActivity it starts. */
    protected MainActivity openMain() {
        grantDevice();
        DataHandler.setFirstOpen();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        settle();
        return main;
    }

    /** Runs the main looper until the condition holds (the app's callbacks come from worker threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending requests answer and their callbacks run. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
