/*
 * Drives the ring library page of MainActivity against the test server and checks what the user
 * sees. The tests cover the four tabs and the pager, the preloaded lists, paging on scroll,
 * previews through MusicPlayer, likes, coloured-ring dialogs, and download-and-set into the system
 * sounds. Each test seeds `server` before `openMain`, so the app's first requests already see the
 * added rings, members and likes. The helpers reach rows through the static
 * `Constant.xlibrary_view_lists`, indexed by tab, and read rows either as laid-out views or as
 * `RingInfo` models. FakeMedia receives the MediaStore rows that setting a sound inserts.
 */
package com.wy.xringapp;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wy.xringapp.activity.MainActivity;
import com.wy.xringapp.activity.MyWebView;
import com.wy.xringapp.activity.SearchActivity;
import com.wy.xringapp.adapter.RingtoneListAdapter;
import com.wy.xringapp.adapter.XlibraryTypeListAdapter;
import com.wy.xringapp.dialog.DialogTipsFragment;
import com.wy.xringapp.handle.Constant;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.model.BillboardInfo;
import com.wy.xringapp.model.RingInfo;
import com.wy.xringapp.tools.FileUtil;
import com.wy.xringapp.tools.MusicPlayer;
import com.wy.xringapp.view.MyListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ring library page as MainActivity builds it, and the actions of its ring rows. */
public class LibraryTest extends AppTest {
    /**
     * Phone number that every logged-in test here signs in with; `server.members` and
     * `server.toneSets` are keyed by it.
     */
    private static final String PHONE = "13812345678";

    /**
     * Runs every task already queued on the main looper without advancing the clock, so UI work
     * posted by a click finishes before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rows are taken from the visible children, so the position must be on screen; a row scrolled
     * out of view gives null.
     */
    private static View row(int tab, int position) {
        MyListView list = Constant.xlibrary_view_lists.get(tab);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Reads the model behind a row instead of its view, so it also works for positions that are
     * not laid out, such as index 14 after a second page.
     */
    private static RingInfo ring(int tab, int position) {
        return ((RingtoneListAdapter) Constant.xlibrary_view_lists.get(tab).getRingtoneListAdapter()).getData().get(position);
    }

    /**
     * Clicks the view with this id inside the row, then drains the main looper so handlers that
     * post follow-up work have run.
     */
    private static void tap(int tab, int position, int id) {
        row(tab, position).findViewById(id).performClick();
        idle();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Gives the content of the latest popup only while it is still showing; a dismissed popup, or
     * none at all, gives null, which the tests read as "no popup".
     */
    private static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null || !p.isShowing() ? null : p.getContentView();
    }

    /**
     * Finds the tips dialog by its class-name tag; null when no such fragment is attached, as
     * after it closes.
     */
    private static View tips(MainActivity main) {
        DialogTipsFragment f = (DialogTipsFragment) main.getSupportFragmentManager()
                .findFragmentByTag(DialogTipsFragment.class.getName());
        return f == null ? null : f.getView();
    }

    /**
     * Builds a seed ring in list 1, the list the first tab shows; callers move it by editing
     * `lists`. The tests rely on later `added` dates sorting first, so 2099 puts a ring at row 0.
     */
    static Seed.Ring seedRing(String id, String name, String added) {
        Seed.Ring r = new Seed.Ring();
        r.id = id;
        r.ringName = name;
        r.added = added;
        r.lists.add(1);
        return r;
    }

    /** The list as a finger leaves it: moved to its last row, then a slow drag that ends at rest. */
    static void scrollToEnd(MyListView list) {
        // Jumps to the last row first, so the drag starts with the end of the list already in
        // view.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        // Event times are built on uptime, so the list's velocity tracker sees a realistic
        // timeline.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 20 px, 200 ms apart, cover 100 px in one second, which is slow enough that
        // no fling follows.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        // The release comes 400 ms after the last move, at the same point, so release velocity is
        // zero and the list settles into the idle state, which the paging tests treat as the
        // moment to request the next page.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_UP, x, y - 100, 0));
        idle();
    }

    @Test
    public void tabsAndPagerStayInStepAndSearchEntryOpensSearch() {
        // Strip children and pager pages share the indices 0 to 3; tapping a tab must move the
        // pager, and moving the pager must recolour the strip.
        MainActivity main = openMain();
        LinearLayout strip = main.findViewById(R.id.xlibrary_view_type_list_ll);
        ViewPager vp = main.findViewById(R.id.xlibrary_view_list_vp);
        String[] names = {"最IN新铃", "彩铃", "火爆热歌", "活动专区"};
        assertEquals(4, strip.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(strip.getChildAt(i), R.id.xlibrary_type_list_item_txt));
        }
        strip.getChildAt(2).performClick();
        assertEquals(2, vp.getCurrentItem());
        assertSelected(strip, 2);
        vp.setCurrentItem(1); // where a swipe ends
        assertSelected(strip, 1);
        main.findViewById(R.id.xlibrary_view_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Only the selected tab has white text and a visible marker image; every other tab is gray
     * with its marker hidden.
     */
    private void assertSelected(LinearLayout strip, int selected) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            int colour = app.getResources().getColor(i == selected ? R.color.xlibrary_white : R.color.xlibrary_gray);
            assertEquals(colour, ((TextView) tab.findViewById(R.id.xlibrary_type_list_item_txt)).getCurrentTextColor());
            assertEquals(i == selected, shown(tab, R.id.xlibrary_type_list_item_img));
        }
    }

