// Stand-in for SmartRefreshLayout's OnRefreshListener (not served by any registry), written for
// this project: only the members this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called once per pull-down refresh; the layout waits for finishRefresh before the next one. */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
