/*
 * Lists voice recognition tips from one of two string array resources, alternating between them on
 * each switchData call.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.R;

import java.util.Arrays;

public class VoiceRecogTipAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * 0 means the next switchData loads tip0 and 1 means tip1; starts at 0.
     */
    private int dataIndex;

    public VoiceRecogTipAdapter() {
        super(R.layout.sch_view_recog_tip);
    }

    /**
     * Replaces the whole list through setNewData and flips dataIndex, so successive calls load
     * tip0, tip1, tip0 and so on.
     */
    public void switchData(Context context) {
        if (dataIndex == 0) {
            setNewData(Arrays.asList(context.getResources().getStringArray(R.array.sch_voice_recog_tip0)));
            dataIndex = 1;
        } else {
            setNewData(Arrays.asList(context.getResources().getStringArray(R.array.sch_voice_recog_tip1)));
            dataIndex = 0;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.sch_content, item);
    }
}
