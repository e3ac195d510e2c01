/*
 * Shows video ring categories as a horizontal tab strip above a ViewPager, with one page per
 * category fetched from the server. onCreate wires the views and adapters to empty shared lists,
 * then requests the tab list. A response with code "200" adds the category names to dataList for
 * the tab adapter, and each category's typeId becomes a VideoListFragment in fragmentList. Tab
 * taps and page swipes stay in step through mTabIndex. The VIP icon follows the user's video
 * membership, which getUserInfo refreshes on every resume and after a login-success broadcast; it
 * also stores the levels and broadcasts a VIP change.
 */
package com.wy.xringapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.wy.xringapp.MyApplication;
import com.wy.xringapp.R;
import com.wy.xringapp.adapter.MyPageAdapter;
import com.wy.xringapp.adapter.TopTabAdapter;
import com.wy.xringapp.dialog.DialogTipsFragment;
import com.wy.xringapp.dialog.DialogVideoTipsFragment;
import com.wy.xringapp.fragment.VideoListFragment;
import com.wy.xringapp.handle.Comment;
import com.wy.xringapp.interfaces.AdapterItemClickListener;
import com.wy.xringapp.model.LoginInfo;
import com.wy.xringapp.model.UserInfo;
import com.wy.xringapp.model.VideoTopTabInfo;
import com.wy.xringapp.model.VideoTopTabResultInfo;
import com.wy.xringapp.tools.HttpUtils;
import com.wy.xringapp.tools.Md5Util;
import com.wy.xringapp.tools.MusicPlayer;
import com.wy.xringapp.tools.StatusBarUtil;
import com.wy.xringapp.tools.URLUtils;
import com.wy.xringapp.tools.UserManager;
import com.wy.xringapp.tools.ValueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class VideoRingLibraryActivity extends FragmentActivity {
    private RecyclerView video_ring_library_tab;
    private LinearLayout video_ring_library_back;
    private ViewPager video_ring_library_vp;
    /**
     * The same list objects are handed to the adapters in onCreate and are filled only when the
     * tab response arrives. Both are built from the same server list in the same order, so tab i
     * and page i are the same category.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Holds the tab names shown by topTabAdapter, in server order.
     */
    private List<String> dataList = new ArrayList<>();
    private TopTabAdapter topTabAdapter;
    private MyPageAdapter myPageAdapter;
    /**
     * Index of the selected tab. It starts at 0 and is written both by tab taps and by page
     * changes, so the strip highlight and the pager agree.
     */
    private int mTabIndex;
    private Context mContext;
    private ImageView iv_vip;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only calls getUserInfo while
     * this screen exists.
     */
    private loginReceiver loginReceiver;
    private ImageView ivVideoActivityDesc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        StatusBarUtil.setColor(this, R.color.xlibrary_yellow);
        setContentView(R.layout.video_ring_library_activity);
        video_ring_library_tab = findViewById(R.id.video_ring_library_tab);
        video_ring_library_back = findViewById(R.id.video_ring_library_back);
        video_ring_library_vp = findViewById(R.id.video_ring_library_vp);
        iv_vip = findViewById(R.id.iv_vip);
        ivVideoActivityDesc = findViewById(R.id.ivVideoActivityDesc);
        //停止播放铃音
        MusicPlayer.stop();

        // Shows the icon at once from the locally stored membership state, before any network
        // answer arrives.
        if (UserManager.isVideoVip()) {
            iv_vip.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        video_ring_library_tab.setLayoutManager(linearLayoutManager);
        // The pager starts with an empty page list; setFragment fills it later through setData.
        myPageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragmentList);
        video_ring_library_vp.setAdapter(myPageAdapter);
        topTabAdapter = new TopTabAdapter(this, dataList, 16);
        video_ring_library_tab.setAdapter(topTabAdapter);
        // Must run after topTabAdapter is created, because setListener registers the tab click
        // listener on it.
        setListener();
        getVideoTabInfo();

        //注册登录成功广播接收者
        loginReceiver = new loginReceiver();
        // The receiver checks this same action string before acting.
        IntentFilter intentFilter = new IntentFilter("com.wyapp.xring.LOGIN_SUCCESS_ACTION");
        registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserManager.isVideoVip()) {
            iv_vip.setVisibility(View.VISIBLE);
        } else {
            iv_vip.setVisibility(View.GONE);
        }
        // After the local check above, asks the server again so the icon and stored levels are
        // brought up to date each time the screen comes to the front.
        getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
    }

    private void setListener() {
        iv_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogVideoTipsFragment dialogFragment = new DialogVideoTipsFragment();
                Bundle args = new Bundle();
                // Type 7 with empty ring id and name opens the dialog without any particular ring.
                args.putInt("type", 7);
                args.putString("ringId", "");
                args.putString("ringName", "");
                dialogFragment.setArguments(args);
                dialogFragment.show(VideoRingLibraryActivity.this.getSupportFragmentManager(), DialogTipsFragment.class.getName());
            }
        });
        video_ring_library_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        video_ring_library_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe moves the highlight in the tab strip to the new page.
                topTabSlide(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        topTabAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(String type, Object data, int index) {
                // A tap only moves the pager when the tab has data and is not already selected.
                // For example, on tab 0 a tap on tab 2 sets mTabIndex to 2 and moves the pager.
                // The pager then reports onPageSelected(2), which highlights and scrolls to tab 2
                // through topTabSlide.
                if (data != null) {
                    if (mTabIndex != index) {
                        mTabIndex = index;
                        video_ring_library_vp.setCurrentItem(index);
                    }
                }
            }

            @Override
            public void onBtnClick(String s, Object o, int i, int j) {
            }
        });
        ivVideoActivityDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, VrbtDescWebActivity.class));
            }
        });
    }

    /**
     * Marks the tab as selected in the adapter and scrolls the strip so the tab is in view.
     */
    private void topTabSlide(int index) {
        mTabIndex = index;
        topTabAdapter.setClickIndex(mTabIndex);
        video_ring_library_tab.scrollToPosition(mTabIndex);
    }

    /**
     * 获取视频tab
     */
    public void getVideoTabInfo() {
        // The request is signed from the timestamp and appKey only. The sign is computed with
        // Comment.secret and added as a third parameter.
        String timeStr = MyApplication.getTime() + "";
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", timeStr);
        params.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("sign", sign);

        String url = URLUtils.getVideoTab();
        RequestParams requestParams = new RequestParams(params);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.setTimeOut(10000);
        HttpUtils.post(VideoRingLibraryActivity.this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    VideoTopTabResultInfo videoTopTabResultInfo = new Gson().fromJson(responseString, VideoTopTabResultInfo.class);
                    if (videoTopTabResultInfo != null) {
                        // Only the code "200" builds tabs. Any other code, an empty body or a
                        // failed request leaves the screen with no tabs or pages, and nothing
                        // retries; a failed request says so.
                        if (videoTopTabResultInfo.getCode().equalsIgnoreCase("200")) {
                            // Names are appended in the order the server lists them, and
                            // setFragment then builds the pages from that same list, so names and
                            // pages line up by index.
                            List<VideoTopTabInfo> topTabInfoList = videoTopTabResultInfo.getData();
                            for (int i = 0; i < topTabInfoList.size(); i++) {
                                dataList.add(topTabInfoList.get(i).getName());
                            }
                            topTabAdapter.setData(dataList);
                            setFragment(topTabInfoList);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(VideoRingLibraryActivity.this, "服务器开小差了", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setFragment(List<VideoTopTabInfo> list) {
        // With no categories, the pager is left untouched.
        if (list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            fragmentList.add(VideoListFragment.newInstance(list.get(i).getTypeId()));
        }
        myPageAdapter.setData(fragmentList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取用户信息判断用户是否是会员
     */
    private void getUserInfo() {
        // Skips the request when there is no stored phone or it has fewer than 11 characters; for
        // example, a 7-character value returns here.
        String phone = UserManager.getPhone();
        if (ValueUtil.StringEmpty(phone) || phone.length() < 11) {
            return;
        }
        String timeStr = MyApplication.getTime() + "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", timeStr);
        params.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("sign", sign);

        // The phone is added after signing, so the sign covers only timestamp and appKey.
        params.put("phone", phone);
        String url = URLUtils.getUserInfo();
        RequestParams requestParams = new RequestParams(params);
        HttpUtils.getInstance();
        HttpUtils.post(mContext, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!ValueUtil.StringEmpty(responseString)) {
                    LoginInfo loginInfo = new Gson().fromJson(responseString, LoginInfo.class);
                    if (loginInfo != null) {
                        // Both levels default to "0"; only a value equal to "1" (ignoring case)
                        // raises them. If the response has no user data, both stay "0" and are
                        // still stored, so membership is cleared.
                        String mLevel = "0";
                        String mVrbtLevel = "0";
                        UserInfo userInfo = loginInfo.getData();
                        if (userInfo != null) {
                            if (!TextUtils.isEmpty(userInfo.getUserLevel()) && userInfo.getUserLevel().equalsIgnoreCase("1")) {
                                mLevel = "1";
                            }
                            // The icon tracks the video ring level. When the user data is missing,
                            // the icon keeps its current state while the stored levels are reset.
                            if (!TextUtils.isEmpty(userInfo.getVrbtLevel()) && userInfo.getVrbtLevel().equalsIgnoreCase("1")) {
                                mVrbtLevel = "1";
                                iv_vip.setVisibility(View.VISIBLE);
                            } else {
                                iv_vip.setVisibility(View.GONE);
                            }
                        }
                        // Stores the levels first and then broadcasts the VIP action, so other
                        // receivers read the updated values.
                        UserManager.getInstance().setVip(mLevel, mVrbtLevel);
                        Intent vipIntent = new Intent("com.wyapp.xring.VIP_ACTION");
                        mContext.sendBroadcast(vipIntent);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * 登录成功广播接收者 刷新用户会员状态
     */
    private class loginReceiver extends BroadcastReceiver {
        /**
         * Reacts only to the login-success action it was registered for, refreshing membership
         * through getUserInfo.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("com.wyapp.xring.LOGIN_SUCCESS_ACTION")) {
                    getUserInfo();
                }
            }
        }
    }
}
