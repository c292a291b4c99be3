/*
 * Lists NoteGroups as a colour swatch and a name inside a swipe layout. Taps on the delete icon
 * and on the row body are forwarded to an OnSettingNoteGroupClickListener as adapter positions.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.Listener.OnSettingNoteGroupClickListener;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.customView.swipe_delete.SwipeDeleteLayout;
import com.zalmevel.teams.schedule.domain.NoteGroup;

import java.util.List;

public class NoteGroupSetAdapter extends BaseQuickAdapter<NoteGroup, BaseViewHolder> {
    private OnSettingNoteGroupClickListener noteGroupClickListener;

    public NoteGroupSetAdapter(@Nullable List<NoteGroup> data) {
        super(R.layout.sch_item_note_group_set, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, NoteGroup item) {
        // The group's colour is used as-is for the swatch background, so a value of 0 gives a
        // fully transparent swatch.
        helper.setBackgroundColor(R.id.sch_circle_view_color,item.getColor());
        helper.setText(R.id.sch_tv_group_name,item.getName());
        SwipeDeleteLayout swipeDeleteLayout = (SwipeDeleteLayout) helper.getView(R.id.sch_swipe_delete_layout);
        swipeDeleteLayout.setDeleteEnable(false);
        // The position is read with getAdapterPosition when tapped rather than captured at bind
        // time, so it stays correct after inserts or removals. It is not adjusted for header
        // views, so it matches the data index only while the adapter has none.
        helper.setOnClickListener(R.id.sch_iv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteGroupClickListener != null){
                    noteGroupClickListener.onDeleteNoteGroupListener(helper.getAdapterPosition());
                }
            }
        });
        helper.setOnClickListener(R.id.sch_rl_note_group, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteGroupClickListener != null){
                    noteGroupClickListener.onSettingNoteGroupClickListener(helper.getAdapterPosition());
                }
            }
        });
    }

    public void setNoteGroupClickListener(OnSettingNoteGroupClickListener noteGroupClickListener) {
        this.noteGroupClickListener = noteGroupClickListener;
    }
}
