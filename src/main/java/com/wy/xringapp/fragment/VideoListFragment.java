/*
 * Lists short videos for one tab in a RecyclerView with pull-to-refresh and load-more paging. Both
 * gestures and the first view creation go through getVideoRecommendData. It posts a signed request
 * for one page and, on success, replaces or appends the adapter's data depending on isLoadMore,
 * then caches the adapter's whole list in AppManager under the tab id. finishRefresh ends the
 * matching animation after every response. onResume takes a cached list back from AppManager when
 * it is a different list, and item taps open the player or a tips dialog for logged-in users,
 * otherwise a login view.
 */
package com.wy.xringapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wy.xringapp.MyApplication;
import com.wy.xringapp.R;
import com.wy.xringapp.activity.VideoShortPlayActivity;
import com.wy.xringapp.adapter.VideoListAdapter;
import com.wy.xringapp.dialog.DialogTipsFragment;
import com.wy.xringapp.dialog.DialogVideoTipsFragment;
import com.wy.xringapp.handle.Comment;
import com.wy.xringapp.handle.DataHandler;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.interfaces.AdapterItemClickListener;
import com.wy.xringapp.model.NewGetCodeInfo;
import com.wy.xringapp.model.ShortVideoInfo;
import com.wy.xringapp.model.ShortVideoResultInfo;
import com.wy.xringapp.tools.AppManager;
import com.wy.xringapp.tools.GsonTool;
import com.wy.xringapp.tools.HttpUtils;
import com.wy.xringapp.tools.Md5Util;
import com.wy.xringapp.tools.URLUtils;
import com.wy.xringapp.tools.UserManager;
import com.wy.xringapp.tools.ValueUtil;
import com.wy.xringapp.view.LoginView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 短视频列表
 */
public class VideoListFragment extends Fragment {
    /**
     * 视频列表
     */
    private RecyclerView rvVideoList;
    /**
     * 刷新布局
     */
    private SmartRefreshLayout videoListRefresh;
    /**
     * True while a load-more request is in flight, so the response appends and finishRefresh ends
     * the footer animation; false means the list is replaced and the header animation ends.
     */
    private boolean isLoadMore;
    /**
     * 当前页码
     */
    private int mPageNum = 1;
    /**
     * Sent as pageSize with every request.
     */
    private int mPageSize= 10;
    private VideoListAdapter mVideoListAdapter;
    /**
     * 短视频数据
     */
    private ShortVideoResultInfo mVideoResultInfo;
    private Context mContext;
    /**
     * 标签ID
     */
    private String mTabId;

