/*
 * Compound view that shows an attachment as an icon, a title and a size line. Each constructor
 * inflates the attachment layout into this RelativeLayout and caches the three child views. After
 * that, the setters only forward text or a drawable to those children.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;

public class CustomAttachmentView extends RelativeLayout
{
    private ImageView ivGeneral;

    private TextView tvTitle;

    private TextView tvSize;

    public CustomAttachmentView( Context context )
    {
        super(context);
        init();
    }

    public CustomAttachmentView( Context context , AttributeSet attrs )
    {
        super(context, attrs);
        init();
    }

    public CustomAttachmentView( Context context , AttributeSet attrs ,
            int defStyleAttr )
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Passing true attaches the inflated children directly to this view, so the findViewById
        // calls that follow can find them.
        LayoutInflater.from(getContext()).inflate(
                R.layout.sch_view_custom_attachment_as_share, this, true);
        tvTitle = (TextView) findViewById(R.id.sch_tv_attachment_title);
        tvSize = (TextView) findViewById(R.id.sch_tv_attachment_size);
        ivGeneral = (ImageView) findViewById(R.id.sch_iv_attachment);
    }

    public void setTvTitle(String title)
    {
        tvTitle.setText(title);
    }

    /**
     * Sets the drawable of the inner icon rather than any drawable belonging to this layout
     * itself.
     */
    public void setImageDrawable(Drawable drawable)
    {
        ivGeneral.setImageDrawable(drawable);
    }

    public void setTvSize(String size)
    {
        tvSize.setText(size);
    }
}
