/*
 * Binds each PoiSelect row to the address row layout. The wrapped map point's title and snippet go
 * into two text views, and each view collapses when its text is empty. A marker icon shows whether
 * the row is the selected one.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.Module.PoiSelect;
import com.zalmevel.teams.app.cooperation.R;

import java.util.List;

public class AddressPoiAdatper extends BaseQuickAdapter<PoiSelect, BaseViewHolder> {

    public AddressPoiAdatper(@Nullable List<PoiSelect> data) {
        super(R.layout.sch_layout_address_tips, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiSelect item) {
        // The PoiItem is read directly from the wrapper, so every PoiSelect handed to this adapter
        // must carry one.
        PoiItem poiItem = item.getPoiItem();
        if (!TextUtils.isEmpty(poiItem.getTitle())) {
            helper.getView(R.id.sch_tv_address_title).setVisibility(View.VISIBLE);
            helper.setText(R.id.sch_tv_address_title, poiItem.getTitle());
        } else {
            // GONE takes the empty line out of the layout. Rows are recycled, so both branches
            // have to set visibility or a reused row keeps the previous item's state.
            helper.getView(R.id.sch_tv_address_title).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(poiItem.getSnippet())) {
            helper.getView(R.id.sch_tv_address_info).setVisibility(View.VISIBLE);
            helper.setText(R.id.sch_tv_address_info, poiItem.getSnippet());
        } else {
            helper.getView(R.id.sch_tv_address_info).setVisibility(View.GONE);
        }
        // setVisible switches between VISIBLE and INVISIBLE, so the marker keeps its space and row
        // content does not shift when the selection changes.
        if (item.isSelect()) {
            helper.setVisible(R.id.sch_iv_select_position, true);
        } else {
            helper.setVisible(R.id.sch_iv_select_position, false);
        }
    }
}