    /**
     * The tab id travels in the arguments under "id", which onCreate reads back into mTabId.
     */
    public static VideoListFragment newInstance(String tabId){
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", tabId);
        videoListFragment.setArguments(bundle);
        return videoListFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle bundle = getArguments();
        if(bundle!=null){
            mTabId=bundle.getString("id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_list, null);
        videoListRefresh = rootView.findViewById(R.id.videoListRefresh);
        rvVideoList = rootView.findViewById(R.id.rvVideoList);
        mContext = getActivity();
        videoListRefresh.setEnableRefresh(true);
        videoListRefresh.setEnableLoadMore(true);
        // Load more starts by itself when the list reaches its end, though a later setting turns
        // it off while the content does not fill the screen.
        videoListRefresh.setEnableAutoLoadMore(true);
        videoListRefresh.setEnablePureScrollMode(false);
        videoListRefresh.setEnableNestedScroll(false);
        videoListRefresh.setEnableOverScrollBounce(true);
        videoListRefresh.setEnableScrollContentWhenLoaded(false);
        videoListRefresh.setEnableHeaderTranslationContent(true);
        videoListRefresh.setEnableFooterTranslationContent(true);
        videoListRefresh.setEnableLoadMoreWhenContentNotFull(false);
        videoListRefresh.setEnableFooterFollowWhenLoadFinished(false);
        videoListRefresh.setEnableOverScrollDrag(true);
        videoListRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always asks for page 1 and resets the page counter, so later load-more
                // requests start again from page 2.
                mPageNum = 1;
                isLoadMore = false;
                getVideoRecommendData();
            }
        });
        videoListRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // mPageNum is not changed here; the request asks for mPageNum + 1 and the counter
                // only advances when that page comes back with data.
                isLoadMore = true;
                getVideoRecommendData();
            }
        });
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideoList.addItemDecoration(new SpaceItemDecoration(mContext, 0, 0, 0, 8));
        rvVideoList.setLayoutManager(mLinearLayoutManager);
        mVideoListAdapter = new VideoListAdapter(getActivity());
        rvVideoList.setAdapter(mVideoListAdapter);
        mVideoListAdapter.setAdapterItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(String type, Object object, int position) {
                if(UserManager.getInstance().isLogin()) {
                    if (object != null) {
                        ShortVideoInfo shortVideoInfo = (ShortVideoInfo) object;
                        Intent intent = new Intent(mContext, VideoShortPlayActivity.class);
                        Bundle bundle = new Bundle();
                        // The player receives the adapter's whole current list plus the tapped
                        // item and its position, so it can page through the same videos.
                        bundle.putSerializable("videoInfo", (Serializable) mVideoListAdapter.getmShortVideoInfos());
                        bundle.putSerializable("videoData", (Serializable) object);
                        bundle.putInt("startPosition", position);
                        bundle.putString("mTabId",mTabId);
                        intent.putExtras(bundle);
                        startActivityForResult(intent,2001);
                    }
                } else {
                    // The login callbacks are empty, so after logging in the user has to tap the
                    // item again.
                    LoginView loginView = new LoginView(getActivity(), new LoginView.LoginListener() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void failure() {

                        }
                    });
                    loginView.showLogin();
                }
            }

            @Override
            public void onBtnClick(String type, Object object, int position, int index) {
                // Opens the tips dialog with type 4 and the video's vrbt id and name; users who
                // are not logged in get the login view instead.
                if(UserManager.getInstance().isLogin()){
                    ShortVideoInfo shortVideoInfo = (ShortVideoInfo) object;
                    if(object!=null) {
                        DialogVideoTipsFragment dialogTipsFragment = new DialogVideoTipsFragment();
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("type", 4);
                        mBundle.putString("ringId",shortVideoInfo.getVrbtId());
                        mBundle.putString("ringName", shortVideoInfo.getName());
                        dialogTipsFragment.setArguments(mBundle);
                        dialogTipsFragment.show(getFragmentManager(), DialogTipsFragment.class.getName());
                    }
                }else {
                    LoginView loginView = new LoginView(getActivity(), new LoginView.LoginListener() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void failure() {

                        }
                    });
                    loginView.showLogin();
                }

            }
        });
        // The first fetch is a replace, so its response ends the header animation.
        isLoadMore = false;
        Log.e("tabid", mTabId);
        getVideoRecommendData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is done until some list has been cached in AppManager.
        if(AppManager.getAppManager().getVideoMapSize()==0){
            return;
        }
        List<ShortVideoInfo> shortVideoInfoList = AppManager.getAppManager().getVideoList(mTabId);
        if(shortVideoInfoList!=null) {
            // Compared by reference: a list is taken only when it is a different object from the
            // one the adapter holds, and it replaces the adapter data instead of appending.
            if(mVideoListAdapter.getmShortVideoInfos()!=shortVideoInfoList){
                mVideoListAdapter.setData(shortVideoInfoList,false);
                // After taking the cached list, membership status is queried again; a "200" code
                // sets the user's VIP flag to "1" at the current user level.
                PostDataHandler.videoQueryVip(new PostDataHandler.CallBack() {
                    @Override
                    public void result(String result) {
                        if(!ValueUtil.StringEmpty(result)){
                            NewGetCodeInfo newGetCodeInfo = GsonTool.fromJson(result,NewGetCodeInfo.class);
                            if(newGetCodeInfo!=null){
                                if(newGetCodeInfo.getCode().equalsIgnoreCase("200")){ //会员状态已更新
                                    UserManager.getInstance().setVip(DataHandler.getUserLevel(),"1");

                                }
                            }


                        }
                    }

                    @Override
                    public void failure() {

                    }
                });
            }
        }


    }

    /**
     * Ends the footer animation for a load more and the header animation otherwise, each after 200
     * ms, and clears isLoadMore so the next request counts as a refresh unless a listener sets it
     * again.
     */
    private void finishRefresh() {
        if (isLoadMore) {
            isLoadMore = false;
            videoListRefresh.finishLoadMore(200);
        } else {
            videoListRefresh.finishRefresh(200);
        }
    }

    /**
     * 获取短视频列表
     */
    private void getVideoRecommendData() {
        // Without a tab id no request is sent.
        if(TextUtils.isEmpty(mTabId)){
            return;
        }
        // The page asked for is page 1 on refresh and mPageNum + 1 on load more; for example,
        // after two successful load-mores mPageNum is 3, so the next one asks for page 4.
        int WhichPage = 1;
        if(isLoadMore){
            WhichPage = mPageNum + 1;
        }

        Map<String, String> map = new HashMap<>();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        // The MD5 signature covers only timestamp and appKey, which are added first; userId,
        // typeId, pageNum and pageSize are put into the request after signing.
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        String userId = "";
        // With no stored user info, an empty userId is sent.
        if (AppManager.getAppManager().getUserInfo() != null) {
            userId = AppManager.getAppManager().getUserInfo().getId();
        }
        map.put("userId", userId);
        String m_strUrl = URLUtils.getVideoList();
        RequestParams params = new RequestParams(map);
        //推荐标签id传 ff8080817424cf5f017495ccaf630209
        //推荐id: 37bdef146d7c792c016f3cae87730d0c
        if(mTabId.equalsIgnoreCase("37bdef146d7c792c016f3cae87730d0c")){
            params.put("typeId", "ff8080817424cf5f017495ccaf630209");
        } else {
            params.put("typeId",mTabId);
        }
        params.put("pageNum",WhichPage);
        params.put("pageSize",mPageSize);
        HttpUtils mHttpUtils = new HttpUtils();
        mHttpUtils.setTimeOut(10000);
        HttpUtils.post(getContext(), m_strUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // On a network failure a toast is shown and the animation still ends.
                Toast.makeText(mContext, "服务器开小差了", Toast.LENGTH_SHORT).show();
                finishRefresh();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    mVideoResultInfo = gson.fromJson(s, ShortVideoResultInfo.class);
                    if (mVideoResultInfo != null) {
                        // Only a "200" code with a non-empty data list changes the page counter or
                        // the list; every other outcome, including an empty body, shows the
                        // no-more-data toast and leaves both as they were.
                        if (mVideoResultInfo.getCode().equalsIgnoreCase("200")) {
                            List<ShortVideoInfo> videoData = mVideoResultInfo.getData();
                            if (videoData != null && videoData.size() > 0) {
                               // The counter advances only on a load more that returned data, so
                               // an empty page is asked for again next time.
                               if(isLoadMore){
                                   mPageNum +=1;
                               }
                                mVideoListAdapter.setData(videoData, isLoadMore);
                                // The adapter's whole list, after replace or append, is stored
                                // under this tab id; onResume reads this cache back.
                                AppManager.getAppManager().putVideoMap(mVideoListAdapter.getmShortVideoInfos(),mTabId);
                            } else {
                                Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
                // Runs after every successful response whatever its content, so finishRefresh is
                // called in each case.
                finishRefresh();
            }
        });
    }
}
