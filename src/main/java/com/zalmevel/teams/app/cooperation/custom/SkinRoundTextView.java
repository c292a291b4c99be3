/*
 * Rounded text view whose normal and pressed background colors follow the active skin. The
 * constructor keeps the color resource ids from the layout attributes rather than resolved colors.
 * That way applySkin can look the ids up again through the skin resources whenever the skin
 * changes.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.flyco.roundview.RoundTextView;
import com.zalmevel.teams.app.cooperation.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

public class SkinRoundTextView extends RoundTextView implements SkinCompatSupportable{

    private int backgroundColorId;//正常情况下颜色
    private int backgroundPressColorId;//按下情况下颜色
    public SkinRoundTextView(Context context) {
        this(context,null);
    }
    public SkinRoundTextView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    public SkinRoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only resource ids are read here. An attribute that is absent, or is not a resource
        // reference, yields 0.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        backgroundColorId = array.getResourceId(R.styleable.RoundTextView_rv_backgroundColor, 0);
        backgroundPressColorId = array.getResourceId(R.styleable.RoundTextView_rv_backgroundPressColor, 0);
        array.recycle();
        // Applies both colors right away, so the first draw already uses the skin's values.
        applyBackgroundColorResource();
        applyBackgroundPressColorResource();
    }

    private void applyBackgroundPressColorResource() {
        backgroundPressColorId = SkinCompatHelper.checkResourceId(backgroundPressColorId);
        if (backgroundPressColorId != SkinCompatHelper.INVALID_ID) {
            int color = SkinCompatResources.getColor(getContext(), backgroundPressColorId);
            // A resolved color of 0 is skipped, so a zero color from the skin never replaces the
            // current pressed background.
            if (color!=0){
                getDelegate().setBackgroundPressColor(color);
            }
        }
    }

    private void applyBackgroundColorResource() {
        backgroundColorId = SkinCompatHelper.checkResourceId(backgroundColorId);
        if (backgroundColorId != SkinCompatHelper.INVALID_ID) {
            int color = SkinCompatResources.getColor(getContext(), backgroundColorId);
            // Same zero check as for the pressed color: 0 leaves the normal background unchanged.
            if (color!=0){
                getDelegate().setBackgroundColor(color);
            }
        }
    }
    //在换肤功能中
    @Override
    public void setBackgroundColor(int color) {
        // Sends the color to the delegate that handles the rounded background, instead of the
        // default View handling.
        getDelegate().setBackgroundColor(color);
    }

    @Override
    public void applySkin() {
        // Re-resolves both stored ids against the current skin.
        applyBackgroundColorResource();
        applyBackgroundPressColorResource();
    }
}
