/*
 * Stand-in for flexbox-layout (its served versions are built on androidx, this app on the support
 * library): a RecyclerView layout manager that puts items in rows, wrapping to a new row when one
 * is full, with the row justification and cross-axis alignment set on it. Scrolls vertically.
 * Every item is laid out at once, which suits the short lists it is given.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int mFlexWrap = FlexWrap.WRAP;
    private int mAlignItems = AlignItems.FLEX_START;
    private int mJustifyContent = JustifyContent.FLEX_START;
    private int mScrollOffset;
    private int mContentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    /** Rows are the only direction here. */
    public void setFlexDirection(int flexDirection) {
    }

    public void setFlexWrap(int flexWrap) {
        mFlexWrap = flexWrap;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        mAlignItems = alignItems;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        mJustifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int top = getPaddingTop();
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int childWidth = outerWidth(child);
            if (!row.isEmpty() && mFlexWrap == FlexWrap.WRAP && rowWidth + childWidth > width) {
                top += layoutRow(row, width - rowWidth, top);
                row.clear();
                rowWidth = 0;
            }
            row.add(child);
            rowWidth += childWidth;
        }
        if (!row.isEmpty()) {
            top += layoutRow(row, width - rowWidth, top);
        }
        mContentHeight = top + getPaddingBottom();
        mScrollOffset = Math.min(mScrollOffset, Math.max(0, mContentHeight - getHeight()));
        offsetChildrenVertical(-mScrollOffset);
    }

    /** Places one row at top; free is the width left over. Returns the row's height. */
    private int layoutRow(List<View> row, int free, int top) {
        int rowHeight = 0;
        for (View child : row) {
            rowHeight = Math.max(rowHeight, outerHeight(child));
        }
        int left = getPaddingLeft() + share(mJustifyContent, free);
        for (View child : row) {
            int w = outerWidth(child);
            int h = outerHeight(child);
            int y = top + share(mAlignItems, rowHeight - h);
            layoutDecoratedWithMargins(child, left, y, left + w, y + h);
            left += w;
        }
        return rowHeight;
    }

    /** The part of the free space that goes before an item: none, all or half (JustifyContent and AlignItems share these values). */
    private static int share(int alignment, int free) {
        if (alignment == AlignItems.FLEX_END) {
            return free;
        }
        return alignment == AlignItems.CENTER ? free / 2 : 0;
    }

    private int outerWidth(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int offset = Math.max(0, Math.min(mScrollOffset + dy, mContentHeight - getHeight()));
        int consumed = offset - mScrollOffset;
        mScrollOffset = offset;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
