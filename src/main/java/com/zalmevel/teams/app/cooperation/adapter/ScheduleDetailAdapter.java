/*
 * Binds each SubSchedule to an editable RecyclerView row, and the adapter-wide type picks the row
 * marker: 1 shows a dot, 2 a number, 3 a checkbox, and 0 hides the row header. Ticking a checkbox
 * marks the item finished, re-sorts the data and moves the row. Finished rows are struck through
 * and made read-only. Typing a newline splits a row's text into a new item inserted just below.
 * focusIndex is shared by every row's listeners and picks the row that takes focus, and is
 * reported to the listener, on the next bind.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.SubSchedule;

import java.util.Collections;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class ScheduleDetailAdapter extends BaseQuickAdapter<SubSchedule, BaseViewHolder> {
    /**
     * Called with the row's EditText whenever a bind requests focus for the row at focusIndex.
     */
    public interface DetailAdapterListener {
        void onFocusGet(View view);
    }



    private DetailAdapterListener mListener;

    public void setDetailAdapterListener(DetailAdapterListener listener){
        mListener = listener;
    }

    //默认编辑3
    private int type = 3;

    /**
     * A data index, not an adapter position. It is set when a row gains focus or a newline adds an
     * item, and it is checked in every bind. Because it starts at 0, the first row asks for focus
     * when it is bound.
     */
    private int focusIndex = 0;

    public ScheduleDetailAdapter(List<SubSchedule> data) {
        super(R.layout.sch_list_item_schedule_detail, data);
    }

    /**
     * Only stores the value. Rows that are already bound keep their old markers until they are
     * rebound, since nothing is notified here.
     */
    public void setType(int subscheduleDetailType) {
        if(type != subscheduleDetailType){
            type = subscheduleDetailType;
        }
    }

    @Override
    protected void convert(final BaseViewHolder helper, final SubSchedule item) {
        // Header rows are subtracted so this is the item's index in mData. The listeners created
        // below capture this value at bind time.
        final int dataIndex = helper.getLayoutPosition() - getHeaderLayoutCount();

        helper.getView(R.id.sch_iv_list_dot).setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
        helper.getView(R.id.sch_checkbox).setVisibility(type==3?View.VISIBLE:View.INVISIBLE);
        helper.getView(R.id.sch_tv_list_num).setVisibility(type==2?View.VISIBLE:View.INVISIBLE);
        helper.getView(R.id.sch_row_header).setVisibility(type==0?View.GONE:View.VISIBLE);

        // Numbering starts at 1, so the item at dataIndex 0 shows "1、".
        if(type == 2){
            helper.setText(R.id.sch_tv_list_num, (dataIndex + 1) + "、");
        }
        if(type==3){
            final CheckBox box = helper.getView(R.id.sch_checkbox);
            box.setChecked(item.isFinished());
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time onClick runs, the box has already toggled, so isChecked gives
                    // the new finished state.
                    item.setFinished(box.isChecked());
                    int currentPosition = helper.getAdapterPosition();
                    // After sorting, each order is rewritten to its new index, so the item's order
                    // plus the header rows gives its new position. Every row between the two
                    // positions shifts by one and is rebound, so its captured dataIndex stays right.
                    Collections.sort(mData, Schedule.SubScheduleComparator);
                    for (int i = 0; i < mData.size(); i++){
                        mData.get(i).setOrder(i);
                    }
                    int moveToPosition = item.getOrder() + getHeaderLayoutCount();
                    notifyItemMoved(currentPosition, moveToPosition);
                    notifyItemRangeChanged(Math.min(currentPosition, moveToPosition),
                            Math.abs(currentPosition - moveToPosition) + 1);
                }
            });
        }
        EditText editText = helper.getView(R.id.sch_et_content);
        TextPaint textPaint = editText.getPaint();
        if(item.isFinished()){
            // setFlags replaces every paint flag, including anti-aliasing, which is why it is set
            // again after both branches.
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            editText.setTextColor(SkinCompatResources.getColor(mContext, R.color.sch_common_text_content));
            // The key listener is kept in a tag before it is removed, so the row can be made
            // editable again when it is unfinished. A rebound finished row has none left to keep.
            if (editText.getKeyListener() != null) {
                editText.setTag(R.id.sch_edit_text_key_listener, editText.getKeyListener());
            }
            editText.setKeyListener(null);
        }else{
            textPaint.setFlags(Paint.DEV_KERN_TEXT_FLAG);
            editText.setTextColor(SkinCompatResources.getColor(mContext, R.color.sch_common_text_title));
            // Restores the listener saved in the tag before the row was marked finished, which
            // makes the text editable again.
            if(editText.getKeyListener() == null){
                editText.setKeyListener((KeyListener) editText.getTag(R.id.sch_edit_text_key_listener));
            }
        }
        textPaint.setAntiAlias(true);
        // Records which row the user is editing, so a later rebind gives focus back to that row.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    focusIndex = dataIndex;
                }
            }
        });
        // The previous watcher is removed before setText. Otherwise, on a reused row, setting this
        // item's content would fire the old watcher and write the text into the item the row held
        // before.
        if(editText.getTag(R.id.sch_edit_text_change_listener) != null){
            editText.removeTextChangedListener((TextWatcher) editText.getTag(R.id.sch_edit_text_change_listener));
        }
        editText.setText(item.getContent());
        if(focusIndex == dataIndex){
            editText.requestFocus();
            if(mListener != null){
                mListener.onFocusGet(editText);
            }
        }
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The content is saved on every keystroke, so the item already holds the edited
                // text before any rebind.
                item.setContent(s.toString());
                // Example: "ab\ncd" splits into ["ab", "cd"]. This item keeps "ab" and a new item
                // with "cd" is added below. Text after a second newline is dropped. Because split
                // drops trailing empty parts, "ab\n" gives ["ab"] and the new item is empty.
                if (s.toString().contains("\n")) {
                    String[] strings = s.toString().split("\n");
                    item.setContent(strings.length > 0 ? strings[0] : "");
                    SubSchedule subSchedule = new SubSchedule();
                    subSchedule.setContent(strings.length > 1 ? strings[1] : "");
                    subSchedule.setOrder(dataIndex + 1);
                    getData().add(dataIndex + 1, subSchedule);
                    // Focus moves to the new row, so the full rebind below calls requestFocus on
                    // it.
                    focusIndex = dataIndex + 1;
                    notifyDataSetChanged();
                    // Posted so the scroll runs after the layout pass triggered by
                    // notifyDataSetChanged.
                    getRecyclerView().post(new Runnable() {
                        @Override
                        public void run() {
                            getRecyclerView().smoothScrollToPosition(focusIndex);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editText.addTextChangedListener(textWatcher);
        editText.setTag(R.id.sch_edit_text_change_listener, textWatcher);
        editText.clearFocus();
    }
}
