/*
 * Frame layout that claims every touch reaching it, so taps on its empty areas never fall through
 * to views behind it. Children still receive events first through normal dispatch.
 */
package com.zalmevel.teams.app.cooperation.custom.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoClickThroughFrameLayout extends BuildLayerFrameLayout {
    public NoClickThroughFrameLayout(Context context) {
        super(context);
    }

    public NoClickThroughFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoClickThroughFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
