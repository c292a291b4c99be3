/*
 * Shows map search results by writing each PoiItem's title and snippet into the two text fields of
 * a row. Nothing else is bound and no click handling is set here.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.support.annotation.Nullable;

import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.R;

import java.util.List;

public class PositionPoiAdapter extends BaseQuickAdapter<PoiItem, BaseViewHolder> {

    public PositionPoiAdapter(@Nullable List<PoiItem> data) {
        super(R.layout.sch_layout_map_poi_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiItem item) {
        helper.setText(R.id.sch_tv_position_title, item.getTitle());
        helper.setText(R.id.sch_tv_position_detail, item.getSnippet());
    }
}
