/*
 * Robolectric tests drive the video ring library and the short-video player against the inherited
 * server object, whose seeded videos, member set, ring map, outbox and holds are edited before or
 * during a test to steer the app's answers. openLibrary builds the library and waits until page
 * 0's list has bound its first row. player taps a card, takes the intent it fires, and builds the
 * player from that intent. The lib and play fields hold the latest controllers so tests can drive
 * pause, resume and destroy. A test that opens the library twice destroys the first controller
 * before reassigning it.
 */
package com.wy.xringapp;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wy.xringapp.activity.VideoRingLibraryActivity;
import com.wy.xringapp.activity.VideoShortPlayActivity;
import com.wy.xringapp.activity.VrbtDescWebActivity;
import com.wy.xringapp.adapter.MyPageAdapter;
import com.wy.xringapp.dialog.DialogTipsFragment;
import com.wy.xringapp.fragment.VideoListFragment;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.model.LoginInfo;
import com.wy.xringapp.model.ShortVideoInfo;
import com.wy.xringapp.tools.URLUtils;
import com.wy.xringapp.tools.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {
    /**
     * Phone numbers passed to phoneLogin and also used as keys in the server's member set, ring
     * map and outbox.
     */
    private static final String CMCC = "13800138000";
    private static final String UNICOM = "18612345678";

    /**
     * Reassigned by every openLibrary call, so it always controls the most recently opened
     * library.
     */
    private ActivityController<VideoRingLibraryActivity> lib;
    /**
     * Set only by player(i); tests that use play must have called player first.
     */
    private ActivityController<VideoShortPlayActivity> play;

    // ---- the library: tabs, pages and cards ----

    @Test
    public void tabsAndPagesComeFromTheStandInAndMoveTogether() {
        VideoRingLibraryActivity a = openLibrary();
        RecyclerView tabs = a.findViewById(R.id.video_ring_library_tab);
        ViewPager vp = a.findViewById(R.id.video_ring_library_vp);
        // Tab count and page count are both 3, and page 2 holds a VideoListFragment, so tab
        // positions map one-to-one onto pager pages.
        assertEquals(3, tabs.getAdapter().getItemCount());
        assertEquals("搞笑", tabText(tabs, 1).getText().toString());
        assertEquals(3, vp.getAdapter().getCount());
        assertTrue(((MyPageAdapter) vp.getAdapter()).getItem(2) instanceof VideoListFragment);

        // A tab click must move the pager, and page 2 loads its list asynchronously, so the test
        // waits until it has bound its 4 videos.
        tabs.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle();
        assertEquals(2, vp.getCurrentItem());
        waitFor(() -> list(a, 2) != null && list(a, 2).getAdapter().getItemCount() == 4);
        assertEquals("山海之间", title(list(a, 2), 0));

        // The reverse direction: moving the pager must move the underline, leaving only the
        // selected tab's line visible.
        vp.setCurrentItem(1);
        settle();
        assertEquals(View.VISIBLE, tabs.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.ring_library_top_tab_item_line).getVisibility());
        assertEquals(View.GONE, tabs.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.ring_library_top_tab_item_line).getVisibility());
    }

    @Test
    public void cardsShowTheTabsVideos() {
        // The edit has to come before openLibrary because cards bind when the list loads; 12345
        // likes are expected to show as "1.2w", one decimal of ten-thousands.
        video(0).likeNum = 12345;
        VideoRingLibraryActivity a = openLibrary();
        RecyclerView rv = list(a, 0);
        assertEquals(4, rv.getAdapter().getItemCount());
        View card = card(rv, 0);
        assertEquals("清晨的第一杯茶", title(rv, 0));
        assertEquals("小晴", text(card, R.id.tvVideoListAuthor));
        assertEquals("1.2w", text(card, R.id.tvVideoListLike));
        assertEquals("12", text(card, R.id.tvVideoListComment));
        assertEquals("晨光里的风铃", text(card, R.id.tvVideoListMusicName));
        // the stand-in draws 64x64 images; the author's placeholder is 48x48
        waitFor(() -> imageWidth(card, R.id.ivVideoListImg) == 64 && imageWidth(card, R.id.ivVideoListAuthor) == 64);
    }

    @Test
    public void ringTagFollowsLoginAndCarrier() {
        // logged out: every video ring (type 1 with a vrbtId)
        assertEquals("[true, true, false, true]", tags(openLibrary()));
        // Destroyed before reopening so each phase reads a freshly loaded list after the login
        // change.
        lib.pause().stop().destroy();
        // China Mobile: operate type 1 only
        phoneLogin(CMCC);
        assertEquals("[true, false, false, true]", tags(openLibrary()));
        lib.pause().stop().destroy();
        // China Unicom: operate type 2 with a 99639000 id
        phoneLogin(UNICOM);
        assertEquals("[false, true, false, false]", tags(openLibrary()));
    }

    @Test
    public void aShortVideoRingIdShowsNoUnicomTag() {
        // With a shorter vrbtId, video 1 loses the Unicom tag it had in the previous test, so all
        // four cards show none.
        video(1).vrbtId = "9963";
        phoneLogin(UNICOM);
        assertEquals("[false, false, false, false]", tags(openLibrary()));
    }

    @Test
    public void pullingDownRefreshesAndTheEndLoadsTheNextPage() {
        for (int i = 0; i < 8; i++) {
            // A Gson round trip deep-copies video 0, so changing the copy's videoId and name
            // leaves the original untouched.
            Seed.Video v = new Gson().fromJson(new Gson().toJson(video(0)), Seed.Video.class);
            v.videoId = "x" + i;
            v.name = "more " + i;
            server.videos.add(v);
        }
        VideoRingLibraryActivity a = openLibrary();
        RecyclerView rv = list(a, 0);
        // Four seeded plus eight added make 12 videos, but only 10 arrive on the first load; the
        // remaining 2 come as a second page.
        assertEquals(10, rv.getAdapter().getItemCount());

        // Scrolling past the last row asks for the next page, which appends: 10 + 2 = 12, with the
        // last added copy ("more 7") at index 11.
        rv.scrollToPosition(9);
        rv.scrollBy(0, 10000);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("more 7", title(rv, 11));

        // The list goes back to the top first because the pull gesture only refreshes from there.
        // The renamed first video proves fresh data, and the count returns to 10, so a refresh
        // replaces the list rather than appending to it.
        rv.scrollToPosition(0);
        settle();
        server.videos.get(0).name = "换了标题";
        pull(a);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("换了标题", title(rv, 0));
    }

    @Test
    public void anEmptyPageAndAFailedRequestAreToldApart() {
        VideoRingLibraryActivity a = openLibrary();
        RecyclerView rv = list(a, 0);
        // four videos on page 1: page 2 is empty
        rv.scrollBy(0, 10000);
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, rv.getAdapter().getItemCount());

        rv.scrollToPosition(0);
        settle();
        // Points the xring.server property at a port that refuses connections, so the refresh
        // fails. A different toast shows than for an empty page, and the 4 loaded cards stay.
        System.setProperty("xring.server", "http://127.0.0.1:1");
        pull(a);
        waitFor(() -> "服务器开小差了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, rv.getAdapter().getItemCount());
    }

    // ---- tapping a video, the player ----

    @Test
    public void tappingAVideoRecordsThePlayAndThePlayerPlaysIt() {
        phoneLogin(CMCC);
        VideoShortPlayActivity p = player(1);
        // The tap records one play under the key "<videoId>:1", here v02 because card 1 was
        // tapped.
        assertEquals(Integer.valueOf(1), server.recordCounts.get("v02:1"));
        ImageView cover = p.findViewById(R.id.iv_video_pre_image);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The private mediaPlayer field is read by reflection. It is still PREPARING right after
        // setup and reaches STARTED only after the asynchronous prepare. The cover image is hidden
        // once playback starts.
        MediaPlayer mp = ReflectionHelpers.getField(p, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(mp).getState());
        waitFor(() -> shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(server.baseUrl() + "/files/video/v02.mp4"), shadowOf(mp).getDataSource());
        assertEquals(View.GONE, cover.getVisibility());

        // Both the back and hang-up buttons finish the player. The second player comes from a new
        // library, which replaces lib without destroying the old one.
        p.findViewById(R.id.ivVideoBack).performClick();
        assertTrue(p.isFinishing());
        VideoShortPlayActivity q = player(0);
        q.findViewById(R.id.ivVideoHangUp).performClick();
        assertTrue(q.isFinishing());
    }

    @Test
    public void loggedOutTapOpensLoginWhoseBroadcastRefreshesMembership() {
        grantDevice();
        // the launch's IMEI login: type "4", still logged out
        DataHandler.saveLoginInfo(new Gson().fromJson(call(cb -> PostDataHandler.imeiLogin(app, cb)), LoginInfo.class).getData());
        // Membership is added before the login, so the refresh that follows the login finds it.
        server.videoMembers.add(CMCC);
        VideoRingLibraryActivity a = openLibrary();
        View iv_vip = a.findViewById(R.id.iv_vip);
        // While logged out, a card tap opens the login popup instead of starting the player.
        card(list(a, 0), 0).performClick();
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());
        PopupWindow pw = shadowOf(app).getLatestPopupWindow();
        assertTrue(pw.isShowing());
        View login = pw.getContentView();
        ((TextView) login.findViewById(R.id.login_layout_phone)).setText(CMCC);
        // The code is requested first; the test waits until the server has put it in the outbox,
        // then types it in.
        login.findViewById(R.id.login_layout_hqyzm).performClick();
        waitFor(() -> server.outbox.containsKey(CMCC));
        settle();
        ((TextView) login.findViewById(R.id.login_layout_yzm)).setText(server.outbox.get(CMCC));
        assertEquals(View.GONE, iv_vip.getVisibility());
        // Completing the login must refresh membership. The badge appears, the popup closes, and
        // UserManager reports a video VIP.
        login.findViewById(R.id.login_layout_ljdl).performClick();
        waitFor(() -> iv_vip.getVisibility() == View.VISIBLE);
        assertFalse(pw.isShowing());
        assertTrue(UserManager.isVideoVip());
    }

    @Test
    public void eachResumeRefreshesMembership() {
        phoneLogin(CMCC);
        VideoRingLibraryActivity a = openLibrary();
        View iv_vip = a.findViewById(R.id.iv_vip);
        assertEquals(View.GONE, iv_vip.getVisibility());
        server.videoMembers.add(CMCC);
        // Membership changes on the server between pause and resume flip the badge each way, so
        // every resume must re-query it.
        lib.pause().resume();
        waitFor(() -> iv_vip.getVisibility() == View.VISIBLE);
        server.videoMembers.remove(CMCC);
        lib.pause().resume();
        waitFor(() -> iv_vip.getVisibility() == View.GONE);
        assertFalse(UserManager.isVideoVip());
    }

    // ---- the card's set-as-video-ring button ----

    @Test
    public void setButtonOffersMembershipToANonMember() {
        phoneLogin(CMCC);
        VideoRingLibraryActivity a = openLibrary();
        // A logged-in non-member tapping set gets the open-membership tips. The tap records
        // "v01:3", and no activity starts.
        setButton(a, 0).performClick();
        settle();
        assertTrue(shown(a, R.id.llVipOpenLayout));
        assertEquals(Integer.valueOf(1), server.recordCounts.get("v01:3"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void setButtonOpensThePlayerForAMemberAndLoginWhenLoggedOut() {
        VideoRingLibraryActivity a = openLibrary();
        // While logged out, the set button shows the login popup and no tips fragment.
        setButton(a, 0).performClick();
        settle();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertNull(tips(a));
        lib.pause().stop().destroy();

        server.videoMembers.add(CMCC);
        phoneLogin(CMCC);
        a = openLibrary();
        setButton(a, 0).performClick();
        // Read with no settle after the click, so for a member the player intent is started during
        // the click itself; it carries video v01.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoShortPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v01", ((ShortVideoInfo) started.getSerializableExtra("videoData")).getVideoId());
        assertNull(tips(a));
    }

    @Test
    public void theSetButtonAnswersATapAfterASwipe() {
        VideoRingLibraryActivity a = openLibrary();
        View card = card(list(a, 0), 0);
        // The row's touch listener is called directly with a horizontal swipe from x 100 to x 300.
        // The set button must still answer the click that follows.
        View.OnTouchListener row = shadowOf(card).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        row.onTouch(card, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        row.onTouch(card, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 100, 0));
        row.onTouch(card, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 100, 0));
        setButton(a, 0).performClick();
        settle();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void leavingThePlayerReleasesItAndAVideoWithNoAddressMakesNone() {
        // Each new shadow player emulates device behaviour for calls made in a wrong state, rather
        // than the default silent handling.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        phoneLogin(CMCC);
        VideoShortPlayActivity p = player(0);
        MediaPlayer mp = ReflectionHelpers.getField(p, "mediaPlayer");
        waitFor(() -> shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED);
        play.pause().stop().destroy();
        // After destroy the shadow is in END, which it reaches only through release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());

        // A video info with no fields set has no address. Even with a surface ready no MediaPlayer
        // is created, and the cover stays visible.
        ShortVideoInfo none = new ShortVideoInfo();
        VideoShortPlayActivity q = Robolectric.buildActivity(VideoShortPlayActivity.class,
                new Intent().putExtra("videoData", none)).setup().get();
        TextureView tv = q.findViewById(R.id.video_diy_crop_textureview);
        // The surface callback is fired by hand with a 1080x1920 size, since nothing else supplies
        // one.
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        assertNull(ReflectionHelpers.getField(q, "mediaPlayer"));
        assertEquals(View.VISIBLE, q.findViewById(R.id.iv_video_pre_image).getVisibility());
    }

    // ---- setting the ring on the player ----

    @Test
    public void aMemberSetsTheRingOnThePlayer() {
        server.videoMembers.add(CMCC);
        phoneLogin(CMCC);
        VideoShortPlayActivity p = player(0);
        View setting = p.findViewById(R.id.tvVideoSetting);
        // For a member, setting succeeds. The server's ring map holds the ring id, the ring name
        // is stored locally, and the setting button hides.
        setting.performClick();
        waitFor(() -> tips(p) != null && tips(p).getView() != null);
        assertTrue(shown(p, R.id.tvCrbtResultSuccess));
        assertEquals("996390000101", server.videoRings.get(CMCC));
        assertEquals("清晨的第一杯茶", DataHandler.getCrbtName());
        assertEquals(View.GONE, setting.getVisibility());
    }

    @Test
    public void aRingSetAnswerAfterThePlayerIsLeftIsStillRecorded() {
        server.videoMembers.add(CMCC);
        phoneLogin(CMCC);
        VideoShortPlayActivity p = player(0);
        // URI.getPath strips the set-ring URL down to its path, which is the key for a 1000 ms
        // hold. The answer therefore lands after the player is paused and stopped.
        server.holds.put(URI.create(URLUtils.unicomSetRing).getPath(), 1000L);
        p.findViewById(R.id.tvVideoSetting).performClick();
        play.pause().stop();
        // The ring name is still stored, but no tips fragment is added to the stopped player.
        waitFor(() -> "清晨的第一杯茶".equals(DataHandler.getCrbtName()));
        assertNull(tips(p));
    }

    @Test
    public void aRefusedRingShowsFailureAndANonMembersOrderIsRefused() {
        server.videoMembers.add(CMCC);
        phoneLogin(CMCC);
        VideoShortPlayActivity p = player(0);
        // the membership lapsed on the carrier's side
        server.videoMembers.remove(CMCC);
        p.findViewById(R.id.tvVideoSetting).performClick();
        waitFor(() -> tips(p) != null && tips(p).getView() != null);
        assertTrue(shown(p, R.id.tvCrbtResultFail));
        assertEquals(View.VISIBLE, p.findViewById(R.id.tvVideoSetting).getVisibility());
        assertEquals("", DataHandler.getCrbtName());

        phoneLogin(UNICOM);
        VideoShortPlayActivity q = player(1);
        q.findViewById(R.id.tvVideoSetting).performClick();
        settle();
        assertTrue(shown(q, R.id.llVipOpenLayout));
        // Tapping the open-membership button for UNICOM fails, and the server's member set is left
        // without it.
        tips(q).getView().findViewById(R.id.btnVipOpen).performClick();
        waitFor(() -> shown(q, R.id.tvVipResultFail));
        assertFalse(server.videoMembers.contains(UNICOM));
    }

    // ---- the VIP badge and the description ----

    @Test
    public void theBadgeOpensUnsubscribeForAMember() {
        server.videoMembers.add(CMCC);
        phoneLogin(CMCC);
        VideoRingLibraryActivity a = openLibrary();
        View iv_vip = a.findViewById(R.id.iv_vip);
        assertEquals(View.VISIBLE, iv_vip.getVisibility());
        // The badge, visible only for members, opens the unsubscribe tips. Confirming removes the
        // membership on the server, clears the VIP flag and resets the stored level to "0".
        iv_vip.performClick();
        settle();
        assertTrue(shown(a, R.id.llUnsubTipsLayout));
        tips(a).getView().findViewById(R.id.btnUnsubTips).performClick();
        waitFor(() -> shown(a, R.id.tvUnsubResultSuccess));
        assertFalse(server.videoMembers.contains(CMCC));
        assertFalse(UserManager.isVideoVip());
        assertEquals("0", DataHandler.getVrbtLevel());
    }

    @Test
    public void anUnsubscribeAnsweredAfterTheDialogClosedDoesNotCrash() {
        server.videoMembers.add(CMCC);
        phoneLogin(CMCC);
        VideoRingLibraryActivity a = openLibrary();
        a.findViewById(R.id.iv_vip).performClick();
        settle();
        // The unsubscribe answer is held for 500 ms so the progress dialog and the tips can be
        // closed before it arrives.
        server.holds.put("/api/vrbt/unsubVip", 500L);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The previous default handler is kept and restored in finally, so exceptions from any
        // thread are collected only during this test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            tips(a).getView().findViewById(R.id.btnUnsubTips).performClick();
            ShadowDialog.getLatestDialog().cancel();
            tips(a).getView().findViewById(R.id.ivTipsClose).performClick();
            settle();
            assertNull(tips(a));
            // Waits for the server to finish and the level to reset, then settles so posted
            // callbacks run before checking that none threw.
            waitFor(() -> !server.videoMembers.contains(CMCC) && "0".equals(DataHandler.getVrbtLevel()));
            settle();
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aFailedUnsubscribeShowsFailure() {
        server.videoMembers.add(CMCC);
        phoneLogin(CMCC);
        VideoRingLibraryActivity a = openLibrary();
        a.findViewById(R.id.iv_vip).performClick();
        settle();
        // Removing the membership after the tips open makes the unsubscribe request fail.
        server.videoMembers.remove(CMCC);
        tips(a).getView().findViewById(R.id.btnUnsubTips).performClick();
        waitFor(() -> shown(a, R.id.tvUnsubResultFail));
    }

    @Test
    public void theDescriptionIconOpensItsPage() {
        VideoRingLibraryActivity a = openLibrary();
        a.findViewById(R.id.ivVideoActivityDesc).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(VrbtDescWebActivity.class.getName(), started.getComponent().getClassName());
        // The description activity is built from the intent the icon started, and its WebView must
        // load that fixed URL.
        VrbtDescWebActivity d = Robolectric.buildActivity(VrbtDescWebActivity.class, started).setup().get();
        WebView web = d.findViewById(R.id.webViewVrbtDesc);
        assertEquals("https://web.app.example/app-privacy/vrbt-desc.html", shadowOf(web).getLastLoadedUrl());
    }

    // ---- helpers ----

    private VideoRingLibraryActivity openLibrary() {
        // setup runs create, start and resume. The wait then covers the pager fragment creating
        // its view, the list loading and row 0 binding; before that, list returns null.
        lib = Robolectric.buildActivity(VideoRingLibraryActivity.class).setup();
        VideoRingLibraryActivity a = lib.get();
        waitFor(() -> list(a, 0) != null && list(a, 0).getAdapter().getItemCount() > 0
                && list(a, 0).findViewHolderForAdapterPosition(0) != null);
        return a;
    }

    /** Opens the library, taps card i and starts the player it asks for, its surface there. */
    private VideoShortPlayActivity player(int i) {
        VideoRingLibraryActivity a = openLibrary();
        card(list(a, 0), i).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoShortPlayActivity.class.getName(), intent.getComponent().getClassName());
        ShortVideoInfo v = (ShortVideoInfo) intent.getSerializableExtra("videoData");
        // The shadow player is given the video's source ahead of time with a 15000 ms duration and
        // no preparation delay, so prepare can reach STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.getVideoUrl()), new ShadowMediaPlayer.MediaInfo(15000, 0));
        play = Robolectric.buildActivity(VideoShortPlayActivity.class, intent).setup();
        VideoShortPlayActivity p = play.get();
        TextureView tv = p.findViewById(R.id.video_diy_crop_textureview);
        // The surface callback fires only when the activity has not already made a player, so at
        // most one player is created.
        if (ReflectionHelpers.getField(p, "mediaPlayer") == null) {
            tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        }
        return p;
    }

    private static RecyclerView list(VideoRingLibraryActivity a, int page) {
        ViewPager vp = a.findViewById(R.id.video_ring_library_vp);
        // Returns null when the page index is past the adapter's count or the fragment has no view
        // yet; callers poll until non-null.
        if (vp.getAdapter().getCount() <= page) {
            return null;
        }
        Fragment f = ((MyPageAdapter) vp.getAdapter()).getItem(page);
        return f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.rvVideoList);
    }

    private static View card(RecyclerView rv, int i) {
        // Scrolls and settles first because findViewHolderForAdapterPosition finds only rows that
        // are laid out.
        rv.scrollToPosition(i);
        settle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static View setButton(VideoRingLibraryActivity a, int i) {
        return card(list(a, 0), i).findViewById(R.id.video_list_recycler_item_sls_ll);
    }

    private static String title(RecyclerView rv, int i) {
        return text(card(rv, i), R.id.tvVideoListTitle);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int imageWidth(View v, int id) {
        Drawable d = ((ImageView) v.findViewById(id)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static TextView tabText(RecyclerView tabs, int i) {
        return tabs.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ring_library_top_tab_item_txt);
    }

    private static String tags(VideoRingLibraryActivity a) {
        StringBuilder sb = new StringBuilder();
        // Reads the first four cards, so the list must have at least four. For example, visible,
        // visible, gone, visible gives "[true, true, false, true]".
        for (int i = 0; i < 4; i++) {
            sb.append(i == 0 ? "[" : ", ").append(card(list(a, 0), i).findViewById(R.id.ivVideoRingTag).getVisibility() == View.VISIBLE);
        }
        return sb.append("]").toString();
    }

    private Seed.Video video(int i) {
        // Returns the server's own record, not a copy, so edits made before openLibrary change
        // what the server answers.
        return server.videos.get(i);
    }

    /** A pull down from the top of the list's refresh layout. */
    private static void pull(VideoRingLibraryActivity a) {
        // The refresh layout is the list's direct parent. The gesture presses at y 20, drags
        // through 200 to 400 and releases, a 380-pixel pull.
        View refresh = (View) list(a, 0).getParent();
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private static Fragment tips(FragmentActivity a) {
        // The tips fragment is looked up by its class name as tag; null means none is attached,
        // for example after it was closed.
        return a.getSupportFragmentManager().findFragmentByTag(DialogTipsFragment.class.getName());
    }

    private static boolean shown(FragmentActivity a, int id) {
        Fragment f = tips(a);
        // True only when a tips fragment exists, its view is created, and the given child is
        // actually shown on screen.
        return f != null && f.getView() != null && f.getView().findViewById(id).isShown();
    }
}
