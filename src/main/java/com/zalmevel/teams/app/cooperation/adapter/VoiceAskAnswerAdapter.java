/*
 * Shows voice request and answer pairs, one per row, with ranges of the request text coloured
 * according to an offset string carried by the item.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.Module.VoiceRequstAnswer;
import com.zalmevel.teams.app.cooperation.R;

import java.util.List;

public class VoiceAskAnswerAdapter extends BaseQuickAdapter<VoiceRequstAnswer,
        BaseViewHolder> {

    public VoiceAskAnswerAdapter(@Nullable List<VoiceRequstAnswer> data) {
        super(R.layout.sch_layout_voice_request_and_answer, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoiceRequstAnswer item) {
        SpannableStringBuilder spanStr = new SpannableStringBuilder(
                TextUtils.isEmpty(item.getRequest()) ? "" : item.getRequest());
        helper.setText(R.id.sch_tv_answer, item.getAnswer());
        // The offset holds comma-separated start-end pairs of character indices with an exclusive
        // end; "0-2,5-8" colours characters 0 to 1 and 5 to 7 in the item's offset colour. Entries
        // without exactly one dash are skipped, a non-numeric bound throws NumberFormatException,
        // and setSpan throws if a range exceeds the request text.
        if (!TextUtils.isEmpty(item.getOffset())) {
            String[] offHlArray = item.getOffset().split(",");
            for (String off : offHlArray) {
                String[] hlArray = off.split("-");
                if (hlArray.length == 2) {
                    spanStr.setSpan(new ForegroundColorSpan(item.getOffsetColor()),
                            Integer.parseInt(hlArray[0]), Integer.parseInt(hlArray[1]),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        helper.setText(R.id.sch_tv_track, spanStr);
    }
}
