/*
 * Drives the launch screen and main screen against the test server: the privacy prompt, permission
 * requests and their denials, the automatic login and data preload, a missing IMEI or unreachable
 * server, and the update dialog for normal and forced releases. The launch helper accepts the
 * prompt whenever it shows, and logins counts login requests so a test can tell whether a saved
 * login was reused. Dialogs, toasts and started activities are read back through Robolectric
 * shadows.
 */
package com.wy.xringapp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.wy.xringapp.activity.AppPrivacyTipsActivity;
import com.wy.xringapp.activity.MainActivity;
import com.wy.xringapp.activity.VideoRingLibraryActivity;
import com.wy.xringapp.activity.WelcomeActivity;
import com.wy.xringapp.dialog.VersionUpdateDialog;
import com.wy.xringapp.handle.Constant;
import com.wy.xringapp.handle.DataHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    /**
     * Request log entries end with the path, so this counts the login calls made so far.
     */
    private long logins() {
        return server.requests.stream().filter(r -> r.endsWith("/api/user/login")).count();
    }

    private WelcomeActivity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A first open stops at the privacy prompt, while a later one finishes straight away;
        // waiting for either serves both cases.
        waitFor(() -> welcome.isFinishing() || ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Only a prompt that is still showing gets accepted.
        if (prompt != null && prompt.isShowing()) {
            prompt.findViewById(R.id.tvAppPrivacyOk).performClick();
        }
        return welcome;
    }

    @Test
    public void cleanInstallLogsInPreloadsAndReachesMainActivity() {
        grantDevice();
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Once the prompt is accepted the first-open flag reads true; the privacy-link and decline
        // tests show it stays false otherwise.
        assertTrue(DataHandler.getFirstOpen());
        assertTrue(DataHandler.isSaveLogin());
        // The login type left by the automatic login; a phone login sets "0" instead.
        assertEquals("4", DataHandler.getUserLoginType());
        // From the server's seed data: the first data_zx ring's name, non-empty data_zr and
        // data_crbt, two banners and four hot albums.
        assertEquals("晨光里的风铃", Constant.data_zx.get(0).getRingName());
        assertFalse(Constant.data_zr.isEmpty());
        assertFalse(Constant.data_crbt.isEmpty());
        assertEquals(2, Constant.data_banner.size());
        assertEquals(4, Constant.hotAlbumInfos.size());
    }

    @Test
    public void secondLaunchSkipsLoginAndPrompt() {
        grantDevice();
        launch();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The first launch started MainActivity exactly once.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Clearing the recorded dialogs lets the later assertion prove the second launch showed no
        // prompt.
        ShadowDialog.reset();
        WelcomeActivity welcome = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // A message arriving after the screen has moved on starts nothing.
        ((android.os.Handler) ReflectionHelpers.getField(welcome, "myHandler")).sendEmptyMessage(1);
        settle();
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        // One login over two launches: the second reuses the saved login.
        assertEquals(1, logins());
    }

    @Test
    public void withoutPermissionsItAsksAndGoesOnOnceGranted() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle();
        // 123 is the activity's permission request code; with nothing granted, no request has
        // reached the server.
        assertEquals(123, shadowOf(welcome).getLastRequestedPermission().requestCode);
        assertEquals("需要授予权限才能正常运行", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests.size());

        grantDevice();
        // Feeding the result by hand after granting lets the launch go on to the prompt, logging
        // in once.
        welcome.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, logins());
    }

    @Test
    public void aDenialIsAskedAgainOnlyWhileTheSystemStillAsks() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // While a rationale is due the system would still ask, so a denial leads to a new request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        assertTrue(denyAndAskedAgain(welcome));
        // never ask again: the system answers denied at once
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        // Without a rationale the activity stops asking, shows the permission toast and never
        // contacts the server.
        assertFalse(denyAndAskedAgain(welcome));
        assertEquals("需要授予权限才能正常运行", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests.size());
    }

    /** Answers the pending permission request with all denied, as the system does; whether it is asked again. */
    private static boolean denyAndAskedAgain(WelcomeActivity welcome) {
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Clears the activity's pending-request flag, which would make a new request be ignored,
        // and the shadow's last request, so any non-null one afterwards is new.
        ReflectionHelpers.setField(welcome, "mHasCurrentPermissionsRequest", false);
        ReflectionHelpers.setField(shadowOf(welcome), "lastRequestedPermission", null);
        welcome.onRequestPermissionsResult(123, asked, denied);
        return shadowOf(welcome).getLastRequestedPermission() != null;
    }

    @Test
    public void withoutImeiTheLaunchStillGoesOn() {
        grantDevice();
        // With no device id the launch still reaches MainActivity but sends no login and saves
        // none.
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId(null);
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, logins());
        assertFalse(DataHandler.isSaveLogin());
    }

    @Test
    public void unreachableServerGivesToast() {
        grantDevice();
        // Port 1 on loopback refuses connections; this overrides the address the base class set,
        // which its teardown clears.
        System.setProperty("xring.server", "http://127.0.0.1:1");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> "链接服务器失败！请查看网络是否正常".equals(ShadowToast.getTextOfLatestToast()));
        // A failed connection leaves the user on the welcome screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void privacyLinkOpensThePrivacyPage() {
        grantDevice();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The prompt's privacy link opens AppPrivacyTipsActivity, and building it from that intent
        // shows which page its WebView loads.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvToPrivacyTwo).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        AppPrivacyTipsActivity page = Robolectric.buildActivity(AppPrivacyTipsActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webViewPrivacy);
        assertEquals("https://web.example/app-privacy/page.html", shadowOf(webView).getLastLoadedUrl());
        // Following the link does not accept the prompt, so the first-open flag stays false.
        assertFalse(DataHandler.getFirstOpen());
    }

    @Test
    @SuppressWarnings("removal")
    public void decliningThePromptClosesTheApp() {
        grantDevice();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        SecurityManager previous = System.getSecurityManager();
        // Declining calls System.exit(0); this manager turns exit into an exception so the test
        // JVM survives, and allows every other check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.tvAppPrivacyNo).performClick();
            org.junit.Assert.fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run under the previous manager.
            System.setSecurityManager(previous);
        }
        assertTrue(welcome.isFinishing());
        assertFalse(DataHandler.getFirstOpen());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void bottomTabsSwitchPagesAndVideoEntryOpensLibrary() {
        // Built directly, without a launch, since only the tabs are checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.main_vp);
        assertEquals(2, pager.getAdapter().getCount());
        // Each tab click selects its page and swaps both icons; the recorded drawable id shows
        // which icon is set.
        main.findViewById(R.id.main_mine_ll).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.x_mine_select, shadowOf(main.findViewById(R.id.main_mine_img).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.x_library_default, shadowOf(main.findViewById(R.id.main_xk_img).getBackground()).getCreatedFromResId());
        main.findViewById(R.id.main_xk_ll).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.x_library_select, shadowOf(main.findViewById(R.id.main_xk_img).getBackground()).getCreatedFromResId());
        // The video entry starts VideoRingLibraryActivity rather than a third page.
        main.findViewById(R.id.main_video_ll).performClick();
        assertEquals(VideoRingLibraryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNewerReleaseShowsNothing() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no release seeded the check is still sent, and settle gives a late dialog time to
        // appear before asserting none did.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.endsWith("/api/version/newest")));
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerReleaseDownloadsAndStartsTheInstaller() {
        // The last argument names the served apk, and a forced flag of 0 leaves the dialog
        // cancelable, as asserted below.
        server.releases.put("1016", new Seed.Release(8, "1.0.8", "修复若干问题", 0, "xring-1.0.8"));
        grantDevice();
        launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本1.0.8", ((TextView) dialog.findViewById(R.id.version_num)).getText().toString());
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.version_desc)).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.sure).performClick();
        // Confirming shows the progress bar, and the dialog closes once the download ends.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> !dialog.isShowing());
        // The apk is saved in the ring cache as ring_ plus the version name.
        File apk = new File(Constant.ringCachePath, "ring_1.0.8.apk");
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer starts with ACTION_VIEW and the package-archive type on the saved file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("ring_1.0.8.apk"));
    }

    @Test
    public void aFailedUpdateDownloadBringsTheButtonBack() throws Exception {
        server.releases.put("1016", new Seed.Release(8, "1.0.8", "修复若干问题", 0, "xring-1.0.8"));
        // No launch here, so the downloader the update uses is set up directly.
        MyApplication.initDownloader(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View sure = dialog.findViewById(R.id.sure);
        sure.performClick();
        // the file is found, then the connection is lost before its download
        for (int i = 0; i < 500 && !server.requests.contains("GET /files/apk/xring-1.0.8.apk"); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(1000);
        server.stop();
        // After the failure the button returns, the progress bar hides and a connection-failure
        // toast shows.
        waitFor(() -> sure.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertEquals("服务器连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedReleaseCannotBeDismissed() {
        // A forced flag of 1 makes the dialog ignore the back key.
        server.releases.put("1016", new Seed.Release(9, "1.0.9", "必须更新", 1, "xring-1.0.9"));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
