package com.zalmevel.teams.app.cooperation.photoview;

import android.widget.ImageView;

/**
 * Zoom and tap handling of {@link PhotoView}; the tap listener interfaces
 * (OnPhotoTapListener, OnViewTapListener) come with it.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
