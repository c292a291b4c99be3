package com.zalmevel.teams.app.cooperation.custom.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of the drawer pages. While a child animates it is drawn on a hardware layer, so the slide
 * does not redraw the page's views every frame.
 */
public class BuildLayerFrameLayout extends FrameLayout {

    public BuildLayerFrameLayout(Context context) {
        super(context);
    }

    public BuildLayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuildLayerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        setLayerType(LAYER_TYPE_NONE, null);
    }
}
