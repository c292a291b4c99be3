package com.zalmevel.teams.app.cooperation.customView.swipe_delete;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * Finish box of a memo row: checked when the row is finished. During a swipe it shows the state a
 * release would give.
 */
public class SwipeDeleteCheckBox extends AppCompatCheckBox implements SwipeDeleteLayout.SwipeDeletable {

    private boolean deleted;

    public SwipeDeleteCheckBox(Context context) {
        super(context);
    }

    public SwipeDeleteCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeDeleteCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSwipePercent(float percent) {
        setChecked(percent >= 1 ? !deleted : deleted);
    }

    @Override
    public void onSwipeReleased(boolean cancelled) {
        if (!cancelled) {
            deleted = !deleted;
        }
        setChecked(deleted);
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
        setChecked(deleted);
    }
}
