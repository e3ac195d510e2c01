/*
 * Launches the app end to end under Robolectric. start runs StandInServer on the xring.port
 * property or 18080, points xring.server at it, grants the permissions and device id the app
 * reads, then walks from WelcomeActivity through its privacy dialog into MainActivity. idle runs
 * the main looper and sleeps briefly so work on other threads can post back; print and collect
 * list each visible non-empty text on a screen. The main screen is drawn into a bitmap and saved
 * as a PNG, and the server is stopped in finally whatever happens.
 */
package com.wy.xringapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wy.xringapp.activity.MainActivity;
import com.wy.xringapp.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the backend stand-in, points the app at it (xring.server) and launches the
 * app's launcher activity under Robolectric, its host here, as a new user would. This class plays
 * the device's part (the permission prompt granted, a device IMEI) and prints each screen it
 * reaches with the texts it shows; the main screen is written to target/main-screen.png.
 * Not part of the test command: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("xring.port", 18080));
        System.setProperty("xring.server", server.baseUrl());
        System.out.println("backend stand-in: " + server.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(tm).setDeviceId("861234567890123");

            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            print("WelcomeActivity", welcome.getWindow().getDecorView());
            // The privacy prompt shows once the preload is in.
            for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == null; i++) {
                idle();
            }
            Dialog prompt = ShadowDialog.getLatestDialog();
            print("privacy prompt", prompt.getWindow().getDecorView());
            prompt.findViewById(R.id.tvAppPrivacyOk).performClick();
            idle();

            // Builds MainActivity from the intent the welcome screen started after the privacy
            // click, so it gets that intent's extras.
            Activity main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(welcome).getNextStartedActivity()).setup().get();
            // A hundred idle rounds, about a second of sleeps, let the main screen's requests
            // answer before its texts are printed.
            for (int i = 0; i < 100; i++) {
                idle();
            }
            View root = main.getWindow().getDecorView();
            print("MainActivity", root);

            // Sized to the decor view laid out by setup; with native graphics mode, draw fills
            // real pixels into the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("main screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The short sleep gives background threads time to finish and post to the main looper
        // before the next idle.
        Thread.sleep(10);
    }

    private static void print(String screen, View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        System.out.println("== " + screen);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped; the rest are walked depth-first in child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
