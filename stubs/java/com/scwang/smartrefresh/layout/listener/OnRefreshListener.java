/*
 * Stand-in for SmartRefreshLayout 1.1.x (not served by any registry): told when the user pulls
 * the content down to refresh.
 */
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
