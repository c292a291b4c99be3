/*
 * Stand-in for skin-support 3.x (not served by any registry): an ImageView whose background, when
 * it is a colour resource, follows the skin.
 */
package skin.support.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SkinCompatImageView extends AppCompatImageView implements SkinCompatSupportable {

    private final int mBackgroundColorId;

    public SkinCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundColorId = SkinCompatHelper.colorResourceId(context, attrs, defStyleAttr,
                android.R.attr.background);
        applyBackground();
    }

    private void applyBackground() {
        if (mBackgroundColorId != SkinCompatHelper.INVALID_ID) {
            setBackgroundColor(SkinCompatHelper.skinColor(getContext(), mBackgroundColorId));
        }
    }

    @Override
    public void applySkin() {
        applyBackground();
    }
}
