/*
 * Runs the ringtone search screen. On create it fetches hot search terms and shows them as
 * tappable items. It also loads the saved search history and sets up a paged result list. A
 * keyboard search, a tap on a hot term and a tap on a history entry all go through search, which
 * restarts paging at page 1 and replaces the result rows. Only keyboard searches are saved to
 * history. When the result list asks for more rows, loadMore requests the next page for the stored
 * search_name and appends it. PostDataHandler callbacks hand their view changes to runOnUiThread.
 */
package com.wy.xringapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.wy.xringapp.R;
import com.wy.xringapp.adapter.RingtoneListAdapter;
import com.wy.xringapp.adapter.SeachHistoryListAdapter;
import com.wy.xringapp.adapter.SearchTypeListAdapter;
import com.wy.xringapp.handle.Constant;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.model.GetSearchInfoResult;
import com.wy.xringapp.model.HotRingInfo;
import com.wy.xringapp.model.RingInfo;
import com.wy.xringapp.model.SearchInfo;
import com.wy.xringapp.tools.DialogTool;
import com.wy.xringapp.tools.MusicPlayer;
import com.wy.xringapp.tools.SystemTool;
import com.wy.xringapp.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends FragmentActivity {

    private RelativeLayout search_activity_back;        //返回
    private ListView search_activity_history_list;      //搜索历史
    private LinearLayout search_activity_rmss;          //热门搜索
    private MyListView search_activity_list;            //搜索结果
    private EditText search_activity_edt;               //搜索输入框
    private TextView search_activity_qx;                //搜索取消
    /**
     * Holds the hot term and history area; a search with results hides it and shows
     * search_activity_list, and cancel reverses that swap.
     */
    private LinearLayout search_activity_ll;


    /**
     * Starting rows handed to ringtoneListAdapter; later results arrive through the adapter's
     * replaceList and updateList, not through this field.
     */
    private List<RingInfo> data;

    private SearchTypeListAdapter searchTypeListAdapter;        //热门搜索适配器
    private RingtoneListAdapter ringtoneListAdapter;
    private SeachHistoryListAdapter seachHistoryListAdapter;    //搜索历史适配器

    /**
     * Keyword of the latest search, set as soon as search is called; loadMore reuses it so extra
     * pages belong to the same query as the rows shown.
     */
    private String search_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        search_activity_back = (RelativeLayout) findViewById(R.id.search_activity_back);
        search_activity_rmss = (LinearLayout)findViewById(R.id.search_activity_rmss);
        search_activity_list = (MyListView) findViewById(R.id.search_activity_list);
        search_activity_history_list = (ListView) findViewById(R.id.search_activity_history_list);
        search_activity_edt = (EditText)findViewById(R.id.search_activity_edt);
        search_activity_ll = (LinearLayout) findViewById(R.id.search_activity_ll);
        search_activity_qx = (TextView)findViewById(R.id.search_activity_qx);

        // Empties the shared static hot term list before the request; the success callback then
        // assigns a new list instead of filling this one.
        Constant.search_type_list.removeAll(Constant.search_type_list);
        PostDataHandler.getHotRing(new PostDataHandler.CallBack() {
            @Override
            public void result(String result) {
                final HotRingInfo hotRingInfo = new Gson().fromJson(result,HotRingInfo.class);
                // Only code "200" builds hot term items; any other code, or a failure, adds
                // nothing to search_activity_rmss.
                if(hotRingInfo.getCode().equals("200")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Constant.search_type_list = hotRingInfo.getData();
                            searchTypeListAdapter = new SearchTypeListAdapter(SearchActivity.this, Constant.search_type_list);
                            // Each hot term fills the input box and searches with saveSearch
                            // false, so tapping a term never adds it to history.
                            searchTypeListAdapter.addView(search_activity_rmss, new SearchTypeListAdapter.ClickListener() {
                                @Override
                                public void click(String str) {
                                    search_activity_edt.setText(str);
                                    search(str, false);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void failure() {

            }
        });

        //搜索结果列表
        data = new ArrayList<>();
        ringtoneListAdapter = new RingtoneListAdapter(this,data,2);
        search_activity_list.setAdapter(ringtoneListAdapter);
        // MyListView calls this when it wants more rows; loadMore reads the list's own page
        // counter to pick the page.
        search_activity_list.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });

        //加载搜索历史
        JSONArray jsonArray = DataHandler.getSearch();
        // The history is a JSONArray from DataHandler, and list positions index straight into it.
        seachHistoryListAdapter = new SeachHistoryListAdapter(this, jsonArray);
        search_activity_history_list.setAdapter(seachHistoryListAdapter);
        search_activity_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reads from the adapter's current array, which search swaps in after saving,
                    // so the tapped position matches the row shown; a failed read is only logged.
                    String name = seachHistoryListAdapter.getData().getString(position);
                    search_activity_edt.setText(name);
                    search(name,false);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        setListener();
    }

    private void setListener() {

        //返回
        search_activity_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //输入法监听
        search_activity_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action is consumed (returns true); other actions return
                // false so the default handling still runs.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    String name = ""+ search_activity_edt.getText();
                    // An empty box is consumed but starts no search; whitespace such as " " is not
                    // empty here, so it is searched and saved.
                    if(!"".equals(name)) {
                        // Passing true saves the keyword to history, unlike hot term and history
                        // taps.
                        search(name,true);
                        SystemTool.closeKeyboard(SearchActivity.this);
                    }

                    return true;
                }
                return false;
            }
        });

        //取消
        search_activity_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the results and clears the box; the adapter keeps its rows until the next
                // search replaces them.
                search_activity_list.setVisibility(View.GONE);
                search_activity_ll.setVisibility(View.VISIBLE);
                search_activity_edt.setText("");
            }
        });
    }

    /**
     * Shows a loading popup, fetches page 1 for keyword, and replaces the result rows; the popup
     * is dismissed on every path of both callbacks.
     */
    private void search(String keyword, boolean saveSearch) {
        final PopupWindow popupWindow = DialogTool.showLoading(this,"搜索中...");
        // search requests page 1 itself, so the counter is reset here, and later load-more calls
        // continue from this search instead of the old one.
        search_activity_list.setPageNum(1);
        search_name = keyword;
        if(saveSearch) {
            // saveSearch returns the updated history array, which goes to the adapter so the new
            // entry shows at once.
            JSONArray jsonArray = DataHandler.saveSearch(keyword);
            seachHistoryListAdapter.updateList(jsonArray);
        }
        PostDataHandler.doSearchInfo(keyword, 1, new PostDataHandler.CallBack() {
            @Override
            public void result(String result) {
                final GetSearchInfoResult getSearchInfoResult = new Gson().fromJson(result, GetSearchInfoResult.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-200 code or null data dismisses the popup silently and leaves the
                        // screen as it was; an empty ring list shows a toast instead.
                        if(getSearchInfoResult.getCode().equals("200")) {
                            SearchInfo info = getSearchInfoResult.getData();
                            if(info != null) {
                                List<RingInfo> list = info.getRings();
                                if(list!= null && list.size()>0) {
                                    ringtoneListAdapter.replaceList(getSearchInfoResult.getData().getRings());
                                    search_activity_list.setVisibility(View.VISIBLE);
                                    search_activity_ll.setVisibility(View.GONE);
                                    // Clears an end flag that a previous search's last page may
                                    // have set, so load-more works again for the new keyword.
                                    search_activity_list.setEnd(false);
                                }else {
                                    Toast.makeText(SearchActivity.this,"搜索不到相关内容哦",Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        popupWindow.dismiss();
                    }
                });
            }

            @Override
            public void failure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Requests the next page for search_name and appends its rings through updateList, leaving
     * rows already shown in place.
     */
    private void loadMore() {
        PostDataHandler.doSearchInfo(search_name, search_activity_list.getPageNum(), new PostDataHandler.CallBack() {
            @Override
            public void result(String result) {
                final GetSearchInfoResult getSearchInfoResult = new Gson().fromJson(result, GetSearchInfoResult.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the list's loading state before the code is checked, so a non-200
                        // reply still lets another load start.
                        search_activity_list.setLoadCompleted();
                        if(getSearchInfoResult.getCode().equals("200")) {
                            List<RingInfo> list = getSearchInfoResult.getData() == null ? null : getSearchInfoResult.getData().getRings();
                            // A missing or empty page marks the list as ended; a non-200 code
                            // changes neither the end flag nor the counter.
                            if(list == null || list.size() <= 0) {
                                search_activity_list.setEnd(true);
                            }else {
                                ringtoneListAdapter.updateList(getSearchInfoResult.getData().getRings());
                            }
                        }
                    }
                });
            }

            @Override
            public void failure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failed page is asked for again next time (getPageNum counts up as it reads).
                        search_activity_list.setPageNum(search_activity_list.getPageNum() - 2);
                        search_activity_list.setLoadCompleted();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any MusicPlayer playback when the screen is destroyed.
        MusicPlayer.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics session tracking; this call and MobclickAgent.onResume are kept as a
        // pair.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
