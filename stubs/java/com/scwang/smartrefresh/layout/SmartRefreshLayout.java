/*
 * Stand-in for SmartRefreshLayout 1.1.x (not served by any registry): pull-to-refresh around one
 * content child, built on the support SwipeRefreshLayout. Pulling down calls the listener and the
 * spinner turns until finishRefresh; with no listener the pull ends at once. There is no
 * pull-up loading (the app only switches it off).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    // Named in full: inside this class the simple name means SwipeRefreshLayout's own listener.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener mRefreshListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                } else {
                    finishRefresh();
                }
            }
        });
    }

    public RefreshLayout setOnRefreshListener(
            com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Pull-up loading is never offered here, so there is nothing to switch. */
    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }
}
