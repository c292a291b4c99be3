/*
 * Gives activities built on BaseActivity the same swipe-back wiring as SwipeBaseActivity, but
 * without its permission helpers: the helper is created in onCreate, completed in onPostCreate,
 * and every swipe method delegates to its layout.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.os.Bundle;
import android.view.View;

import com.zalmevel.teams.app.cooperation.swipeback.SwipeBackActivityBase;
import com.zalmevel.teams.app.cooperation.swipeback.SwipeBackActivityHelper;
import com.zalmevel.teams.app.cooperation.swipeback.SwipeBackLayout;

public class SwipeBaseWithoutToolbarActivity extends BaseActivity implements SwipeBackActivityBase {
    private SwipeBackActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        // Falls back to the helper's lookup only when the activity's own hierarchy has no view
        // with this id; mHelper exists only after onCreate.
        View v = super.findViewById(id);
        if (v != null)
            return (T) v;
        return (T) mHelper.findViewById(id);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
