/*
 * Builds an empty-list placeholder by inflating its layout into this FrameLayout and keeping the
 * picture, main line and hint views; each setter changes one of them. The layout's second image is
 * hidden at construction, and no method here shows it again.
 */
package com.zalmevel.teams.app.cooperation;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * What a list shows when it has no rows: a picture, a line saying so and a hint below it
 * (layout sch_view_empty).
 */
public class EmptyView extends FrameLayout {

    private final ImageView mImage;
    private final TextView mText;
    private final TextView mSubText;

    public EmptyView(Context context) {
        super(context);
        // attachToRoot is true, so the layout's views become children of this frame and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.sch_view_empty, this, true);
        mImage = (ImageView) findViewById(R.id.sch_des_image);
        mText = (TextView) findViewById(R.id.sch_des_text);
        mSubText = (TextView) findViewById(R.id.sch_des_sub_text);
        findViewById(R.id.sch_des_image2).setVisibility(GONE);
    }

    public void setDescriptionImage(int resId) {
        mImage.setImageResource(resId);
    }

    public void setDescriptionImageVisibility(int visibility) {
        mImage.setVisibility(visibility);
    }

    public void setDescriptionText(int resId) {
        mText.setText(resId);
    }

    public void setDescriptionText(String text) {
        mText.setText(text);
    }

    public void setSubDescriptionText(int resId) {
        mSubText.setText(resId);
    }

    public void setSubDescriptionText(String text) {
        mSubText.setText(text);
    }
}
