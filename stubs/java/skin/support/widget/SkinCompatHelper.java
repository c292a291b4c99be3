/*
 * Stand-in for skin-support 3.x (not served by any registry): the resource id check the skinnable
 * views share, and the colour re-read for one attribute.
 */
package skin.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import skin.support.content.res.SkinCompatResources;

public abstract class SkinCompatHelper {

    public static final int INVALID_ID = 0;

    /** 0 and framework ids (package 0x01) are not skinnable. */
    public static int checkResourceId(int resId) {
        return (resId >>> 24) == 0x01 ? INVALID_ID : resId;
    }

    /** The colour resource id one attribute names, or INVALID_ID. */
    public static int colorResourceId(Context context, AttributeSet attrs, int defStyleAttr, int attr) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr}, defStyleAttr, 0);
        int id = checkResourceId(a.getResourceId(0, INVALID_ID));
        a.recycle();
        if (id != INVALID_ID && !"color".equals(context.getResources().getResourceTypeName(id))) {
            return INVALID_ID;
        }
        return id;
    }

    static int skinColor(Context context, int colorResId) {
        return SkinCompatResources.getColor(context, colorResId);
    }
}
