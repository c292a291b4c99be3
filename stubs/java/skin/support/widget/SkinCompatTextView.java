/*
 * Stand-in for skin-support 3.x (not served by any registry): a TextView whose text colour, when
 * it is a colour resource, follows the skin.
 */
package skin.support.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class SkinCompatTextView extends AppCompatTextView implements SkinCompatSupportable {

    private final int mTextColorId;

    public SkinCompatTextView(Context context) {
        this(context, null, android.R.attr.textViewStyle);
    }

    public SkinCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextColorId = SkinCompatHelper.colorResourceId(context, attrs, defStyleAttr,
                android.R.attr.textColor);
        applyTextColor();
    }

    private void applyTextColor() {
        if (mTextColorId != SkinCompatHelper.INVALID_ID) {
            setTextColor(SkinCompatHelper.skinColor(getContext(), mTextColorId));
        }
    }

    @Override
    public void applySkin() {
        applyTextColor();
    }
}
