/*
 * Stand-in for AndroidSweetSheet (not served by any registry): a bottom sheet of menu entries laid
 * over a RelativeLayout; it reports the chosen entry and closes when the listener returns true or
 * when the dimmed background is tapped.
 */
package com.mingle.sweetpick;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mingle.entity.MenuEntity;

import java.util.ArrayList;
import java.util.List;

public class SweetSheet {

    public interface OnMenuItemClickListener {
        boolean onItemClick(int position, MenuEntity menuEntity);
    }

    private final RelativeLayout mParent;
    private List<MenuEntity> mMenus = new ArrayList<>();
    private ViewPagerDelegate mDelegate = new ViewPagerDelegate(4);
    private DimEffect mEffect = new DimEffect(0);
    private OnMenuItemClickListener mListener;
    private FrameLayout mOverlay;

    public SweetSheet(RelativeLayout parent) {
        mParent = parent;
    }

    public void setMenuList(List<MenuEntity> menus) {
        mMenus = menus;
    }

    public void setDelegate(ViewPagerDelegate delegate) {
        mDelegate = delegate;
    }

    public void setBackgroundEffect(DimEffect effect) {
        mEffect = effect;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    public boolean isShow() {
        return mOverlay != null;
    }

    /**
     * The overlay and menu appear at once, and dismiss removes them at once, whereas the library
     * animates the sheet in and out.
     */
    public void show() {
        if (isShow()) {
            return;
        }
        mOverlay = new FrameLayout(mParent.getContext());
        // Only DimEffect is accepted here, so the blurred background that the library's BlurEffect
        // gives is not available.
        mOverlay.setBackgroundColor(mEffect.color());
        mOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mOverlay.addView(mDelegate.createMenuView(mParent.getContext(), mMenus, this),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mParent.addView(mOverlay, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (mOverlay != null) {
            mParent.removeView(mOverlay);
            mOverlay = null;
        }
    }

    void onMenuClick(int position, MenuEntity menu) {
        if (mListener == null || mListener.onItemClick(position, menu)) {
            dismiss();
        }
    }
}
