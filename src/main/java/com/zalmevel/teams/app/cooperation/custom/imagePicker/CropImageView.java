package com.zalmevel.teams.app.cooperation.custom.imagePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image shown under the crop frame; the frame is a rectangle or a circle.
 */
public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
