/*
 * A text view that previews swipe-to-delete while the user drags and flips a deleted state when
 * the swipe is released. setText keeps mSpannable as a spannable copy of the shown text.
 * setSwipePercent attaches a single SwipeDeleteSpan to a prefix of that copy and shows it again.
 * toggleStatus sets the paint flags and colour for the whole view from deleted. setDeleted and
 * onSwipeReleased keep the span's flag equal to deleted, so the swiped prefix always shows the
 * opposite of the resting style.
 */
package com.zalmevel.teams.app.cooperation.customView.swipe_delete;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zalmevel.teams.app.cooperation.R;

import skin.support.widget.SkinCompatTextView;

public class SwipeDeleteTextView extends SkinCompatTextView implements SwipeDeleteLayout.SwipeDeletable {

    public static final String TAG = SwipeDeleteLayout.SwipeDeletable.class.getSimpleName();

    public static final int DEFAULT_DELETING_COLOR = 0xff9B9B9B;
    public static final int DEFAULT_DELETED_COLOR = 0xffE2E2E2;

    /**
     * STATUS_START applies the resting style chosen by deleted; STATUS_ING changes only the
     * colour, to the deleting colour.
     */
    private static int STATUS_START = 1;
    private static int STATUS_ING = 2;

    @ColorInt
    private int textDeletingColor = DEFAULT_DELETING_COLOR;
    @ColorInt
    private int textDeletedColor = DEFAULT_DELETED_COLOR;
    @ColorInt
    private int textNormalColor;

    private SwipeDeleteSpan deletingSpan;

    private Spannable mSpannable;

    private float swipePercent;

    private boolean deleted;

    public SwipeDeleteTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public SwipeDeleteTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        initAttributes(attrs);
    }

    public SwipeDeleteTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.SwipeDeleteTextView);
            textDeletingColor = a
                    .getColor(R.styleable.SwipeDeleteTextView_textDeletingColor,
                            DEFAULT_DELETING_COLOR);
            textDeletedColor = a
                    .getColor(R.styleable.SwipeDeleteTextView_textDeletedColor,
                            DEFAULT_DELETED_COLOR);
            a.recycle();
        }

        // Read before any setTextColor call, so toggleStatus can later restore the colour the view
        // started with.
        textNormalColor = getTextColors().getDefaultColor();
        deletingSpan = new SwipeDeleteSpan();
    }

    @Override
    public void setSwipePercent(float percent) {
        // Repeated values return early, which avoids rebuilding and re-setting the text on every
        // identical callback.
        if (swipePercent == percent) {
            return;
        }
        swipePercent = percent;
        CharSequence text = getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The span is removed first, so the spannable never carries more than one range for it.
        mSpannable.removeSpan(deletingSpan);
        // Both zero or less and 100 or more fall back to the resting style without attaching the
        // span.
        if (percent <= 0) {
            toggleStatus(STATUS_START);
        } else if (percent < 100) {
            toggleStatus(STATUS_ING);
            int length = text.length();
            // The span length is the text length scaled by the percent and clamped to the text.
            // For a 10-character text, 0.3 gives end 3, while 1 or more covers all 10 characters.
            int end = Math.min(((int) (length * Math.abs(percent))), length);
            mSpannable.setSpan(deletingSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            toggleStatus(STATUS_START);
        }
        setText(mSpannable);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The spannable is rebuilt only when the content changes. Re-setting mSpannable itself
        // therefore keeps the same object, and the span stays removable later.
        if (mSpannable == null || (text != null && !text.toString().equals(mSpannable.toString()))) {
            mSpannable = new SpannableString(text);
        }
    }

    private void toggleStatus(int status) {
        TextPaint paint = getPaint();
        if (status == STATUS_START) {
            if (deleted) {
                paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                setTextColor(textDeletedColor);
            } else {
                paint.setFlags(Paint.DEV_KERN_TEXT_FLAG);
                setTextColor(textNormalColor);
            }
        } else if (status == STATUS_ING) {
            setTextColor(textDeletingColor);
        }

        // This restores anti-aliasing after setFlags clears it.
        paint.setAntiAlias(true);
    }

    @Override
    public void onSwipeReleased(boolean cancelled) {
        swipePercent = 0;
        if (cancelled) {
            toggleStatus(STATUS_START);
        } else {
            // A completed swipe flips the state, so swiping a deleted item restores it.
            deleted = !deleted;
            deletingSpan.toggle(deleted);
            toggleStatus(STATUS_START);
        }
        // A plain String is shown without the span. Because its content equals mSpannable, the
        // spannable is kept for the next swipe.
        setText(mSpannable.toString());
    }

    @Override
    public void setDeleted(boolean deleted) {
        // The assignment stores the new state and passes it to the span in one step.
        deletingSpan.toggle(this.deleted = deleted);
        toggleStatus(STATUS_START);
    }
}
