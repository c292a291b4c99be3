/*
 * Stand-in for AndroidSweetSheet (not served by any registry): dims what lies behind the sheet.
 */
package com.mingle.sweetpick;

import android.graphics.Color;

public class DimEffect {

    private final float mValue;

    /** The strength of the dimming; each unit darkens by a quarter, up to fully black. */
    public DimEffect(float value) {
        mValue = value;
    }

    int color() {
        return Color.argb(Math.round(Math.min(1f, mValue / 4f) * 255), 0, 0, 0);
    }
}
