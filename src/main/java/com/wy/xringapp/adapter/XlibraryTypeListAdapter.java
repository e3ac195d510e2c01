/*
 * Builds a tabbed song-list screen from the shared Constant.hotAlbumInfos list. For each entry it
 * inflates one tab header, added to a horizontal strip, and one page holding a MyListView, which
 * is also appended to the static Constant.xlibrary_view_lists. addView and addView2 stack all
 * pages in one RelativeLayout and switch their visibility on tab clicks. addView1 instead hands
 * the pages to a ViewPager through MainPagerAdapter and keeps the tab strip and pager in step in
 * both directions. Replies from PostDataHandler are parsed with Gson and applied on the UI thread:
 * the first reply creates a RingtoneListAdapter and later replies append to it. A selected tab
 * shows its marker image and white text, while the others hide the image and use gray text.
 */
package com.wy.xringapp.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wy.xringapp.R;
import com.wy.xringapp.handle.Constant;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.model.AlbumDetailInfo;
import com.wy.xringapp.model.AlbumDetailResultInfo;
import com.wy.xringapp.model.BillboardInfo;
import com.wy.xringapp.model.GetRingResultInfo;
import com.wy.xringapp.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述: 设置主界面item
 */
public class XlibraryTypeListAdapter {
    /**
     * Used to inflate views, to read colours and display metrics, and to post work with
     * runOnUiThread.
     */
    private FragmentActivity activity;
    /**
     * addView2 and addView1 fill this in tab order, so index i is the page of tab i; addView does
     * not add to it.
     */
    private List<View> xlibrary_view_list_layout_list;// 获取主界面item布局
    /**
     * Only addView1 fills this; onPageSelected indexes it by pager position to find the header to
     * scroll to.
     */
    private List<View> xlibrary_type_list_item_list;// 获取主界面顶部的item项

    /**
     * Filled only by addView1, in step with the image list, so setPage can read both with the same
     * index.
     */
    private List<TextView> xlibrary_type_list_item_txt_list;
    private List<ImageView> xlibrary_type_list_item_img_list;


    // 顶部item被点击切换布局，同时需要更改样式;被点击的item的图片
    private ImageView xlibrary_type_list_item_img0;
    // 顶部item被点击切换布局，同时需要更改样式;被点击的item的文本信息
    private TextView xlibrary_type_list_item_txt0;
    // 顶部item被点击切换布局，同时需要更改样式;被点击的item需要对应的一个listview显示，前一个不显示
    private View xlibrary_view_list_layout0;

    /**
     * Stores the activity and starts with empty lists. No tab or page exists until one of the
     * addView methods runs.
     */
    public XlibraryTypeListAdapter(FragmentActivity activity,
                                   List<String> list) {
        super();
        this.activity = activity;
        xlibrary_type_list_item_list = new ArrayList<View>();
        xlibrary_view_list_layout_list = new ArrayList<View>();
        xlibrary_type_list_item_txt_list = new ArrayList<TextView>();
        xlibrary_type_list_item_img_list = new ArrayList<ImageView>();
    }

