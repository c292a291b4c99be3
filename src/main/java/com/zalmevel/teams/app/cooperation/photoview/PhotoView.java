package com.zalmevel.teams.app.cooperation.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view that zooms with a pinch or double tap and reports taps on the photo and beside it.
 * FrescoView.displayImage(PhotoView, uri, context) loads its picture.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
