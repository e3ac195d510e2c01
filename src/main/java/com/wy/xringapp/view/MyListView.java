/*
 * A ListView that asks for more data when the user stops scrolling at the last row, showing a
 * loading footer until the caller reports that the load has finished. onScroll records the current
 * item count, and onScrollStateChanged compares it with the last visible position to decide when
 * to fire. The caller loads a page, calls setLoadCompleted, and calls setEnd(true) once no more
 * pages exist, which shows a second footer and stops further requests.
 */
package com.wy.xringapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.wy.xringapp.R;

public class MyListView extends ListView implements AbsListView.OnScrollListener {
    /** 滚动到底部时，预加载数据时，底部加载dialog */
    private View mFootView;

    /** 判断当前是否是预加载 */
    private boolean mIsLoading = false;

    /**
     * Only stored and returned here; the list does not use it itself.
     */
    private BaseAdapter ringtoneListAdapter;
    /**
     * Updated on every scroll callback and read when scrolling stops; it includes any footer views
     * the list holds.
     */
    private int mTotalItemCount;
    /**
     * Once true, scroll events never trigger a load until setEnd(false) is called.
     */
    private boolean isEnd = false;
    private View foot_view2;

    public MyListView(Context context) {
        super(context);
        init(context);
    }
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        // Starts at 0, so the first getPageNum call returns 1.
        pageNum=0;
        mFootView = LayoutInflater.from(context).inflate(R.layout.foot_view, null);
        foot_view2 = LayoutInflater.from(context).inflate(R.layout.foot_view2, null);
        setOnScrollListener(this);

    }

    /**
     * 滚动状态
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // After the last page, stopping at the bottom does nothing, so the end footer stays and no
        // request is sent.
        if(isEnd) {
            return;
        }
        int itemsLastIndex = view.getLastVisiblePosition();
        // Fires only when idle at the true last row; with 20 items, the last visible position must
        // be 19, and mIsLoading blocks a second request while one is already running.
        if (!mIsLoading
                && scrollState == SCROLL_STATE_IDLE
                && itemsLastIndex == mTotalItemCount - 1) {
            // 避免出现重复请求数据，加此判断
            mIsLoading = true;
            addFooterView(mFootView);
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onloadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
    }
    private OnLoadMoreListener mLoadMoreListener;
    private int pageNum;

    // 滚动到底部时的加载更多回调
    public interface OnLoadMoreListener {
        void onloadMore();
    }

    /**
     * 设置加载更多
     *
     * @param listener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * 加载完数据后调用
     */
    public void setLoadCompleted() {
        mIsLoading = false;
        // Must be called after each load, or mIsLoading stays true and no later load can start.
        removeFooterView(mFootView);
    }

    /**
     * Increments before returning, so each call moves to the next page: 1, 2, 3, and so on after a
     * reset to 0.
     */
    public int getPageNum() {
        pageNum++;
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
    public BaseAdapter getRingtoneListAdapter(){
        return ringtoneListAdapter;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        // Adding or removing the end footer here keeps it in step with the flag that blocks
        // loading.
        isEnd = end;
        if(end) {
            addFooterView(foot_view2);
        } else {
            removeFooterView(foot_view2);
        }
    }

    public void setRingtoneListAdapter(BaseAdapter ringtoneListAdapter){
        this.ringtoneListAdapter=ringtoneListAdapter;
    }
}
