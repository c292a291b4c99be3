/*
 * Binds each NoteGroup into the shared select-row layout and shows only its name. The row's image
 * and radio button are hidden on every bind, so this list shows no selection marker.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.schedule.domain.NoteGroup;

import java.util.List;

public class GeneralRecyclerViewApdapter extends BaseQuickAdapter<NoteGroup, BaseViewHolder> {
    public GeneralRecyclerViewApdapter(@Nullable List<NoteGroup> data) {
        super(R.layout.sch_item_select_data, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NoteGroup item) {
        helper.setText(R.id.sch_tv_group_title, item.getName());
        helper.getView(R.id.sch_iv_group).setVisibility(View.GONE);
        helper.getView(R.id.sch_rb_group).setVisibility(View.GONE);
    }
}
