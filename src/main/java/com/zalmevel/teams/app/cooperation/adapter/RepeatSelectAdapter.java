/*
 * Binds each RepeatSelect item to a list row, putting its title in the row's text view and showing
 * the check icon only while the item is selected.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.Module.RepeatSelect;
import com.zalmevel.teams.app.cooperation.R;

import java.util.List;

public class RepeatSelectAdapter extends BaseQuickAdapter<RepeatSelect, BaseViewHolder> {
    public RepeatSelectAdapter(@Nullable List<RepeatSelect> data) {
        super(R.layout.sch_layout_repeat_select, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RepeatSelect item) {
        helper.setText(R.id.sch_tv_select_title, item.getTitle());
        // Both branches set visibility, because a reused row may still show the icon from the item
        // it held before.
        if (item.isSelect()) {
            helper.setVisible(R.id.sch_iv_select, true);
        } else {
            helper.setVisible(R.id.sch_iv_select, false);
        }
    }
}
