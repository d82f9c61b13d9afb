package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshHeader, for running the app under Robolectric: the
 * view shown above the content while it is pulled down and while it refreshes.
 */
public interface RefreshHeader {

    View getView();

    /** percent is the pulled distance over the header's height (1 or more: release refreshes). */
    void onPull(float percent);

    void onRefreshStart();

    void onRefreshFinish();
}
