/*
 * Drives the Mine page, page 2 of MainActivity, against the test server, along with the activities
 * and dialogs it opens. The tests cover SMS login, membership open and unsubscribe, the titles of
 * the current call, alarm and sms sounds, the like collection, feedback with images, the about
 * page, the ringtone link and logout. Each test logs in through phoneLogin where needed, calls
 * openMain and then showMine, which switches to the page and settles before anything is asserted.
 * A started activity is checked and built from its own intent by startedFrom. FakeMedia stands in
 * for the media store, so sound uris and picked images resolve to a title and a path.
 */
package com.wy.xringapp;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wy.xringapp.activity.AboutActivity;
import com.wy.xringapp.activity.AppPrivacyTipsActivity;
import com.wy.xringapp.activity.MainActivity;
import com.wy.xringapp.activity.MyCollectingActivity;
import com.wy.xringapp.activity.UserFeedbackActivity;
import com.wy.xringapp.dialog.DialogTipsFragment;
import com.wy.xringapp.dialog.VersionUpdateDialog;
import com.wy.xringapp.handle.Constant;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.model.RingInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine page (view/XMineView, page 2 of MainActivity) and what it opens. */
public class MineTest extends AppTest {
    /**
     * Phone number the member and login tests use; `server.members`, `server.toneSets` and
     * `server.outbox` are keyed by it.
     */
    private static final String PHONE = "13812345678";
    /**
     * Activity under test; each test sets it through openMain, and the helpers read it.
     */
    private MainActivity main;

    // ---------- login ----------

