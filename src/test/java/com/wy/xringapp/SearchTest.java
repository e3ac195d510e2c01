/*
 * Drives SearchActivity under Robolectric against the server from AppTest: hot word rows, typed
 * and tapped searches, history saved through DataHandler, paging at the list's end, and failed
 * requests. open builds the activity and waits for the hot word rows, so each test starts with
 * them loaded. The other helpers read the result adapter, the history rows on screen and the saved
 * history back out. Searches are counted in the server's request log, which lets typeAndSearch
 * tell whether one was sent and lets a test prove that none was.
 */
package com.wy.xringapp;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.wy.xringapp.activity.SearchActivity;
import com.wy.xringapp.adapter.RingtoneListAdapter;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.model.RingInfo;
import com.wy.xringapp.view.MyListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.wy.xringapp.LibraryTest.idle;
import static com.wy.xringapp.LibraryTest.scrollToEnd;
import static com.wy.xringapp.LibraryTest.seedRing;
import static com.wy.xringapp.LibraryTest.shown;
import static com.wy.xringapp.LibraryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen with the backend stand-in. */
public class SearchTest extends AppTest {
    private ActivityController<SearchActivity> controller;
    private SearchActivity search;

    private void open() {
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search = controller.get();
        final LinearLayout hot = search.findViewById(R.id.search_activity_rmss);
        waitFor(() -> hot.getChildCount() > 0);
    }

    private MyListView results() {
        return search.findViewById(R.id.search_activity_list);
    }

