/*
 * Renders Notes as swipeable rows and forwards their actions to an OnGroupMoreClickListener as
 * list indexes. Each position sent out subtracts the header count from the layout position, so it
 * indexes mData directly. The list is treated as unfinished notes followed by finished ones, with
 * a divider and a spacer marking the boundary between the two runs. The adapter remembers the most
 * recently opened SwipeDeleteLayout and closes it through updateMenuState whenever a control in a
 * row is clicked. setIsAllNoteGroup decides whether rows show their group's colour dot and name.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.Listener.OnGroupMoreClickListener;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.CircleView;
import com.zalmevel.teams.app.cooperation.customView.swipe_delete.SwipeDeleteCheckBox;
import com.zalmevel.teams.app.cooperation.customView.swipe_delete.SwipeDeleteLayout;
import com.zalmevel.teams.app.cooperation.customView.swipe_delete.SwipeDeleteTextView;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;

import java.util.List;

public class MemoRecyclerAdapter extends BaseQuickAdapter<Note, BaseViewHolder> {
    private OnGroupMoreClickListener groupMoreClickListener;
    //当前正在打开的Item
    private SwipeDeleteLayout mCurrentSwipeLayout;

    /**
     * Index of the row last reported open, with the header count removed. It starts at -1 and is
     * passed to onSwipeClose so the listener can compare the closing row with it.
     */
    private int lastOpenPosition = -1;

    /**
     * When false, convert hides the group flag row entirely; the flag only affects rows bound
     * after it is set.
     */
    private boolean isAllNoteGroup;

    private Activity mActivity;

    public MemoRecyclerAdapter(List<Note> data, Activity activity) {
        super(R.layout.sch_item_memo, data);
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, Note item) {
        NoteGroup noteGroup = item.getGroup();
        CircleView circleView = (CircleView) viewHolder.getView(R.id.sch_circle_view);
        circleView.setNoForeGround(true);
        TextView groupNameTV = (TextView) viewHolder.getView(R.id.sch_tv_group_name);
        LinearLayout groupFlagLayout = (LinearLayout) viewHolder.getView(R.id.sch_group_flag_linealayout);
        View lineView = viewHolder.getView(R.id.sch_lineview);
        RelativeLayout viewMargin = (RelativeLayout) viewHolder.getView(R.id.sch_view_margin);
        // Layout position minus header rows gives the index into mData used for the neighbour
        // checks below.
        int position = viewHolder.getLayoutPosition()-getHeaderLayoutCount();
        // The divider is hidden only where this note is unfinished and the next one is finished,
        // and always after the last note. For [open A, done B], A's line is gone, and B has none
        // because it is last.
        if(position < mData.size()-1){
            lineView.setVisibility(mData.get(position).isFinish() || !mData.get(position+1).isFinish() ? View.VISIBLE : View.GONE);
        }else{
            lineView.setVisibility(View.GONE);
        }
        // The spacer appears on the first finished note that follows an unfinished one, so with
        // [open A, done B, done C] only B gets it.
        viewMargin.setVisibility(position > 0 && mData.get(position).isFinish()
                && !mData.get(position-1).isFinish()? View.VISIBLE : View.GONE);
        if (!isAllNoteGroup) {
            groupFlagLayout.setVisibility(View.GONE);
        } else {
            groupFlagLayout.setVisibility(View.VISIBLE);
            if (noteGroup != null) {
                // A colour value of 0 is treated as no colour and hides the dot instead of
                // painting it.
                if (noteGroup.getColor() != 0) {
                    circleView.setVisibility(View.VISIBLE);
                    circleView.setBackgroundColor(noteGroup.getColor());
                } else {
                    circleView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(noteGroup.getName())) {
                    groupNameTV.setText(noteGroup.getName());
                } else {
                    groupNameTV.setText("");
                }
            } else {
                circleView.setVisibility(View.GONE);
                groupNameTV.setText("");
            }
        }

        SwipeDeleteLayout swipeDeleteLayout = (SwipeDeleteLayout) viewHolder.getView(R.id.sch_swipe_delete_layout);
        swipeDeleteLayout.setDeleted(item.isFinish());
        ImageView deleteView = (ImageView) viewHolder.getView(R.id.sch_iv_delete);
        deleteView.setVisibility(View.VISIBLE);
        RelativeLayout viewMenuMargin = (RelativeLayout) viewHolder.getView(R.id.sch_view_margin_menu);
        // The menu spacer takes the same visibility as the content spacer set above, so both sides
        // of the row get the gap on the same notes.
        viewMenuMargin.setVisibility(viewMargin.getVisibility());
        SwipeDeleteTextView textView = (SwipeDeleteTextView) viewHolder.getView(R.id.sch_tv_schedule_title);
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(item.getName());
        SwipeDeleteTextView createTimeTV = (SwipeDeleteTextView) viewHolder.getView(R.id.sch_tv_create_time);
        String createTime = Utilty.getTimeSpecialDisplay(item.getCreateTime(), mActivity);
        createTimeTV.setText(createTime);
        ImageView imageView = (ImageView) viewHolder.getView(R.id.sch_iv_has_attachment);
        // The attachment icon shows only for a non-null, non-empty attachment list; finished notes
        // dim it to 0.3 alpha.
        if (item.getAttachmentList() != null && item.getAttachmentList().size() > 0) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        imageView.setAlpha(item.isFinish() ? 0.3f : 1.0f);
        // Slides the delete icon in by the modify icon's width as the menu reveals. With a
        // 100-pixel modify icon, a 25% reveal shifts it by -75 and a full reveal by 0.
        swipeDeleteLayout.setOnRevealListener(new SwipeDeleteLayout.OnRevealListener() {
            @Override
            public void onReveal(View child, float RevealPercent, int revealDistance) {
                View modifyView = child.findViewById(R.id.sch_iv_modify);
                int width = modifyView.getWidth();
                child.findViewById(R.id.sch_iv_delete).setTranslationX(-width * (1 - RevealPercent));
            }
        });
        swipeDeleteLayout.setSwipeListener(new SwipeDeleteLayout.SwipeListener(){

            @Override
            public void onSwipeToggled(boolean isOpen) {
                super.onSwipeToggled(isOpen);
                if (groupMoreClickListener != null) {
                    groupMoreClickListener.onSwipeToggleListener(viewHolder.getLayoutPosition() -getHeaderLayoutCount(), isOpen);
                }
            }

            @Override
            public void onSwipeOpen(SwipeDeleteLayout layout) {
                super.onSwipeOpen(layout);
                // The previously open layout is handed to the listener before mCurrentSwipeLayout
                // is replaced, so the listener sees both the newly opened layout and the prior
                // one.
                lastOpenPosition=viewHolder.getLayoutPosition() - getHeaderLayoutCount();
                if (groupMoreClickListener != null) {
                    groupMoreClickListener.onSwipeOpen(layout, mCurrentSwipeLayout);
                }
                mCurrentSwipeLayout = layout;
            }

            @Override
            public void onSwipeClose(SwipeDeleteLayout layout) {
                super.onSwipeClose(layout);
                if (groupMoreClickListener != null) {
                    groupMoreClickListener.onSwipeClose(viewHolder.getLayoutPosition() -getHeaderLayoutCount(), lastOpenPosition);
                }
            }
        });
        // Each click handler notifies the listener first and then calls updateMenuState with the
        // clicked view. Any open swipe layout other than that view is closed after the action.
        viewHolder.getView(R.id.sch_content_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupMoreClickListener != null) {
                    groupMoreClickListener.onChildClickListener(view,viewHolder.getLayoutPosition() -getHeaderLayoutCount());
                }
                updateMenuState(view);
            }
        });
        viewHolder.getView(R.id.sch_iv_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupMoreClickListener != null) {
                    groupMoreClickListener.onDoGroupingListener(viewHolder.getLayoutPosition() -getHeaderLayoutCount());
                }
                updateMenuState(view);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupMoreClickListener != null) {
                    groupMoreClickListener.onDeleteItem(viewHolder.getLayoutPosition() -getHeaderLayoutCount());
                }
                updateMenuState(view);
            }
        });
        viewHolder.getView(R.id.sch_cb_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupMoreClickListener != null){
                    groupMoreClickListener.onCheckBoxCheckListener((SwipeDeleteCheckBox) view, ((SwipeDeleteCheckBox) view).isChecked(), viewHolder.getLayoutPosition() -getHeaderLayoutCount());
                }
                updateMenuState(view);
            }
        });
    }

    public void setGroupMoreClickListener(OnGroupMoreClickListener groupMoreClickListener) {
        this.groupMoreClickListener = groupMoreClickListener;
    }

    /**
     * Closes the remembered layout when it is open and is not the very view passed in. The
     * comparison is by reference, and nothing happens before any layout has been opened.
     */
    public void updateMenuState(View currentOpentView){
        // 如果有一项侧滑展开，则置为未展开状态
        if(mCurrentSwipeLayout != null &&  mCurrentSwipeLayout.isOpen() &&
                (mCurrentSwipeLayout != currentOpentView)){
            mCurrentSwipeLayout.close();
        }
    }

    public void setIsAllNoteGroup(boolean isAllNoteGroup) {
        this.isAllNoteGroup = isAllNoteGroup;
    }
}
