/*
 * A character span that draws the characters it covers either struck through or plain, depending
 * on a boolean set through toggle. When the flag is false the covered text gets a strike-through.
 * When it is true the text gets only kerning and anti-aliasing. A text view can therefore mark a
 * swiped prefix in the style opposite to its resting state.
 */
package com.zalmevel.teams.app.cooperation.customView.swipe_delete;

import android.graphics.Paint;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class SwipeDeleteSpan extends CharacterStyle
        implements UpdateAppearance, ParcelableSpan {

    private boolean flag;

    /**
     * Callers pass the view's current deleted state here, and updateDrawState reads it on the next
     * draw.
     */
    public void toggle(boolean deleted) {
        this.flag = deleted;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // the span shows the opposite of the current state while swiping
        if (flag) {
            ds.setFlags(Paint.DEV_KERN_TEXT_FLAG);
        } else {
            ds.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // setFlags replaces every paint flag, including anti-aliasing, so anti-aliasing is turned
        // back on afterwards.
        ds.setAntiAlias(true);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelInternal(dest, flags);
    }

    public void writeToParcelInternal(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSpanTypeId() {
        return 11;
    }

    public int getSpanTypeIdInternal() {
        return 11;
    }

}
