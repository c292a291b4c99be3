/*
 * Fills a grid of RepeatSelect cells with each item's title and styles each cell by its selected
 * flag. Colours are resolved through the skin library so they follow the current theme.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.Module.RepeatSelect;
import com.zalmevel.teams.app.cooperation.R;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class MonthSelectAdapter extends BaseQuickAdapter<RepeatSelect, BaseViewHolder> {
    public MonthSelectAdapter(@Nullable List<RepeatSelect> data) {
        super(R.layout.sch_item_grid_select_month_of_year, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RepeatSelect item) {
        helper.setText(R.id.sch_tv_month_value, item.getTitle());
        // Both branches set the background and the text colour, so a recycled cell never keeps the
        // styling of the item it showed before. Selected cells get the highlight drawable and
        // white text.
        if (item.isSelect()) {
            helper.setBackgroundRes(R.id.sch_tv_month_value, R.drawable.sch_month_view_select_background);
            helper.setTextColor(R.id.sch_tv_month_value, SkinCompatResources.getColor(mContext, R.color.sch_white));
        } else {
            helper.setBackgroundColor(R.id.sch_tv_month_value, SkinCompatResources.getColor(mContext, R.color.sch_white));
            helper.setTextColor(R.id.sch_tv_month_value, SkinCompatResources.getColor(mContext, R.color.sch_common_text_title));
        }
    }
}
