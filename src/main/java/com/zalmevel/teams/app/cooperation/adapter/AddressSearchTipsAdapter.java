/*
 * Renders search suggestion tips in the same row layout as the point list. Each tip's name goes in
 * the title field and its district in the info field, and a field is hidden when its text is
 * empty.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amap.api.services.help.Tip;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.R;

import java.util.List;

public class AddressSearchTipsAdapter extends BaseQuickAdapter<Tip, BaseViewHolder> {

    public AddressSearchTipsAdapter(@Nullable List<Tip> data) {
        super(R.layout.sch_layout_address_tips, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Tip item) {
        if (!TextUtils.isEmpty(item.getName())) {
            helper.setText(R.id.sch_tv_address_title, item.getName()).setVisible(R.id.sch_tv_address_title, true);
        } else {
            // setVisible hides with INVISIBLE here, so an empty name still reserves its line,
            // unlike the GONE used for point rows.
            helper.setVisible(R.id.sch_tv_address_title, false);
        }
        if (!TextUtils.isEmpty(item.getDistrict())) {
            helper.setText(R.id.sch_tv_address_info, item.getDistrict()).setVisible(R.id.sch_tv_address_info, true);
        } else {
            helper.setVisible(R.id.sch_tv_address_info, false);
        }
    }
}
