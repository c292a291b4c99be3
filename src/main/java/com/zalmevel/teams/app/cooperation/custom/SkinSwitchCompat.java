/*
 * Switch whose thumb and track tints come from skin colors, with a way to change the checked state
 * without notifying the listener. applySwitchColor builds opaque thumb colors and translucent
 * track colors from three skin color resources, then tints the existing drawables. It runs only
 * when called directly or through applySkin. The overridden listener setter remembers the
 * listener, so setCheckedNoEvent can detach it and restore it around a programmatic change.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.zalmevel.teams.app.cooperation.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SkinSwitchCompat extends SwitchCompat implements SkinCompatSupportable {
    private OnCheckedChangeListener mChildOnCheckedChangeListener;
    /**
     * Context used to resolve the skin colors.
     */
    private Context mContext;

    public SkinSwitchCompat(Context context) {
        super(context);
        mContext=context;
    }

    public SkinSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public SkinSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
    }

    public void applySwitchColor() {
        // Each skin color is reduced to six hex digits and given a fixed alpha prefix.
        // Color.parseColor reads eight digits as alpha followed by RGB.
        int _color1 = Color.parseColor("#ff" + changeColor(SkinCompatResources.getColor(mContext, R.color.sch_colorPrimary)));
        int _color2 = Color.parseColor("#ff" + changeColor(SkinCompatResources.getColor(mContext, R.color.sch_lightgray)));
        // Track colors use alpha 0x4d (77 of 255, about 30 percent). Example: a primary of
        // 0xFF336699 becomes #4d336699.
        int _color3 = Color.parseColor("#4d" + changeColor(SkinCompatResources.getColor(mContext, R.color.sch_colorPrimary)));
        int _color4 = Color.parseColor("#4d" + changeColor((SkinCompatResources.getColor(mContext, R.color.sch_gray))));
        // State lists are matched in order. The checked entry comes first and the empty state set
        // catches every other state, so putting the empty set first would make it match always.
        ColorStateList _colorStateList1 = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},//表开状态
                        new int[]{}
                },
                new int[]{
                        _color1,//显示颜色
                        _color2
                }
        );

        ColorStateList _colorStateList2 = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},//表开状态
                        new int[]{}
                },
                new int[]{
                        _color3,
                        _color4
                }
        );

        DrawableCompat.setTintList(getThumbDrawable(), _colorStateList1);
        DrawableCompat.setTintList(getTrackDrawable(), _colorStateList2);
    }

    public String changeColor(int color) {
        // Masks out the alpha byte and keeps red, green and blue as separate values.
        int _red = (color & 0x00ff0000) >> 16;
        int _green = (color & 0x0000ff00) >> 8;
        int _blue = (color & 0x000000ff);
        StringBuffer _sb = new StringBuffer();
        // 每个分量补足两位十六进制
        _sb.append(String.format("%02x", _red));
        // Example: components 0x0A, 0x80 and 0xFF give 0a, 80 and ff, so the result always has
        // exactly six lowercase digits.
        _sb.append(String.format("%02x", _green));
        _sb.append(String.format("%02x", _blue));
        return _sb.toString();
    }

    @Override
    public void applySkin() {
        applySwitchColor();
    }

    public void setCheckedNoEvent(boolean checked) {
        if (mChildOnCheckedChangeListener == null) {
            setChecked(checked);
        } else {
            // Calls the super method so the remembered listener is not overwritten with null, then
            // reattaches it after the state change.
            super.setOnCheckedChangeListener(null);
            setChecked(checked);
            super.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        // Remembered so setCheckedNoEvent can restore it. A null listener is remembered too, and
        // makes setCheckedNoEvent take the direct path.
        mChildOnCheckedChangeListener = listener;
    }
}
