// Stand-in for SmartRefreshLayout's OnLoadMoreListener (not served by any registry), written for
// this project: only the members this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called once when the list reaches its end; the layout waits for finishLoadMore before the next one. */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
