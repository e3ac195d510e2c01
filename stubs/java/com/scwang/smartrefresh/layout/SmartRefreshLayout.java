// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout (not served by any registry), written
// for this project: only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A FrameLayout around one content view (its first child). Pulling down by more than 60dp while
 * the content is at its top calls the refresh listener; a RecyclerView content scrolled to its end
 * calls the load-more listener. Each fires once until finishRefresh / finishLoadMore. There is no
 * header or footer drawing.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int pullThreshold;

    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private float pullStartY;
    private boolean tracking;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableLoadMoreWhenContentNotFull = true;
    // Kept only as settings; this layout draws no header or footer and does not bounce.
    private boolean enableAutoLoadMore = true;
    private boolean enablePureScrollMode;
    private boolean enableNestedScroll;
    private boolean enableOverScrollBounce = true;
    private boolean enableScrollContentWhenLoaded = true;
    private boolean enableHeaderTranslationContent = true;
    private boolean enableFooterTranslationContent = true;
    private boolean enableFooterFollowWhenLoadFinished;
    private boolean enableOverScrollDrag;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Load-more is checked on each scroll of a RecyclerView content and ignores
            // enableAutoLoadMore, unlike the library, where turning that setting off leaves
            // loading to a pull-up of the footer.
            maybeLoadMore();
        }
    };

    private final Runnable endRefresh = new Runnable() {
        @Override
        public void run() {
            refreshing = false;
        }
    };

    private final Runnable endLoadMore = new Runnable() {
        @Override
        public void run() {
            loading = false;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content == null) {
            content = child;
            // Only a RecyclerView content gets the scroll listener, so with any other content
            // load-more never fires in this stub, while the library also loads more from other
            // scrollable views such as a ListView or ScrollView.
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(scrollListener);
            }
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == content) {
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).removeOnScrollListener(scrollListener);
            }
            content = null;
        }
    }

    /** Watches every touch (children still get them) to spot a pull down from the top. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                pullStartY = y;
                // Claim the gesture even when no child does, so the rest of it arrives here.
                return handled || enableRefresh;
            case MotionEvent.ACTION_MOVE:
                // The pull only counts from where the content reached its top.
                if (content != null && content.canScrollVertically(-1)) {
                    pullStartY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tracking && y - pullStartY > pullThreshold) {
                    maybeRefresh();
                }
                tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        return handled;
    }

    private void maybeRefresh() {
        if (!enableRefresh || refreshListener == null || refreshing || loading) {
            return;
        }
        if (content != null && content.canScrollVertically(-1)) {
            return;
        }
        refreshing = true;
        refreshListener.onRefresh(this);
    }

    private void maybeLoadMore() {
        if (!enableLoadMore || loadMoreListener == null || loading || refreshing || content == null) {
            return;
        }
        if (content.canScrollVertically(1)) {
            return;
        }
        // Content that scrolls neither way does not fill the view.
        if (!enableLoadMoreWhenContentNotFull && !content.canScrollVertically(-1)) {
            return;
        }
        loading = true;
        loadMoreListener.onLoadMore(this);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        enablePureScrollMode = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableNestedScroll(boolean enabled) {
        enableNestedScroll = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        enableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        enableScrollContentWhenLoaded = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        enableHeaderTranslationContent = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        enableFooterTranslationContent = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        enableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableFooterFollowWhenLoadFinished(boolean enabled) {
        enableFooterFollowWhenLoadFinished = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayMs) {
        handler.removeCallbacks(endRefresh);
        // The delay here only defers clearing the flag; the library also plays its header's finish
        // animation and moves the header away.
        handler.postDelayed(endRefresh, Math.max(0, delayMs));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayMs) {
        handler.removeCallbacks(endLoadMore);
        handler.postDelayed(endLoadMore, Math.max(0, delayMs));
        return this;
    }
}
