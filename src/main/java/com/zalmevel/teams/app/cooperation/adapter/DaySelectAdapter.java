/*
 * Renders RepeatSelect entries as cells that show their title, styled according to each entry's
 * selected flag.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.Module.RepeatSelect;
import com.zalmevel.teams.app.cooperation.R;

import java.util.List;

public class DaySelectAdapter extends BaseQuickAdapter<RepeatSelect, BaseViewHolder> {
    public DaySelectAdapter(@Nullable List<RepeatSelect> data) {
        super(R.layout.sch_item_grid_select_day_of_month, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RepeatSelect item) {
        helper.setText(R.id.sch_tv_month_value, item.getTitle());
        // Selected cells get the highlight drawable with white text. Unselected cells reset to a
        // plain white background with title-colored text. Both branches set the background and
        // text color because cells are recycled and would otherwise keep the previous look.
        if (item.isSelect()) {
            helper.setBackgroundRes(R.id.sch_tv_month_value, R.drawable.sch_month_view_select_background);
            helper.setTextColor(R.id.sch_tv_month_value, ContextCompat.getColor(mContext, R.color.sch_white));
        } else {
            helper.setBackgroundColor(R.id.sch_tv_month_value, ContextCompat.getColor(mContext, R.color.sch_white));
            helper.setTextColor(R.id.sch_tv_month_value, ContextCompat.getColor(mContext, R.color.sch_common_text_title));
        }
    }
}
