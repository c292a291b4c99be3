/*
 * Stand-in for FlycoRoundView (not served by any registry): draws a view's rounded background in
 * a normal and a pressed colour, from the rv_* attributes (res/values/attrs_libs.xml).
 */
package com.flyco.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zalmevel.teams.app.cooperation.R;

public class RoundViewDelegate {

    /** Marks "no pressed colour": the background then has no pressed state. */
    private static final int NO_COLOR = Integer.MAX_VALUE;

    private final View mView;
    private int mBackgroundColor;
    private int mBackgroundPressColor;
    private float mCornerRadius;
    private int mStrokeWidth;
    private int mStrokeColor;
    private final boolean mRadiusHalfHeight;

    RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        mView = view;
        // Only these six attributes are read, so the library's pressed stroke colour, pressed text
        // colour, per-corner radii, equal width and height and ripple options have no effect in
        // this stub.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        mBackgroundColor = a.getColor(R.styleable.RoundTextView_rv_backgroundColor, 0);
        mBackgroundPressColor = a.getColor(R.styleable.RoundTextView_rv_backgroundPressColor, NO_COLOR);
        mCornerRadius = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius, 0);
        mStrokeWidth = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0);
        mStrokeColor = a.getColor(R.styleable.RoundTextView_rv_strokeColor, 0);
        mRadiusHalfHeight = a.getBoolean(R.styleable.RoundTextView_rv_isRadiusHalfHeight, false);
        a.recycle();
        setBgSelector();
        if (mRadiusHalfHeight) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The radius follows the height, known only after layout.
                    if (mCornerRadius != v.getHeight() / 2f) {
                        mCornerRadius = v.getHeight() / 2f;
                        setBgSelector();
                    }
                }
            });
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        setBgSelector();
    }

    public void setBackgroundPressColor(int backgroundPressColor) {
        mBackgroundPressColor = backgroundPressColor;
        setBgSelector();
    }

    private void setBgSelector() {
        // setBackground, never View.setBackgroundColor: subclasses route that back here.
        GradientDrawable normal = shape(mBackgroundColor);
        if (mBackgroundPressColor == NO_COLOR) {
            mView.setBackground(normal);
            return;
        }
        StateListDrawable selector = new StateListDrawable();
        // The pressed state here changes only the fill colour, while the library can also change
        // the stroke colour when one is given.
        selector.addState(new int[]{android.R.attr.state_pressed}, shape(mBackgroundPressColor));
        selector.addState(new int[]{}, normal);
        mView.setBackground(selector);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(mCornerRadius);
        drawable.setStroke(mStrokeWidth, mStrokeColor);
        return drawable;
    }
}
