/*
 * Stand-in for android-gif-drawable (its served AAR needs a native library built for Android
 * devices, which cannot load on this host): the ImageView that shows a GifDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