    /**
     * Builds one header and one stacked page per hot-album entry into the given strip and
     * container. Entries 0 and 1 request new/hot songs, and later entries request their album's
     * songs. No load-more listener is set on these lists here.
     */
    public void addView2(LinearLayout xlibrary_type_list, RelativeLayout ll) {
        for (int i = 0; i < Constant.hotAlbumInfos.size(); i++) {
            final BillboardInfo billboardInfo = Constant.hotAlbumInfos.get(i);

            final View xlibrary_view_list_layout = View.inflate(activity,
                    R.layout.xlibrary_view_list_layout, null);
            // 主界面中本页布局的item布局
            final MyListView xlibrary_view_list = (MyListView) xlibrary_view_list_layout
                    .findViewById(R.id.xlibrary_view_list);
            // 将myListView对象保存到Constant对象中
            Constant.xlibrary_view_lists.add(xlibrary_view_list);

            xlibrary_view_list_layout_list.add(xlibrary_view_list_layout);
            ll.addView(xlibrary_view_list_layout);

            final View xlibrary_type_list_item = View.inflate(activity,
                    R.layout.xlibrary_type_list_item, null);
            final ImageView xlibrary_type_list_item_img = (ImageView) xlibrary_type_list_item
                    .findViewById(R.id.xlibrary_type_list_item_img);
            final TextView xlibrary_type_list_item_txt = (TextView) xlibrary_type_list_item
                    .findViewById(R.id.xlibrary_type_list_item_txt);
            xlibrary_type_list_item_txt.setText(billboardInfo.getName());
            // Tab 0 starts selected: its page and marker image are visible and its text is white.
            // The img0, txt0 and layout0 fields remember it, so the first click on another tab
            // knows what to unselect.
            if (i == 0) {
                xlibrary_view_list_layout.setVisibility(View.VISIBLE);
                xlibrary_type_list_item_img.setVisibility(View.VISIBLE);
                xlibrary_type_list_item_txt.setTextColor(activity
                        .getResources().getColor(R.color.xlibrary_white));
                xlibrary_type_list_item_img0 = xlibrary_type_list_item_img;
                xlibrary_type_list_item_txt0 = xlibrary_type_list_item_txt;
                xlibrary_view_list_layout0 = xlibrary_view_list_layout;
            } else {
                xlibrary_view_list_layout.setVisibility(View.GONE);
                xlibrary_type_list_item_img.setVisibility(View.GONE);
                xlibrary_type_list_item_txt.setTextColor(activity
                        .getResources().getColor(R.color.xlibrary_gray));
            }

            // i+1 maps tab 0 to new/hot type 1 and tab 1 to type 2.
            if(i <= 1){
                setNewHotList(i+1, xlibrary_view_list);
            }else{
                setAlbumDetail(billboardInfo.getAlbumId(),xlibrary_view_list);
            }

            xlibrary_type_list.addView(xlibrary_type_list_item);
            // x copies the loop index so the click listener, which runs after the loop has
            // finished, still knows this tab's position.
            final int x = i;
            xlibrary_type_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the tab that is already selected skips this reset and simply
                    // applies the selected style again.
                    if (xlibrary_type_list_item_img0 != null
                            && xlibrary_type_list_item_img0 != xlibrary_type_list_item_img) {
                        xlibrary_type_list_item_img0
                                .setVisibility(View.GONE);
                        xlibrary_type_list_item_txt0.setTextColor(activity
                                .getResources().getColor(R.color.xlibrary_gray));
                    }
                    xlibrary_type_list_item_img0 = xlibrary_type_list_item_img;
                    xlibrary_type_list_item_txt0 = xlibrary_type_list_item_txt;
                    xlibrary_type_list_item_img
                            .setVisibility(View.VISIBLE);
                    xlibrary_type_list_item_txt.setTextColor(activity
                            .getResources().getColor(R.color.xlibrary_white));

                    // Pages are switched by index rather than through xlibrary_view_list_layout0:
                    // the page at x is shown and every other page in the list is hidden.
                    for (int i = 0; i < xlibrary_view_list_layout_list.size(); i++) {
                        if (i == x) {
                            xlibrary_view_list_layout_list.get(i).setVisibility(
                                    View.VISIBLE);
                        } else {
                            xlibrary_view_list_layout_list.get(i).setVisibility(
                                    View.GONE);
                        }
                    }

                }
            });


        }
    }


    /**
     * ViewPager variant. Pages are collected in xlibrary_view_list_layout_list and, after the
     * loop, given to a MainPagerAdapter on vp instead of being added to a container. Tab clicks
     * and page swipes both go through setPage, so the header styling follows the pager whichever
     * way the page changes.
     */
    public void addView1(LinearLayout xlibrary_type_list,final ViewPager vp,final HorizontalScrollView xlibrary_view_type_list_sv) {

        for (int i = 0; i < Constant.hotAlbumInfos.size(); i++) {
            final BillboardInfo billboardInfo = Constant.hotAlbumInfos.get(i);
            final View xlibrary_view_list_layout = View.inflate(activity,
                    R.layout.xlibrary_view_list_layout, null);

            final MyListView xlibrary_view_list = (MyListView) xlibrary_view_list_layout
                    .findViewById(R.id.xlibrary_view_list);

                // x fixes this tab's index for the load-more listener, which runs long after the
                // loop has moved on.
                final int x = i;
                 // Each tab pages the list it shows: tab 0 new/hot songs of type 1, tab 1 the
                 // coloured-ring list, tab 2 new/hot songs of type 2. Tab 3, the banner page, has
                 // no further pages and only ends the loading state. Later tabs page through the
                 // album named by their BillboardInfo.
                 xlibrary_view_list.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
                     @Override
                     public void onloadMore() {
                         if(x == 0 || x == 2){
                             setNewHotList(x == 0 ? 1 : 2, xlibrary_view_list);
                         }else if(x == 1){
                             setCrbtList(xlibrary_view_list);
                         }else if(x == 3){
                             // Because tab 3 never reaches the request callbacks, its
                             // BannerListAdapter never meets their RingtoneListAdapter casts.
                             xlibrary_view_list.setLoadCompleted();
                         }else{
                             setAlbumDetail(billboardInfo.getAlbumId(),xlibrary_view_list);
                         }
                     }
                 });

            // 将myListView对象保存到Constant对象中
            Constant.xlibrary_view_lists.add(xlibrary_view_list);

            // 主界面中本页布局的item布局
            xlibrary_view_list_layout_list.add(xlibrary_view_list_layout);

            final View xlibrary_type_list_item = View.inflate(activity,
                    R.layout.xlibrary_type_list_item, null);
            // Kept so that onPageSelected can read this header's position and width in the strip.
            xlibrary_type_list_item_list.add(xlibrary_type_list_item);
            final ImageView xlibrary_type_list_item_img = (ImageView) xlibrary_type_list_item
                    .findViewById(R.id.xlibrary_type_list_item_img);
            final TextView xlibrary_type_list_item_txt = (TextView) xlibrary_type_list_item
                    .findViewById(R.id.xlibrary_type_list_item_txt);
            xlibrary_type_list_item_txt.setText(billboardInfo.getName());
            // The text and image lists grow together with the header list, so index i refers to
            // the same tab in all three.
            xlibrary_type_list_item_txt_list.add(xlibrary_type_list_item_txt);
            xlibrary_type_list_item_img_list.add(xlibrary_type_list_item_img);
            // Pages need no visibility change here. The pager decides which page is on screen,
            // starting at position 0.
            if (i == 0) {
                xlibrary_type_list_item_img.setVisibility(View.VISIBLE);
                xlibrary_type_list_item_txt.setTextColor(activity
                        .getResources().getColor(R.color.xlibrary_white));
                xlibrary_type_list_item_img0 = xlibrary_type_list_item_img;
                xlibrary_type_list_item_txt0 = xlibrary_type_list_item_txt;
            } else {
                xlibrary_type_list_item_img.setVisibility(View.GONE);
                xlibrary_type_list_item_txt.setTextColor(activity
                        .getResources().getColor(R.color.xlibrary_gray));
            }
                // Tabs 0 to 3 start from data already held in Constant and show it at once, each
                // with row type 2. Later tabs request their album's first page, and that reply
                // creates the adapter. Storing the adapter with setRingtoneListAdapter sends later
                // replies to the updateList branch instead of creating a new adapter.
                if(i == 0){
                    RingtoneListAdapter ringtoneListAdapter = new RingtoneListAdapter(activity,Constant.data_zx,2);
                    xlibrary_view_list.getPageNum();
                    xlibrary_view_list.setAdapter(ringtoneListAdapter);
                    xlibrary_view_list.setRingtoneListAdapter(ringtoneListAdapter);
                }else if(i == 1){
                    RingtoneListAdapter ringtoneListAdapter = new RingtoneListAdapter(activity,Constant.data_crbt,2);
                    xlibrary_view_list.getPageNum();
                    xlibrary_view_list.setAdapter(ringtoneListAdapter);
                    xlibrary_view_list.setRingtoneListAdapter(ringtoneListAdapter);
                }else if(i == 2){
                    RingtoneListAdapter ringtoneListAdapter = new RingtoneListAdapter(activity,Constant.data_zr,2);
                    xlibrary_view_list.getPageNum();
                    xlibrary_view_list.setAdapter(ringtoneListAdapter);
                    xlibrary_view_list.setRingtoneListAdapter(ringtoneListAdapter);
                }else if(i == 3){
                    BannerListAdapter bannerListAdapter = new BannerListAdapter(activity,Constant.data_banner,2);
                    xlibrary_view_list.getPageNum();
                    xlibrary_view_list.setAdapter(bannerListAdapter);
                    xlibrary_view_list.setRingtoneListAdapter(bannerListAdapter);
                }else{
                    setAlbumDetail(billboardInfo.getAlbumId(),xlibrary_view_list);
                }


            xlibrary_type_list.addView(xlibrary_type_list_item);
            // Captured for the click listener, as x is captured for the load-more listener.
            final int finalI = i;
            xlibrary_type_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setPage restyles the headers at once. setCurrentItem then moves the pager,
                    // which fires onPageSelected when the item actually changes.
                    setPage(finalI);
                    vp.setCurrentItem(finalI);
                }
            });
        }

        // Built after the loop so that the adapter gets every page. Pager position i is page i of
        // the list, which matches tab i.
        MainPagerAdapter adapter = new MainPagerAdapter(activity,xlibrary_view_list_layout_list);
        vp.setAdapter(adapter);

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Restyles the headers for swipes as well, since a swipe never passes through the
                // tab click listener.
                setPage(position);
                scrollViewWidth = xlibrary_view_type_list_sv.getWidth();
                View xlibrary_type_list_item = xlibrary_type_list_item_list.get(position);
                //左右多余的宽度和
                int wc= activity.getResources().getDisplayMetrics().widthPixels - xlibrary_type_list_item.getWidth();

                // Example: with a 1080 px screen and a 200 px header, wc is 880 and pading is 440.
                // A header whose left is 1500 scrolls to 1060, which puts it at 440 to 640 on
                // screen, centred on 540.
                int pading = wc / 2;   //要滚动的的距离 = 选中item的left－多余宽度的一半
                int left = xlibrary_type_list_item.getLeft()-pading;

                xlibrary_view_type_list_sv.smoothScrollTo(left,0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Restyles every header registered by addView1: the one at position gets a visible image and
     * white text, and all others hide the image and turn gray. It walks the image list and reads
     * the text list at the same index, so the two lists must be the same length. The img0 and txt0
     * fields are not touched here.
     */
    private void setPage(int position) {
        for(int i=0;i<xlibrary_type_list_item_img_list.size();i++){
            TextView xlibrary_type_list_item_txt = xlibrary_type_list_item_txt_list.get(i);
            ImageView xlibrary_type_list_item_img = xlibrary_type_list_item_img_list.get(i);

            if(i == position){
                xlibrary_type_list_item_img.setVisibility(View.VISIBLE);
                xlibrary_type_list_item_txt.setTextColor(activity
                        .getResources().getColor(R.color.xlibrary_white));
            }else{
                xlibrary_type_list_item_img.setVisibility(View.GONE);
                xlibrary_type_list_item_txt.setTextColor(activity
                        .getResources().getColor(R.color.xlibrary_gray));
            }
        }
    }


    private int offset = 0;
    private int scrollViewWidth = 0;

    /**
     * Stacked-page variant. Like addView1, tabs 0 to 3 start from Constant data and every list
     * gets a load-more listener, but pages go into one container and only one is visible at a
     * time. Pages are not kept in xlibrary_view_list_layout_list; clicks swap visibility directly
     * through the img0, txt0 and layout0 fields.
     */
    public void addView(LinearLayout xlibrary_type_list,RelativeLayout ll) {

        for (int i = 0; i < Constant.hotAlbumInfos.size(); i++) {
            final BillboardInfo billboardInfo = Constant.hotAlbumInfos.get(i);
            final View xlibrary_view_list_layout = View.inflate(activity,
                    R.layout.xlibrary_view_list_layout, null);

            final MyListView xlibrary_view_list = (MyListView) xlibrary_view_list_layout
                    .findViewById(R.id.xlibrary_view_list);

            final int x = i;
            xlibrary_view_list.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
                @Override
                public void onloadMore() {
                    // Load-more here maps tabs 0 and 1 to new/hot types 1 and 2. It sends every
                    // later tab, including tabs 2 and 3 whose first data came from Constant, to
                    // the album request.
                    if(x <=1){
                        setNewHotList(x+1, xlibrary_view_list);
                    }else{
                        setAlbumDetail(billboardInfo.getAlbumId(),xlibrary_view_list);
                    }
                }
            });
            // 将myListView对象保存到Constant对象中
            Constant.xlibrary_view_lists.add(xlibrary_view_list);

            // 主界面中本页布局的item布局
            ll.addView(xlibrary_view_list_layout);

            final View xlibrary_type_list_item = View.inflate(activity,
                    R.layout.xlibrary_type_list_item, null);
            final ImageView xlibrary_type_list_item_img = (ImageView) xlibrary_type_list_item
                    .findViewById(R.id.xlibrary_type_list_item_img);
            final TextView xlibrary_type_list_item_txt = (TextView) xlibrary_type_list_item
                    .findViewById(R.id.xlibrary_type_list_item_txt);
            xlibrary_type_list_item_txt.setText(billboardInfo.getName());
            // Unlike addView1, the page's own visibility is set here, because all pages share one
            // container and only tab 0's page may start visible.
            if (i == 0) {
                xlibrary_view_list_layout.setVisibility(View.VISIBLE);
                xlibrary_type_list_item_img.setVisibility(View.VISIBLE);
                xlibrary_type_list_item_txt.setTextColor(activity
                        .getResources().getColor(R.color.xlibrary_white));
                xlibrary_type_list_item_img0 = xlibrary_type_list_item_img;
                xlibrary_type_list_item_txt0 = xlibrary_type_list_item_txt;
                xlibrary_view_list_layout0 = xlibrary_view_list_layout;
            } else {
                xlibrary_view_list_layout.setVisibility(View.GONE);
                xlibrary_type_list_item_img.setVisibility(View.GONE);
                xlibrary_type_list_item_txt.setTextColor(activity
                        .getResources().getColor(R.color.xlibrary_gray));
            }
                // Same starting data as addView1: the fixed lists for tabs 0 to 3 and an album
                // request for every later tab.
                if(i == 0){
                    RingtoneListAdapter ringtoneListAdapter = new RingtoneListAdapter(activity,Constant.data_zx,2);
                    xlibrary_view_list.getPageNum();
                    xlibrary_view_list.setAdapter(ringtoneListAdapter);
                    xlibrary_view_list.setRingtoneListAdapter(ringtoneListAdapter);
                }else if(i == 1){
                    RingtoneListAdapter ringtoneListAdapter = new RingtoneListAdapter(activity,Constant.data_crbt,2);
                    xlibrary_view_list.getPageNum();
                    xlibrary_view_list.setAdapter(ringtoneListAdapter);
                    xlibrary_view_list.setRingtoneListAdapter(ringtoneListAdapter);
                }else if(i == 2){
                    RingtoneListAdapter ringtoneListAdapter = new RingtoneListAdapter(activity,Constant.data_zr,2);
                    xlibrary_view_list.getPageNum();
                    xlibrary_view_list.setAdapter(ringtoneListAdapter);
                    xlibrary_view_list.setRingtoneListAdapter(ringtoneListAdapter);
                }else if(i == 3){
                    BannerListAdapter bannerListAdapter = new BannerListAdapter(activity,Constant.data_banner,2);
                    xlibrary_view_list.getPageNum();
                    xlibrary_view_list.setAdapter(bannerListAdapter);
                    xlibrary_view_list.setRingtoneListAdapter(bannerListAdapter);
                }else{
                    setAlbumDetail(billboardInfo.getAlbumId(),xlibrary_view_list);
                }

            xlibrary_type_list.addView(xlibrary_type_list_item);
            xlibrary_type_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one page is visible at a time here. Hiding the previous page through
                    // xlibrary_view_list_layout0 and showing xlibrary_view_list_layout must stay paired with
                    // reassigning that field below.
                    if (xlibrary_type_list_item_img0 != null
                            && xlibrary_type_list_item_img0 != xlibrary_type_list_item_img) {
                        xlibrary_type_list_item_img0
                                .setVisibility(View.GONE);
                        xlibrary_view_list_layout0
                                .setVisibility(View.GONE);
                        xlibrary_type_list_item_txt0.setTextColor(activity
                                .getResources().getColor(R.color.xlibrary_gray));
                    }
                    xlibrary_type_list_item_img0 = xlibrary_type_list_item_img;
                    xlibrary_type_list_item_txt0 = xlibrary_type_list_item_txt;
                    xlibrary_view_list_layout0 = xlibrary_view_list_layout;
                    xlibrary_type_list_item_img
                            .setVisibility(View.VISIBLE);
                    xlibrary_type_list_item_txt.setTextColor(activity
                            .getResources().getColor(R.color.xlibrary_white));

                    xlibrary_view_list_layout.setVisibility(View.VISIBLE);

                }
            });


        }
    }


    /**
     * 根据专辑的id获取对应的歌曲
     * @param albumId
     * @param myListView
     */
    private void setAlbumDetail(final String albumId,final MyListView myListView) {
        // The request asks for myListView.getPageNum(), so the list's own page counter decides
        // which album page comes back. Gson parsing runs in the callback itself, and only adapter
        // and view changes are posted with runOnUiThread.
        PostDataHandler.getAlbumDetailInfo(albumId, myListView.getPageNum(), new PostDataHandler.CallBack() {
            @Override
            public void result(String result) {
                AlbumDetailResultInfo albumDetailResultInfo = new Gson().fromJson(result,AlbumDetailResultInfo.class);
                // Any code other than "200" leaves the list unchanged and only ends the loading state.
                if(albumDetailResultInfo.getCode().equals("200")){
                    // Declared final so the Runnable can read it after result has returned.
                    final AlbumDetailInfo albumInfo = albumDetailResultInfo.getData();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first response creates the adapter (row type 3 for albums).
                            // Later responses go to updateList and end the load-more state.
                            if(myListView.getRingtoneListAdapter() != null){
                               ((RingtoneListAdapter)myListView.getRingtoneListAdapter()).updateList(albumInfo.getRings());
                                myListView.setLoadCompleted();
                            }else{
                                RingtoneListAdapter ringtoneListAdapter = new RingtoneListAdapter(activity, albumInfo.getRings(),3);
                                myListView.setAdapter(ringtoneListAdapter);
                                myListView.setRingtoneListAdapter(ringtoneListAdapter);
                            }

                        }
                    });
                }else{
                    loadCompleted(myListView);
                }
            }

            // A failure leaves the list unchanged and only ends the loading state.
            @Override
            public void failure() {
                loadCompleted(myListView);
            }
        });
    }

    /**
     * typeId selects the new/hot list; the callers pass 1 or 2. The reply is handled by
     * newListCallBack, the same handler used for the coloured-ring list.
     */
    private void setNewHotList(final int typeId,final MyListView myListView){
        PostDataHandler.getNewHotSong(myListView.getPageNum(), typeId, newListCallBack(myListView));
    }

    /**
     * Requests page myListView.getPageNum() of the coloured-ring list.
     */
    private void setCrbtList(final MyListView myListView){
        PostDataHandler.getCrbtData(myListView.getPageNum(), newListCallBack(myListView));
    }

    /**
     * Reply handler shared by the new/hot and coloured-ring requests. Unlike setAlbumDetail, it
     * checks no result code, so every parsed reply has its data applied. The first reply creates a
     * RingtoneListAdapter with row type 2 and stores it on the list. Later replies append through
     * updateList and then end the loading state.
     */
    private PostDataHandler.CallBack newListCallBack(final MyListView myListView){
        return new PostDataHandler.CallBack() {
            @Override
            public void result(String result) {
               GetRingResultInfo getRingResultInfo = new Gson().fromJson(result,GetRingResultInfo.class);
                // Raw List taken from the parsed reply and handed to the adapter as is.
                final List list = getRingResultInfo.getData();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(myListView.getRingtoneListAdapter() != null){
                            ((RingtoneListAdapter)myListView.getRingtoneListAdapter()).updateList(list);
                            myListView.setLoadCompleted();
                        }else{
                            RingtoneListAdapter ringtoneListAdapter = new RingtoneListAdapter(activity,list,2);
                            myListView.setAdapter(ringtoneListAdapter);
                            myListView.setRingtoneListAdapter(ringtoneListAdapter);
                        }
                    }
                });
            }

            @Override
            public void failure() {
                // As for album pages, a failed request only ends the loading state through
                // loadCompleted.
                loadCompleted(myListView);
            }
        };
    }

    /**
     * Ends the list's loading state after a failed or refused page, so it can ask again. The page
     * number steps back (getPageNum counts up as it reads), so the next load asks for the same page.
     */
    private void loadCompleted(final MyListView myListView){
        // Posted to the UI thread because both calls change the list view, and the failure
        // callbacks that call this method make no thread switch of their own.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myListView.setPageNum(myListView.getPageNum() - 2);
                myListView.setLoadCompleted();
            }
        });
    }


    /**
     * Callback with one no-argument method, for signalling that an operation succeeded.
     */
    public interface PostDataListener{
        public void successful();
    }




}