    private RingtoneListAdapter resultAdapter() {
        ListAdapter a = results().getAdapter();
        // Once the list has a footer, ListView wraps its adapter in a HeaderViewListAdapter;
        // unwrapping reaches the RingtoneListAdapter either way.
        return (RingtoneListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    private List<String> resultNames() {
        List<String> names = new ArrayList<>();
        for (RingInfo r : resultAdapter().getData()) {
            names.add(r.getRingName());
        }
        return names;
    }

    private List<String> historyShown() {
        ListView list = search.findViewById(R.id.search_activity_history_list);
        // Lets pending layout run first; only rows laid out as children are read, not every item
        // the adapter holds.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.seach_history_list_item_name));
        }
        return names;
    }

    private static List<String> history() {
        JSONArray a = DataHandler.getSearch();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.optString(i));
        }
        return l;
    }

    /** Types the word and presses the keyboard's search key; returns once a search sent has answered. */
    private void typeAndSearch(String word) {
        EditText edt = search.findViewById(R.id.search_activity_edt);
        edt.setText(word);
        int before = searches();
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // Waits for the loading popup only when a search actually went out; for an empty word no
        // popup exists to wait on.
        if (searches() > before) {
            waitFor(() -> !shadowOf(app).getLatestPopupWindow().isShowing()); // the loading popup
        }
    }

    /** Fourteen matching rings: the search shows the first page of twelve; the list. */
    private MyListView searchFourteen() {
        // Fourteen rings sharing one prefix: the first page holds twelve, the second the last two,
        // and a third comes back empty.
        for (int i = 0; i < 14; i++) {
            server.rings.add(seedRing("t" + i, "测试铃" + i, null));
        }
        open();
        typeAndSearch("测试铃");
        return results();
    }

    private int searches() {
        return Collections.frequency(server.requests, "POST /api/search");
    }

    private String box() {
        return ((EditText) search.findViewById(R.id.search_activity_edt)).getText().toString();
    }

    private boolean panelShown() {
        // The hot word and history panel counts as shown only while the result list is also gone.
        return shown(search.getWindow().getDecorView(), R.id.search_activity_ll) && results().getVisibility() == View.GONE;
    }

    @Test
    public void openShowsHotWordLabelsInRowsAndTheHistory() throws Exception {
        DataHandler.saveSearch(new JSONArray("[\"月光\",\"风铃\"]"));
        open();
        LinearLayout hot = search.findViewById(R.id.search_activity_rmss);
        List<String> labels = new ArrayList<>();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        for (int r = 0; r < hot.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) hot.getChildAt(r);
            // Measuring with 0, 0 asks for each row's natural width; a row must fit the screen
            // width unless it holds a single label, which may be wider.
            row.measure(0, 0);
            assertTrue(row.getChildCount() == 1 || row.getMeasuredWidth() <= width);
            for (int i = 0; i < row.getChildCount(); i++) {
                labels.add(text(row.getChildAt(i), R.id.search_type_list_txt));
            }
        }
        assertTrue(hot.getChildCount() > 1);
        // Every hot word appears, in server order, spread over more than one row.
        assertEquals(server.hotWords, labels);
        assertEquals(List.of("月光", "风铃"), historyShown());
    }

    @Test
    public void typedSearchShowsMatchesSavesTheWordFirstAndClosesTheKeyboard() throws Exception {
        DataHandler.saveSearch(new JSONArray("[\"风铃\",\"林小澈\"]"));
        open();
        EditText edt = search.findViewById(R.id.search_activity_edt);
        edt.requestFocus();
        // Sets the window's current focus so the activity's call to hide the keyboard finds a view
        // to act on.
        shadowOf(search).setCurrentFocus(edt); // the window's focus, which the host does not track itself
        InputMethodManager imm = search.getSystemService(InputMethodManager.class);
        imm.showSoftInput(edt, 0);
        typeAndSearch("林小澈");
        assertEquals(List.of("晨光里的风铃", "等你的电话"), resultNames());
        assertEquals("晨光里的风铃", text(results().getChildAt(0), R.id.ringtone_list_item_name));
        assertEquals(View.VISIBLE, results().getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_activity_ll).getVisibility());
        // The typed word moves to the front of the saved history and is not stored twice:
        // ["风铃","林小澈"] becomes ["林小澈","风铃"].
        assertEquals(List.of("林小澈", "风铃"), history());
        assertEquals(List.of("林小澈", "风铃"), historyShown());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void anEmptyWordDoesNothing() {
        open();
        typeAndSearch("");
        assertEquals(0, searches());
        assertTrue(panelShown());
        assertEquals(List.of(), history());
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void hotWordAndHistoryEntrySearchWithoutSavingAndCancelReturns() throws Exception {
        DataHandler.saveSearch(new JSONArray("[\"风铃\",\"林小澈\"]"));
        open();
        LinearLayout hot = search.findViewById(R.id.search_activity_rmss);
        ((LinearLayout) hot.getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> !panelShown());
        assertEquals("夏夜", box());
        assertEquals(List.of("夏夜萤火"), resultNames());
        assertEquals(List.of("风铃", "林小澈"), history());

        // Cancel clears the box and brings the panel back.
        search.findViewById(R.id.search_activity_qx).performClick();
        assertTrue(panelShown());
        assertEquals("", box());
        ListView list = search.findViewById(R.id.search_activity_history_list);
        // Tapping the second history entry searches for it without moving it to the front.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> !panelShown());
        assertEquals(List.of("晨光里的风铃", "等你的电话"), resultNames());
        assertEquals(List.of("风铃", "林小澈"), history());
    }

    @Test
    public void noResultsToastsAndKeepsWhatWasShown() {
        open();
        typeAndSearch("夏夜");
        // This search finds nothing: a toast shows and the results of the previous search stay on
        // screen.
        typeAndSearch("没有这首");
        assertEquals("搜索不到相关内容哦", ShadowToast.getTextOfLatestToast());
        assertFalse(panelShown());
        assertEquals(List.of("夏夜萤火"), resultNames());
    }

    @Test
    public void scrollingToTheEndPagesUntilAnEmptyPageShowsTheEndFooter() {
        final MyListView list = searchFourteen();
        assertEquals(12, resultNames().size());
        scrollToEnd(list);
        waitFor(() -> resultNames().size() == 14);
        assertEquals("测试铃13", resultNames().get(13));
        // The fourteenth ring arrived but the list is not at its end; only the next, empty page
        // sets isEnd and adds the one end footer.
        assertFalse(list.isEnd());
        scrollToEnd(list);
        waitFor(() -> list.isEnd());
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(14, resultNames().size());
        // Once the end is reached, scrolling again must send no further search.
        int asked = searches();
        scrollToEnd(list);
        settle();
        assertEquals(asked, searches());
    }

    @Test
    public void aFailedSearchOrPageEndsItsLoading() {
        final MyListView list = searchFourteen();
        // Port 1 refuses connections: the failed page must remove the loading footer without
        // marking the end, so a later scroll with the server back fetches the last two.
        System.setProperty("xring.server", "http://127.0.0.1:1");
        scrollToEnd(list);
        waitFor(() -> list.getFooterViewsCount() == 0);
        assertFalse(list.isEnd());
        assertEquals(12, resultNames().size());
        System.setProperty("xring.server", server.baseUrl());
        scrollToEnd(list);
        waitFor(() -> resultNames().size() == 14);

        // A failed new search still closes its popup and leaves the fourteen earlier results.
        System.setProperty("xring.server", "http://127.0.0.1:1");
        typeAndSearch("夏夜");
        waitFor(() -> !shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(14, resultNames().size());
    }

    @Test
    public void historyDeleteSavesTheRestAndHistorySurvivesARestart() throws Exception {
        DataHandler.saveSearch(new JSONArray("[\"月光\",\"风铃\",\"夏夜\"]"));
        open();
        ListView list = search.findViewById(R.id.search_activity_history_list);
        list.getChildAt(1).findViewById(R.id.seach_history_list_item_delete).performClick();
        assertEquals(List.of("月光", "夏夜"), historyShown());
        assertEquals(List.of("月光", "夏夜"), history());
        typeAndSearch("林小澈");
        // Destroying and reopening the activity reads the saved history again, with the newly
        // typed word first.
        controller.pause().stop().destroy();
        open();
        assertEquals(List.of("林小澈", "月光", "夏夜"), historyShown());
    }
}
