/*
 * Callbacks for picture taps with coordinates and a left flag, long presses and layout passes.
 */
package com.zalmevel.teams.app.cooperation.Listener;

import android.view.View;

public interface OnPictureClickListener {

    public void onMyPhotoTap(int group, View view, float x, float y, boolean left);

    public void onPictureLongClickListener(int group);

    public void onViewTreeObserver();
}