    @Test
    public void headerLogsInWithTheSmsCode() {
        main = openMain();
        showMine();
        assertEquals("请点击登录", text(main, R.id.xmine_view_login));
        main.findViewById(R.id.xmine_view_login).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View v = popup.getContentView();
        // Button that sends the code; it becomes the countdown while a resend is blocked.
        TextView getCode = v.findViewById(R.id.login_layout_hqyzm);
        ((EditText) v.findViewById(R.id.login_layout_phone)).setText(PHONE);
        getCode.performClick();
        waitFor(() -> server.outbox.containsKey(PHONE));
        settle();
        // Right after a code is sent, the button counts down from 59 and cannot be clicked.
        assertEquals("重新发送(59)", getCode.getText().toString());
        assertFalse(getCode.isClickable());

        // Counts login requests before the wrong attempt, so the wait below knows that attempt's
        // answer has come back.
        int logins = loginRequests();
        String code = server.outbox.get(PHONE);
        ((EditText) v.findViewById(R.id.login_layout_yzm)).setText(code.equals("000000") ? "111111" : "000000");
        v.findViewById(R.id.login_layout_ljdl).performClick();
        waitFor(() -> loginRequests() > logins);
        settle();
        // The refused login keeps the popup open and leaves the user logged out, type 4.
        assertTrue(popup.isShowing());
        assertEquals("4", DataHandler.getUserLoginType());

        ((EditText) v.findViewById(R.id.login_layout_yzm)).setText(code);
        v.findViewById(R.id.login_layout_ljdl).performClick();
        waitFor(() -> !popup.isShowing());
        assertEquals("0", DataHandler.getUserLoginType());
        assertEquals(PHONE, DataHandler.getUserPhone());
        // A successful login broadcasts the login action, and the header shows the phone with its
        // middle four digits masked.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.wyapp.xring.LOGIN_SUCCESS_ACTION".equals(i.getAction())));
        assertEquals("用户138****5678", text(main, R.id.xmine_view_login));
        assertEquals("退出登录", text(main, R.id.xmine_view_tcdl_txt));

        // After 60 s the countdown ends and the button can be used again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void loginRefusesBadPhonesAndShortCodes() {
        main = openMain();
        showMine();
        main.findViewById(R.id.xmine_view_login_img).performClick();
        View v = shadowOf(app).getLatestPopupWindow().getContentView();
        EditText phone = v.findViewById(R.id.login_layout_phone);
        // Seven digits fail the length check, eleven digits starting 154 fail the number check,
        // and a 5-digit code fails before any request is sent.
        phone.setText("1381234");
        v.findViewById(R.id.login_layout_hqyzm).performClick();
        assertEquals("请输入11位的手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("15412345678");
        v.findViewById(R.id.login_layout_hqyzm).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.login_layout_yzm)).setText("12345");
        v.findViewById(R.id.login_layout_ljdl).performClick();
        assertEquals("请输6位数的验证码", ShadowToast.getTextOfLatestToast());
        settle();
        // No code was sent, and the button never started counting down.
        assertTrue(server.outbox.isEmpty());
        assertTrue(v.findViewById(R.id.login_layout_hqyzm).isClickable());
    }

    // ---------- membership ----------

    @Test
    public void nonMemberOrderIsRefusedAsUnpaid() {
        phoneLogin(PHONE);
        main = openMain();
        showMine();
        // A logged-in non-member sees the open-membership layout; the order is refused, and the
        // result layout shows failure.
        main.findViewById(R.id.tvVipButton).performClick();
        View tips = tips(main);
        assertEquals(View.VISIBLE, tips.findViewById(R.id.llVipOpenLayout).getVisibility());
        tips.findViewById(R.id.btnVipOpen).performClick();
        waitFor(() -> tips.findViewById(R.id.llVipResultLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tips.findViewById(R.id.tvVipResultFail).getVisibility());
        assertEquals(View.GONE, tips.findViewById(R.id.llVipOpenLayout).getVisibility());
    }

    /** A member whose coloured ring is set logs in, and the Mine page shows. */
    private void openMineAsMember() {
        // The member has a coloured ring set, so the page shows both membership and tone.
        server.members.add(PHONE);
        server.toneSets.put(PHONE, "6013001202");
        phoneLogin(PHONE);
        main = openMain();
        showMine();
    }

    @Test
    public void memberSeesStateAndRingAndUnsubscribes() {
        openMineAsMember();
        // Members see the unsubscribe label, the VIP logo and the name of their coloured ring.
        assertEquals("退订", text(main, R.id.tvVipButton));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivVipLogo).getVisibility());
        assertEquals("山海回响", text(main, R.id.xmine_view_wdcl_txt));

        main.findViewById(R.id.tvVipButton).performClick();
        View tips = tips(main);
        assertEquals(View.VISIBLE, tips.findViewById(R.id.llUnsubTipsLayout).getVisibility());
        // Unsubscribing lowers the level to 0 and removes the phone from members; showing the page
        // again then offers membership.
        tips.findViewById(R.id.btnUnsubTips).performClick();
        waitFor(() -> tips.findViewById(R.id.llUnsubResultLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tips.findViewById(R.id.tvUnsubResultSuccess).getVisibility());
        assertEquals("0", DataHandler.getUserLevel());
        assertFalse(server.members.contains(PHONE));
        tips.findViewById(R.id.btnUnsubResult).performClick();
        showLibrary();
        showMine();
        assertEquals("开通会员", text(main, R.id.tvVipButton));
        assertEquals(View.GONE, main.findViewById(R.id.ivVipLogo).getVisibility());
    }

    @Test
    public void nextUserAfterAMemberLoggedOutSeesTheirOwnState() {
        openMineAsMember();
        assertEquals("山海回响", text(main, R.id.xmine_view_wdcl_txt));
        // Logging out clears the tone name at once, and a second phone logging in must not inherit
        // the member label, the logo or the tone.
        main.findViewById(R.id.xmine_view_tcdl).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.exit_login_qr).performClick();
        assertEquals("未设置", text(main, R.id.xmine_view_wdcl_txt));
        main.findViewById(R.id.xmine_view_login).performClick();
        popupLogin("13900001111");
        assertEquals("开通会员", text(main, R.id.tvVipButton));
        assertEquals(View.GONE, main.findViewById(R.id.ivVipLogo).getVisibility());
        assertEquals("未设置", text(main, R.id.xmine_view_wdcl_txt));
    }

    /** The membership query's answer comes on a worker thread; the page must still show it. */
    @Test
    public void membershipFoundOnShowUpdatesThePage() {
        phoneLogin(PHONE);
        main = openMain();
        showMine();
        assertEquals("开通会员", text(main, R.id.tvVipButton));
        // Frames lay out and draw the page, as on a device, before the answer comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Membership is granted only now, after the page has shown the user as a non-member;
        // tapping the Mine tab again runs the query.
        server.members.add(PHONE);
        main.findViewById(R.id.main_mine_ll).performClick();
        waitFor(() -> "1".equals(DataHandler.getUserLevel()));
        settle();
        assertEquals("退订", text(main, R.id.tvVipButton));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivVipLogo).getVisibility());
    }

    // ---------- my call / alarm / sms sounds ----------

    @Test
    public void soundTitlesAreReadEachTimeThePageShows() {
        // Each setting holds a FakeMedia uri whose title is the name the page shows.
        FakeMedia.register();
        setSound(Settings.System.RINGTONE, "晨光里的风铃");
        setSound(Settings.System.ALARM_ALERT, "周一的闹钟");
        setSound(Settings.System.NOTIFICATION_SOUND, "夏夜萤火");
        main = openMain();
        showMine();
        assertEquals("晨光里的风铃", text(main, R.id.xmine_view_wdld_txt));
        assertEquals("周一的闹钟", text(main, R.id.xmine_view_wdnz_txt));
        assertEquals("夏夜萤火", text(main, R.id.xmine_view_wddx_txt));

        // After the ringtone changes, leaving the page and reopening it shows the new title, so
        // titles are not kept between showings.
        setSound(Settings.System.RINGTONE, "老板来电请接听");
        showLibrary();
        showMine();
        assertEquals("老板来电请接听", text(main, R.id.xmine_view_wdld_txt));
    }

    // ---------- collection ----------

    @Test
    public void collectionListsLikesAndUnlikeRemovesTheRow() {
        String uid = phoneLogin(PHONE);
        // r05 is liked, then r01. r01 also sits in the newest list, where it must show as liked.
        server.likes.put(uid, new ArrayList<>(Arrays.asList("r05", "r01")));
        main = openMain();
        RingInfo inLibrary = find(Constant.data_zx, "r01");
        assertEquals(1, inLibrary.getIsLike());
        showMine();
        main.findViewById(R.id.xmine_view_wdsc).performClick();
        MyCollectingActivity mine = startedFrom(main, MyCollectingActivity.class);
        ListView list = mine.findViewById(R.id.my_collecting_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Removing row 0 leaves r05 on the server, so row 0 was r01; the library's copy of r01 is
        // unliked too.
        unlikeRow(list, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, inLibrary.getIsLike());
        assertEquals(Arrays.asList("r05"), server.likes.get(uid));
    }

    @Test
    public void collectionAsksLoggedOutUsersToLogInFirst() {
        main = openMain();
        showMine();
        main.findViewById(R.id.xmine_view_wdsc).performClick();
        // No activity starts before login; after the popup login, the collection opens.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        popupLogin(PHONE);
        startedFrom(main, MyCollectingActivity.class);
    }

    /** Page 4 of the library holds banners: unliking a ring in none of the first three lists. */
    @Test
    public void unlikeOfRingOutsideTheLibraryListsRemovesItsRow() {
        // Built without seedRing, so no list number is added and the ring can only be reached
        // through the collection.
        Seed.Ring extra = new Seed.Ring();
        extra.id = "r99";
        extra.ringName = "只在收藏里";
        extra.ringingType = "1";
        extra.operateType = "1";
        server.rings.add(extra);
        String uid = phoneLogin(PHONE);
        server.likes.put(uid, new ArrayList<>(Arrays.asList("r99")));
        main = openMain();
        showMine();
        main.findViewById(R.id.xmine_view_wdsc).performClick();
        MyCollectingActivity mine = startedFrom(main, MyCollectingActivity.class);
        ListView list = mine.findViewById(R.id.my_collecting_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        unlikeRow(list, 0);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(server.likes.get(uid).isEmpty());
    }

    // ---------- feedback ----------

    @Test
    public void feedbackUploadsTextWithPickedImages() throws Exception {
        FakeMedia.register();
        main = openMain();
        showMine();
        main.findViewById(R.id.xmine_view_yhfk).performClick();
        UserFeedbackActivity fb = startedFrom(main, UserFeedbackActivity.class);
        // Submitting with empty text only shows a toast and posts nothing.
        fb.findViewById(R.id.user_feedback_fb).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback.isEmpty());

        // Picks images of 120 and 80 bytes; the server's sizes are sorted because upload order is
        // not checked.
        pick(fb, image("a.png", 120));
        pick(fb, image("b.png", 80));
        ((EditText) fb.findViewById(R.id.user_feedback_edt)).setText("铃声很好听");
        fb.findViewById(R.id.user_feedback_fb).performClick();
        waitFor(() -> "提交成功，感谢您的反馈。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.feedback.size());
        assertEquals("铃声很好听", server.feedback.get(0).content());
        List<Integer> sizes = new ArrayList<>(server.feedback.get(0).imageSizes());
        sizes.sort(null);
        assertEquals(Arrays.asList(80, 120), sizes);
        // After success the text is cleared and the grid holds only the add tile.
        assertEquals("", ((EditText) fb.findViewById(R.id.user_feedback_edt)).getText().toString());
        assertEquals(1, ((GridView) fb.findViewById(R.id.user_feedback_gv)).getAdapter().getCount());
    }

    @Test
    public void feedbackRefusesARepeatedAndAFourthImage() throws Exception {
        FakeMedia.register();
        UserFeedbackActivity fb = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        // The same uri picked twice is refused the second time. Three images plus the add tile
        // make 4 cells, and a fourth pick is refused without opening a picker.
        Uri a = image("a.png", 10);
        pick(fb, a);
        pick(fb, a);
        assertEquals("该图片已存在，请再次选择图片。", ShadowToast.getTextOfLatestToast());
        pick(fb, image("b.png", 10));
        pick(fb, image("c.png", 10));
        GridView grid = fb.findViewById(R.id.user_feedback_gv);
        assertEquals(4, grid.getAdapter().getCount());
        addTile(fb).performClick();
        assertEquals("只能上传3张图片哦", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(fb).getNextStartedActivityForResult());
    }

    @Test
    public void aPickWithNoPathIsNotAddedAndAFailedUploadSaysSo() {
        UserFeedbackActivity fb = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        // a document of a provider other than the media store: no image row gives its path
        ProviderInfo docs = new ProviderInfo();
        docs.authority = "xring.test.docs";
        docs.packageName = app.getPackageName();
        docs.name = "Docs";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(docs);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(docs.packageName, docs.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // The document uri yields no path, so the pick is dropped and the grid keeps only its add
        // tile.
        pick(fb, DocumentsContract.buildDocumentUri(docs.authority, "doc:7"));
        assertEquals(1, ((GridView) fb.findViewById(R.id.user_feedback_gv)).getAdapter().getCount());

        ((EditText) fb.findViewById(R.id.user_feedback_edt)).setText("铃声很好听");
        // With the server address refusing connections, the upload fails: a failure toast, the
        // progress popup dismissed and the text kept for another try.
        System.setProperty("xring.server", "http://127.0.0.1:1");
        fb.findViewById(R.id.user_feedback_fb).performClick();
        waitFor(() -> "提交失败，请稍候再次尝试。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals("铃声很好听", ((EditText) fb.findViewById(R.id.user_feedback_edt)).getText().toString());
    }

    // ---------- about ----------

    @Test
    public void aboutShowsVersionUpdateLineAndPrivacyLinks() {
        main = openMain();
        showMine();
        main.findViewById(R.id.xmine_view_about).performClick();
        AboutActivity about = startedFrom(main, AboutActivity.class);
        // The version line reads 1.0.7, and checking for updates finds nothing newer.
        assertEquals("当前版本v1.0.7", text(about, R.id.about_activity_msg));
        about.findViewById(R.id.tv_version_update).performClick();
        waitFor(() -> "当前是最新的版本1.0.7".equals(text(about, R.id.tv_version_update)));
        about.findViewById(R.id.tvAboutToPrivacyOne).performClick();
        assertEquals(AppPrivacyTipsActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.tvAboutToPrivacyTwo).performClick();
        assertEquals(AppPrivacyTipsActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutOffersANewerRelease() {
        main = openMain();
        // A newer release is registered under key 1016 after start; checking now opens the update
        // dialog instead of the latest-version line.
        server.releases.put("1016", new Seed.Release(8, "1.0.8", "新版本", 0, "xring-1.0.8-wy"));
        showMine();
        main.findViewById(R.id.xmine_view_about).performClick();
        AboutActivity about = startedFrom(main, AboutActivity.class);
        about.findViewById(R.id.tv_version_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(text(about, R.id.tv_version_update).startsWith("当前是最新的版本"));
    }

    // ---------- ringtone row ----------

    @Test
    public void ringtoneRowOpensThePageInAnotherBrowserWithoutTheStockOne() {
        main = openMain();
        showMine();
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // click works only through the browser registered for the page; the page uri must pass
        // through unchanged.
        shadowOf(app).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://club.10155.com/h5/ring/index.html?c=YOUR_CHANNEL_ID"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);
        main.findViewById(R.id.rl_ring).performClick();
        assertEquals(page.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    // ---------- logout ----------

    @Test
    public void logoutConfirmReturnsToLoggedOutState() {
        phoneLogin(PHONE);
        main = openMain();
        showMine();
        assertEquals("用户138****5678", text(main, R.id.xmine_view_login));
        // Confirming logout closes the popup, shows a toast, returns to type 4 and hides the
        // logout row and the membership button.
        main.findViewById(R.id.xmine_view_tcdl).performClick();
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.exit_login_qr).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals("4", DataHandler.getUserLoginType());
        assertEquals("请点击登录", text(main, R.id.xmine_view_login));
        assertEquals(View.GONE, main.findViewById(R.id.xmine_view_tcdl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvVipButton).getVisibility());
    }

    // ---------- helpers ----------

    private void showMine() {
        // Taps the bottom Mine tab and settles, so the page's refresh on show runs before any
        // assertion.
        main.findViewById(R.id.main_mine_ll).performClick();
        settle();
    }

    /**
     * Taps the library tab; paired with showMine, it makes the Mine page show again.
     */
    private void showLibrary() {
        main.findViewById(R.id.main_xk_ll).performClick();
        settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts every recorded request whose path ends in the login endpoint, whatever its method.
     */
    private int loginRequests() {
        return (int) server.requests.stream().filter(r -> r.endsWith("/api/user/login")).count();
    }

    private static View tips(MainActivity a) {
        // Settles first so a dialog shown just now is attached; a missing dialog fails with an
        // exception rather than returning null.
        settle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(DialogTipsFragment.class.getName());
        return f.getView();
    }

    /**
     * Checks that the next started activity is of the given type, then builds it from that same
     * intent so its extras arrive.
     */
    private static <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static RingInfo find(List<RingInfo> rings, String id) {
        for (RingInfo r : rings) {
            if (id.equals(r.getId())) {
                return r;
            }
        }
        // A missing id fails the test immediately, naming the ring.
        throw new AssertionError("no ring " + id);
    }

    private static void unlikeRow(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of the list's children, so the list
        // need not be laid out.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.xlibrary_type_list_item_sc_ll).performClick();
    }

    private void setSound(String setting, String title) {
        // Registers a media row with this title and stores its uri in the given system setting.
        Uri uri = FakeMedia.add(title, "/sdcard/" + title + ".mp3");
        Settings.System.putString(app.getContentResolver(), setting, uri.toString());
    }

    /** A small image file, known to the fake media store. */
    private Uri image(String name, int size) throws Exception {
        // Writes size zero bytes to the cache and registers the file, so the returned uri resolves
        // to a real path of that size.
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return FakeMedia.add(name, file.getAbsolutePath());
    }

    private static View addTile(UserFeedbackActivity fb) {
        GridView grid = fb.findViewById(R.id.user_feedback_gv);
        // The add tile is always the grid's last cell.
        int last = grid.getAdapter().getCount() - 1;
        return grid.getAdapter().getView(last, null, grid).findViewById(R.id.user_feed_back_img_add);
    }

    /** Taps the add tile and answers the picker with the image. */
    private static void pick(UserFeedbackActivity fb, Uri image) {
        // Taps the add tile, checks a GET_CONTENT picker was requested, answers it with the uri,
        // then drains the looper so the result is handled.
        addTile(fb).performClick();
        Intent request = shadowOf(fb).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(fb).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media store, as far as the app reads it: TITLE and DATA of a content uri. */
    public static class FakeMedia extends ContentProvider {
        /**
         * Authority of FakeMedia's own uris; they are handed to the app directly, not through the
         * MediaStore authority.
         */
        static final String AUTHORITY = "xring.test.media";
        /**
         * Maps a uri string to its title and file path.
         */
        static final Map<String, String[]> ROWS = new HashMap<>();

        static void register() {
            // Clears the rows so each test numbers its uris from 1 again.
            ROWS.clear();
            Robolectric.setupContentProvider(FakeMedia.class, AUTHORITY);
        }

        static Uri add(String title, String path) {
            // Ids run 1, 2, 3 in the order rows are added; adding the same title twice gives two
            // uris.
            Uri uri = Uri.parse("content://" + AUTHORITY + "/audio/" + (ROWS.size() + 1));
            ROWS.put(uri.toString(), new String[]{title, path});
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An unknown uri gives an empty cursor. A known one gives one row, in which the DATA
            // column holds the path and every other requested column the title.
            String[] row = ROWS.get(uri.toString());
            MatrixCursor cursor = new MatrixCursor(projection);
            if (row != null) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? row[1] : row[0];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts are ignored; rows enter only through add.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
