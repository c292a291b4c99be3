/*
 * Skin-aware version of the library switch button. Its tint color resource id is read from the
 * layout and resolved through the skin resources. applySkin resolves it again whenever the skin
 * changes.
 */
package com.zalmevel.teams.app.cooperation.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.kyleduo.switchbutton.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton implements SkinCompatSupportable {

  private int tintColorId;

  public SwitchButton(Context context) {
    this(context, null);
  }

  public SwitchButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SwitchButton(Context context, AttributeSet attr, int defStyleAttr) {
    super(context, attr, defStyleAttr);
    init(attr);
  }

  void init(AttributeSet attrs) {
    TypedArray a;
    // With no attributes, as with the one-argument constructor, no tint id is read and nothing is
    // applied.
    if (attrs == null) {
      a = null;
    } else {
      a = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchButton);
    }
    if (a != null) {
      tintColorId = a.getResourceId(R.styleable.SwitchButton_kswTintColor, 0);
      a.recycle();
      applyTintColorResource();
    }
  }

  private void applyTintColorResource() {
    tintColorId = SkinCompatHelper.checkResourceId(tintColorId);
    if (tintColorId != SkinCompatHelper.INVALID_ID) {
      int color = SkinCompatResources.getColor(getContext(), tintColorId);
      // A resolved color of 0 leaves the current tint unchanged.
      if (color!=0){
        setTintColor(color);
      }
    }
  }

  /**
   * Takes a color resource id, not a color value. The id is stored so that later skin changes
   * resolve it again.
   */
  public void setSkinTintColor(int value) {
    tintColorId = value;
    applyTintColorResource();
  }

  @Override public void applySkin() {
    applyTintColorResource();
  }
}
