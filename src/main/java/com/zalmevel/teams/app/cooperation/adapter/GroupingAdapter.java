/*
 * Shows NoteGroups as a single-choice list in which one row's radio button is checked. Tapping a
 * row reports its adapter position to an OnGroupingFinishListener. Taps on the title and changes
 * to the radio button end in the same callback, because the radio listener just clicks the title.
 * The group passed to the constructor decides which row starts checked; without one, the first row
 * is checked.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.Listener.OnGroupingFinishListener;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.schedule.domain.NoteGroup;

import java.util.ArrayList;

import skin.support.content.res.SkinCompatResources;

public class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.ViewHolder>{

    private OnGroupingFinishListener finishListener;

    private Context mContext;

    /**
     * Group to mark as checked. It is compared with equals against each bound group; when it is
     * null, the first row is checked instead.
     */
    private NoteGroup mNoteGroup;

    private ArrayList<NoteGroup> noteGroups;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView iv_group;
        RadioButton rb_group;
        ViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.sch_tv_group_title);
            iv_group = (ImageView) view.findViewById(R.id.sch_iv_group);
            rb_group = (RadioButton)view.findViewById(R.id.sch_rb_group);
            // getAdapterPosition is read at click time, so the reported index follows the row even
            // after the list shifts.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finishListener != null){
                        finishListener.onClickGroupListener(getAdapterPosition());
                    }
                }
            });
        }
    }

    public GroupingAdapter(Context context, ArrayList<NoteGroup> groups, NoteGroup group) {
        this.noteGroups = groups;
        mContext = context;
        mNoteGroup = group;
        // A null list becomes an empty one, so getItemCount and the archive scan can iterate
        // without null checks.
        if (noteGroups == null) {
            noteGroups = new ArrayList<>();
        }
    }

    public void setOnItemClickListener(OnGroupingFinishListener listener){
        finishListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sch_item_select_data, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        NoteGroup noteGroup = noteGroups.get(position);
        if (noteGroup != null){
            holder.textView.setText(noteGroup.getName());
        }
        holder.iv_group.setColorFilter(SkinCompatResources.getColor(mContext, R.color.sch_common_text_content));
        // The old listener is dropped first. Otherwise setChecked below would fire it on a
        // recycled holder and click a row the user never touched.
        holder.rb_group.setOnCheckedChangeListener(null);
        if (mNoteGroup != null){
            holder.rb_group.setChecked(mNoteGroup.equals(noteGroup));
            holder.rb_group.setVisibility(View.VISIBLE);
        }else{
            holder.rb_group.setChecked(position == 0);
            holder.rb_group.setVisibility(View.VISIBLE);
        }
        holder.rb_group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                holder.textView.performClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        // When any group has the archive id, the count is one lower, so the RecyclerView never
        // binds the last element of noteGroups. With five groups, one of them the archive, rows 0
        // to 3 are shown.
        return isCludeArchiveTeam() ? noteGroups.size() - 1 : noteGroups.size();
    }

    /**
     * Scans every group each time the item count is requested.
     */
    private boolean isCludeArchiveTeam(){
        for (NoteGroup noteGroup : noteGroups) {
            // virtual id of the archive team
            if (9223372036854775806L == noteGroup.getId()) {
                return true;
            }
        }
        return false;
    }
}