    @Test
    public void tabsShowPreloadedListsAndBannersOpeningTheirLink() {
        // The first three tabs show the lists preloaded at startup: 7, 5 and 6 rings with the
        // given first names. The fourth tab holds banners.
        MainActivity main = openMain();
        String[] firsts = {"晨光里的风铃", "等你的电话", "宝贝快接电话"};
        int[] counts = {7, 5, 6};
        ViewPager vp = main.findViewById(R.id.xlibrary_view_list_vp);
        for (int tab = 0; tab < 3; tab++) {
            vp.setCurrentItem(tab);
            idle();
            assertEquals(counts[tab], Constant.xlibrary_view_lists.get(tab).getAdapter().getCount());
            assertEquals(firsts[tab], text(row(tab, 0), R.id.ringtone_list_item_name));
        }
        vp.setCurrentItem(3);
        idle();
        final ImageView banner = row(3, 0).findViewById(R.id.iv_banner);
        // The banner image loads asynchronously, so the click waits until a drawable is set.
        waitFor(() -> banner.getDrawable() != null);
        banner.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), intent.getComponent().getClassName());
        // The banner's link travels as the url extra, and the web activity built from that same
        // intent must load it unchanged.
        assertEquals(server.baseUrl() + "/page/summer", intent.getStringExtra("url"));
        WebView web = Robolectric.buildActivity(MyWebView.class, intent).setup().get().findViewById(R.id.my_web_view_wv);
        assertEquals(server.baseUrl() + "/page/summer", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Eight newer rings join the 7 the first tab already holds. The first page shows 12, and
        // the next page brings the total to 15; x0, the earliest of them, ends last at index 14.
        for (int i = 0; i < 8; i++) {
            server.rings.add(seedRing("x" + i, "新铃" + i, "2023-01-0" + (i + 1)));
        }
        openMain();
        final MyListView list = Constant.xlibrary_view_lists.get(0);
        assertEquals(12, list.getAdapter().getCount());
        scrollToEnd(list);
        // Uses the ring adapter's own count, because the list's adapter also counts a loading
        // footer.
        waitFor(() -> list.getRingtoneListAdapter().getCount() == 15);
        assertEquals("新铃0", ring(0, 14).getRingName());
    }

    @Test
    public void colouredRingAnswerHeldBackStillShowsOnItsTab() {
        // The coloured-ring list answer is held for 2 s; its tab must still end up with its 5
        // rings once the late answer lands.
        server.holds.put("/api/ring/CRBTList", 2000L);
        openMain();
        assertEquals(5, Constant.xlibrary_view_lists.get(1).getAdapter().getCount());
        assertEquals("等你的电话", ring(1, 0).getRingName());
    }

    @Test
    public void eachTabPagesItsOwnListAndTheBannerTabStops() {
        // Each of the 8 iterations adds a coloured ring in no list, with ringing and operate type
        // 2, and a hot ring moved from list 1 to list 2. Their old date puts them after the
        // preloaded rows, so one more page brings tab 1 to 5 + 8 = 13 and tab 2 to 6 + 8 = 14.
        for (int i = 0; i < 8; i++) {
            Seed.Ring coloured = seedRing("c" + i, "彩铃" + i, "2000-01-01");
            coloured.lists.clear();
            coloured.ringingType = coloured.operateType = "2";
            coloured.ringingId = "70000" + i;
            server.rings.add(coloured);
            Seed.Ring hot = seedRing("h" + i, "热歌" + i, "2000-01-01");
            hot.lists.set(0, 2);
            server.rings.add(hot);
        }
        MainActivity main = openMain();
        ViewPager vp = main.findViewById(R.id.xlibrary_view_list_vp);
        String[] lasts = {"彩铃7", "热歌7"};
        for (int tab = 1; tab <= 2; tab++) {
            vp.setCurrentItem(tab);
            idle();
            final MyListView list = Constant.xlibrary_view_lists.get(tab);
            final int count = tab == 1 ? 13 : 14;
            scrollToEnd(list);
            waitFor(() -> list.getRingtoneListAdapter().getCount() == count);
            assertEquals(lasts[tab - 1], ring(tab, count - 1).getRingName());
        }
        // The banner tab has no next page: scrolling to its end adds no loading footer and sends
        // no album detail request.
        vp.setCurrentItem(3);
        idle();
        MyListView banners = Constant.xlibrary_view_lists.get(3);
        scrollToEnd(banners);
        assertEquals(0, banners.getFooterViewsCount());
        assertFalse(server.requests.contains("POST /api/album/detail"));
    }

    @Test
    public void aRefusedOrFailedPageEndsTheLoadingStateAndIsAskedForAgain() {
        for (int i = 0; i < 8; i++) {
            server.rings.add(seedRing("x" + i, "新铃" + i, "2023-01-0" + (i + 1)));
        }
        MainActivity main = openMain();
        // an album tab after the four fixed ones; the stand-in knows no such album and answers 404
        Constant.hotAlbumInfos.add(new Gson().fromJson("{\"name\":\"专辑\",\"albumId\":\"none\"}", BillboardInfo.class));
        // Building the strip again with the extra album adds its list as the last entry of
        // `Constant.xlibrary_view_lists`.
        new XlibraryTypeListAdapter(main, null).addView1(new LinearLayout(main), new ViewPager(main), new HorizontalScrollView(main));
        MyListView album = Constant.xlibrary_view_lists.get(Constant.xlibrary_view_lists.size() - 1);
        settle();
        // Calling the idle callback directly requests the album's next page. The footer must
        // appear at once and go again after the refused answer.
        album.onScrollStateChanged(album, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, album.getFooterViewsCount());
        waitFor(() -> album.getFooterViewsCount() == 0);

        MyListView newest = Constant.xlibrary_view_lists.get(0);
        // Pointing the app's server property at an address that refuses connections makes the
        // next-page request fail; the footer must still be removed.
        System.setProperty("xring.server", "http://127.0.0.1:1");
        scrollToEnd(newest);
        waitFor(() -> newest.getFooterViewsCount() == 0);
        // With the address restored, the same scroll must request the page again and reach 15
        // rings, so the failure left the list neither marked as loading nor marked as ended.
        System.setProperty("xring.server", server.baseUrl());
        scrollToEnd(newest);
        waitFor(() -> newest.getRingtoneListAdapter().getCount() == 15);
    }

    @Test
    public void aColouredRingSetAfterTheDialogClosedIsStillRecorded() {
        // Membership is needed for the coloured-ring tips to offer setting the ring.
        server.members.add(PHONE);
        phoneLogin(PHONE);
        MainActivity main = openMain();
        waitFor(() -> "1".equals(DataHandler.getUserLevel()));
        // The set request is held for 500 ms, so the user cancels the progress dialog and closes
        // the tips before the answer arrives. The ring name must still be recorded once it lands.
        server.holds.put("/requestApi/v143/authzy/month", 500L);
        tap(0, 1, R.id.xlibrary_type_list_item_crbt_ll);
        tips(main).findViewById(R.id.btnCrbtTips).performClick();
        ShadowDialog.getLatestDialog().cancel();
        tips(main).findViewById(R.id.ivTipsClose).performClick();
        idle();
        assertNull(tips(main));
        waitFor(() -> "山海回响".equals(DataHandler.getCrbtName()));
    }

    /** The first two rows' previews, each ms long. */
    private static void previews(int ms) {
        // ShadowMediaPlayer only plays data sources registered with MediaInfo; each one gets the
        // given duration and no preparation delay.
        for (int p = 0; p < 2; p++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring(0, p).getRingingListenUrl()),
                    new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
    }

    @Test
    public void aPreviewAfterOneHasEndedPlays() {
        // EMULATE makes calls made in a wrong player state report errors the way a device player
        // would, instead of passing silently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        openMain();
        previews(2000);
        tap(0, 0, R.id.ringtone_list_item_ll);
        waitFor(() -> MusicPlayer.getMediaPlayer().isPlaying());
        // Idling 3 s lets the 2 s preview complete, and the row must return to showing its number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown(row(0, 0), R.id.ringtone_list_item_num));
        tap(0, 1, R.id.ringtone_list_item_ll);
        waitFor(() -> MusicPlayer.getMediaPlayer().isPlaying());
        assertEquals(DataSource.toDataSource(ring(0, 1).getRingingListenUrl()), shadowOf(MusicPlayer.getMediaPlayer()).getDataSource());
    }

    @Test
    public void tapPlaysThePreviewAndTapAgainOrAnotherRowStops() {
        openMain();
        // With 7000 ms previews, the playing row shows its length as 00:07 and swaps its number
        // for the play icon.
        previews(7000);
        tap(0, 0, R.id.ringtone_list_item_ll);
        waitFor(() -> MusicPlayer.getMediaPlayer().isPlaying());
        assertEquals("00:07", text(row(0, 0), R.id.ringtone_list_item_time));
        assertTrue(shown(row(0, 0), R.id.ringtone_list_item_play_icon));
        assertFalse(shown(row(0, 0), R.id.ringtone_list_item_num));
        // A second tap on the playing row releases the player, so MusicPlayer holds none.
        tap(0, 0, R.id.ringtone_list_item_ll);
        assertNull(MusicPlayer.getMediaPlayer());
        assertTrue(shown(row(0, 0), R.id.ringtone_list_item_num));

        tap(0, 0, R.id.ringtone_list_item_ll);
        waitFor(() -> MusicPlayer.getMediaPlayer().isPlaying());
        // Tapping another row during playback switches the data source and restores the first
        // row's number.
        tap(0, 1, R.id.ringtone_list_item_ll);
        waitFor(() -> MusicPlayer.getMediaPlayer().isPlaying());
        assertEquals(DataSource.toDataSource(ring(0, 1).getRingingListenUrl()), shadowOf(MusicPlayer.getMediaPlayer()).getDataSource());
        assertTrue(shown(row(0, 0), R.id.ringtone_list_item_num));
        assertTrue(shown(row(0, 1), R.id.ringtone_list_item_play_icon));
    }

    /**
     * Resource id the like icon's background was created from: x_collection_y when liked,
     * x_collection_n when not.
     */
    private static int likeIcon() {
        return shadowOf(row(0, 0).findViewById(R.id.ringtone_list_item_sc_img).getBackground()).getCreatedFromResId();
    }

    @Test
    public void likeTogglesOnTheStandInAndTheIcon() {
        phoneLogin(PHONE);
        openMain();
        String uid = DataHandler.getUserId();
        // Each tap toggles the like on the server under this user's id; r01 is the ring in the
        // first row.
        tap(0, 0, R.id.xlibrary_type_list_item_sc_ll);
        waitFor(() -> ring(0, 0).getIsLike() == 1);
        assertEquals(List.of("r01"), server.likes.get(uid));
        assertEquals(R.drawable.x_collection_y, likeIcon());
        tap(0, 0, R.id.xlibrary_type_list_item_sc_ll);
        waitFor(() -> ring(0, 0).getIsLike() == 0);
        assertEquals(List.of(), server.likes.get(uid));
        assertEquals(R.drawable.x_collection_n, likeIcon());
    }

    @Test
    public void colouredRingTabShowsTheUsersOwnLikes() {
        // Likes are keyed by the user id that phoneLogin returns. r12 is the first ring of the
        // coloured tab and must come back marked as liked.
        server.likes.put(phoneLogin(PHONE), new ArrayList<>(List.of("r12")));
        openMain();
        assertEquals(1, ring(1, 0).getIsLike());
    }

    @Test
    public void likeWhenLoggedOutLogsInFirst() {
        openMain();
        // Login type 4 is the logged-out state. Liking first opens the login popup; after login
        // the like goes through and the type becomes 0.
        assertEquals("4", DataHandler.getUserLoginType());
        tap(0, 0, R.id.xlibrary_type_list_item_sc_ll);
        popupLogin(PHONE);
        waitFor(() -> ring(0, 0).getIsLike() == 1);
        assertEquals("0", DataHandler.getUserLoginType());
        assertEquals(List.of("r01"), server.likes.get(DataHandler.getUserId()));
    }

    @Test
    public void colouredRingForAMemberIsConfirmedAndSet() {
        // Row 1 holds the coloured ring. Confirming sends the set request, and `toneSets` records
        // the ring's ringing id for this phone.
        server.members.add(PHONE);
        phoneLogin(PHONE);
        MainActivity main = openMain();
        waitFor(() -> "1".equals(DataHandler.getUserLevel()));
        assertEquals("山海回响", ring(0, 1).getRingName());
        tap(0, 1, R.id.xlibrary_type_list_item_crbt_ll);
        final View tips = tips(main);
        assertTrue(shown(tips, R.id.llCrbtTipsLayout));
        assertEquals("是否设置“山海回响”为彩铃？", text(tips, R.id.tvCrbtTipsName));
        tips.findViewById(R.id.btnCrbtTips).performClick();
        waitFor(() -> shown(tips, R.id.llCrbtResultLayout));
        assertTrue(shown(tips, R.id.tvCrbtResultSuccess));
        assertEquals("6013001202", server.toneSets.get(PHONE));
        assertEquals("山海回响", DataHandler.getCrbtName());
    }

    @Test
    public void colouredRingUnsupportedToastsAndNonMemberOrderIsRefused() {
        phoneLogin(PHONE);
        MainActivity main = openMain();
        // Row 0 cannot be set as a coloured ring, so only a toast shows and no tips dialog opens.
        // For a non-member, row 1 offers membership instead; that order is refused, and both
        // membership and tone stay unchanged.
        tap(0, 0, R.id.xlibrary_type_list_item_crbt_ll);
        assertEquals("该歌曲暂不支持设置彩铃~", ShadowToast.getTextOfLatestToast());
        assertNull(tips(main));
        tap(0, 1, R.id.xlibrary_type_list_item_crbt_ll);
        final View tips = tips(main);
        assertTrue(shown(tips, R.id.llVipOpenLayout));
        assertFalse(shown(tips, R.id.llCrbtTipsLayout));
        tips.findViewById(R.id.btnVipOpen).performClick();
        waitFor(() -> shown(tips, R.id.llVipResultLayout));
        assertTrue(shown(tips, R.id.tvVipResultFail));
        assertFalse(server.members.contains(PHONE));
        assertNull(server.toneSets.get(PHONE));
    }

    // ---- download and set ----

    /** The device's media provider, which the host lacks: keeps the MediaStore rows RingtoneUtils inserts. */
    public static class FakeMedia extends ContentProvider {
        /**
         * Shared by every instance; onCreate empties it, so each call to `device` starts with no
         * rows.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { rows.clear(); return true; }
        /**
         * The id is the list size after adding, so row n has id n; soundSetFor turns it back into
         * index n - 1.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { rows.add(new ContentValues(v)); return ContentUris.withAppendedId(uri, rows.size()); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return "audio/mp3"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    }

    /** The write-settings grant (an app op) the user gives on the system's settings screen; the provider. */
    private void device(boolean canWrite) {
        // Allows or errors the write-settings app op, which decides whether the app may change
        // system sounds. Registering under the `media` authority routes MediaStore inserts to
        // FakeMedia and clears its rows.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), canWrite ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        Robolectric.setupContentProvider(FakeMedia.class, "media");
    }

    private static File ringFile(String name) {
        return new File(FileUtil.getSdcardPath() + "/my_xlibrary/ring/" + name + ".mp3");
    }

    private ContentValues soundSetFor(String setting) {
        // The setting holds a content uri whose id leads back to the row that was inserted for it.
        String uri = Settings.System.getString(app.getContentResolver(), setting);
        return FakeMedia.rows.get((int) ContentUris.parseId(Uri.parse(uri)) - 1);
    }

    @Test
    public void downloadAndSetDownloadsAndSetsTheRingtone() throws Exception {
        device(true);
        phoneLogin(PHONE);
        openMain();
        // Tapping downloads the first row's ring; the bell popup opens only after the file has
        // been written.
        tap(0, 0, R.id.ringtone_list_item_sls_ll);
        waitFor(() -> popup() != null && popup().findViewById(R.id.bell_set_layout_swld) != null);
        File file = ringFile("晨光里的风铃");
        // The saved file must begin with the bytes RIFF, so the downloaded body was written to the
        // ring folder.
        assertEquals("RIFF", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));
        popup().findViewById(R.id.bell_set_layout_swld).performClick();
        // Choosing the call option inserts a media row for the file, flagged as a ringtone, and
        // points RINGTONE at it.
        assertEquals("设置来电铃声成功！", ShadowToast.getTextOfLatestToast());
        ContentValues row = soundSetFor(Settings.System.RINGTONE);
        assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
    }

    @Test
    public void downloadAndSetReusesTheFileForAlarmAndNotification() throws Exception {
        device(true);
        File file = ringFile("晨光里的风铃");
        file.getParentFile().mkdirs();
        // A file already at the ring's path is reused as it is: no download request is sent, its
        // content stays, and each option flags its own row.
        Files.write(file.toPath(), "kept".getBytes());
        phoneLogin(PHONE);
        openMain();
        tap(0, 0, R.id.ringtone_list_item_sls_ll);
        View bells = popup();
        bells.findViewById(R.id.bell_set_layout_swnz).performClick();
        assertEquals("设置闹钟铃声成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(soundSetFor(Settings.System.ALARM_ALERT).getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        // Only the chosen setting changes; the sms sound stays unset until its own option is
        // picked.
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        bells.findViewById(R.id.bell_set_layout_swdx).performClick();
        assertEquals("设置短信铃声成功！", ShadowToast.getTextOfLatestToast());
        ContentValues row = soundSetFor(Settings.System.NOTIFICATION_SOUND);
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("kept", new String(Files.readAllBytes(file.toPath())));
        assertFalse(server.requests.contains("GET /files/ring/r01.mp3"));
    }

    @Test
    public void downloadAndSetAsksForTheGrantFirstAndRefusesANameLeavingTheFolder() {
        device(false);
        server.rings.add(seedRing("x9", "../../escape", "2099-01-01"));
        phoneLogin(PHONE);
        MainActivity main = openMain();
        // Without the grant, the tap opens the system write-settings screen for this package and
        // no popup shows.
        tap(0, 0, R.id.ringtone_list_item_sls_ll);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        settle();
        assertNull(popup());

        device(true);
        // Dated 2099, the new ring sorts first, so row 0 now carries a name that climbs out of the
        // ring folder.
        tap(0, 0, R.id.ringtone_list_item_sls_ll);
        settle();
        // The download is refused before any request: a failure toast, no file outside the folder
        // and no GET for x9.
        assertEquals("下载失败，请查看网络是否正常", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FileUtil.getSdcardPath() + "/escape.mp3").exists());
        assertFalse(server.requests.contains("GET /files/ring/x9.mp3"));
    }
}
