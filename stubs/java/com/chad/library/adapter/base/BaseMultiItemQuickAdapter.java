/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (not served by any registry): an adapter whose
 * rows pick their layout by MultiItemEntity.getItemType().
 */
package com.chad.library.adapter.base;

import android.support.annotation.Nullable;
import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();
    private int lastLayoutResId;

    public BaseMultiItemQuickAdapter(@Nullable List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        lastLayoutResId = layoutResId;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    /** A type with no layout of its own gets the last one registered (the catch-all row). */
    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType, lastLayoutResId);
    }
}
