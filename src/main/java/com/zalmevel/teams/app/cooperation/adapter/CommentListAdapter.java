/*
 * Binds each FeedBack entry to a feedback row. Its name becomes the title, its detail the body,
 * and its feed time is formatted by Utilty.getTime.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.FeedBack;

import java.util.List;

public class CommentListAdapter extends BaseQuickAdapter<FeedBack, BaseViewHolder> {

    public CommentListAdapter(@Nullable List<FeedBack> data) {
        super(R.layout.sch_item_feed_back, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedBack item) {
        helper.setText(R.id.sch_tv_title, item.getName());
        helper.setText(R.id.sch_tv_content, item.getDetail());
        // Only the formatted time string reaches the view; the raw value is not shown.
        helper.setText(R.id.sch_tv_time, Utilty.getTime(item.getFeedTime()));
    }

}
