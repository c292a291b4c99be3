/*
 * Stand-in for skin-support 3.x (not served by any registry): colours are looked up by resource
 * entry name in the current skin, else taken from the app's own resources.
 */
package skin.support.content.res;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import skin.support.SkinCompatManager;

public class SkinCompatResources {

    public static int getColor(Context context, int resId) {
        SkinCompatManager manager = SkinCompatManager.getInstance();
        if (manager != null) {
            Integer color = manager.getSkinColor(context.getResources().getResourceEntryName(resId));
            if (color != null) {
                return color;
            }
        }
        return ContextCompat.getColor(context, resId);
    }
}
