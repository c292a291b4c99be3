/*
 * Image view that tints its image with a color filter taken from the filterColor attribute, and
 * resolves that color again through the skin library whenever the skin changes. The constructor
 * stores the attribute's resource id and setColorFilterResource replaces it.
 * applyColorFilterResource is called from both and from applySkin, looks up the current skin's
 * color for that id and sets it as the filter.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;

import com.zalmevel.teams.app.cooperation.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatImageView;

public class ColorFilterImageView extends SkinCompatImageView
{
	private int mFilterColorId;
	private int mFilterColor;

	public ColorFilterImageView( Context context )
	{
		this(context, null);
	}

	public ColorFilterImageView( Context context , AttributeSet attrs )
	{
		this(context, attrs, 0);
	}

	public ColorFilterImageView( Context context , AttributeSet attrs ,
			int defStyleAttr )
	{
		super(context, attrs, defStyleAttr);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ColorFilterImageView);
		mFilterColor = mTypedArray.getColor(R.styleable.ColorFilterImageView_filterColor, 0x16a7de);	
		// Only this resource id drives the filter. An attribute given as a literal color has no
		// resource id, so getResourceId returns 0 here.
		mFilterColorId=mTypedArray.getResourceId(R.styleable.ColorFilterImageView_filterColor, 0);		
		mTypedArray.recycle();
		
		applyColorFilterResource();
	}
	  public void setColorFilterResource(@ColorRes int resId) {
		    mFilterColorId = resId;
		    applyColorFilterResource();
		  }
	  
	  private void applyColorFilterResource() {
		    mFilterColorId = SkinCompatHelper.checkResourceId(mFilterColorId);
		    // When the id or the resolved color is invalid, no setColorFilter call is made, so any
		    // earlier filter stays in place.
		    if (mFilterColorId != SkinCompatHelper.INVALID_ID) {
		      int color = SkinCompatResources.getColor(getContext(), mFilterColorId);
		      if (color != SkinCompatHelper.INVALID_ID) {
		    	  setColorFilter(color);
		      }
		    }
		  }

		  @Override
		  public void applySkin() {
		    // The base skin update runs first, then the filter color is looked up again for the
		    // new skin.
		    super.applySkin();
		    applyColorFilterResource();
		  }
}
