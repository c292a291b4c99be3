/*
 * Feeds a RecyclerView with one row per schedule, or a single placeholder row when the list is
 * empty, and supplies a single sticky header whose caption comes from setHeaderText. Binding turns
 * each Schedule into row state: divider and gap visibility from the finished flags of neighbouring
 * items, indicator icons dimmed for finished items, a time or all-day label, an urgency colour and
 * a source label. Each row is a SwipeDeleteLayout whose modify, delete, open, close and click
 * events go to the OnRecyclerItemListener set through setOnRecyclerItemListener. The adapter
 * remembers the most recently opened layout so that updateMenuState can close it.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.zalmevel.teams.app.cooperation.Listener.OnRecyclerItemListener;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.ColorFilterImageView;
import com.zalmevel.teams.app.cooperation.customView.swipe_delete.SwipeDeleteLayout;
import com.zalmevel.teams.app.cooperation.customView.swipe_delete.SwipeDeleteTextView;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateUtility;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleImportantLevel;

import java.util.ArrayList;

import skin.support.content.res.SkinCompatResources;

public class ScheduleRvListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<ScheduleRvListAdapter.MyHeaderHolder> {

    /**
     * Backing list, kept as the same reference the caller passed in; positions handed to the
     * listener index into it.
     */
    private ArrayList<Schedule> mSchedules;
    private Context mContext;
    /**
     * Layout from the most recent onSwipeOpen; nothing clears it on close, so updateMenuState
     * checks isOpen before closing it.
     */
    private SwipeDeleteLayout mCurrentSwipeLayout;

    private OnRecyclerItemListener onRecyclerItemListener;
    /**
     * Header caption, empty until setHeaderText; read on every header bind.
     */
    private String str_date = "";

    /**
     * Last inflated header view; its hash code serves as the header id for every position.
     */
    private View headerView;
    /**
     * Reference time handed to the time formatter for rows that are not all-day; zero until
     * setCurrentTime is called.
     */
    private long mCurrentTime;
    /**
     * View type for real schedule rows; the empty placeholder uses 2 from getItemViewType.
     */
    private int TYPE_HAS_DATA = 1;
    /**
     * Adapter position of the most recently opened row, -1 until any row opens; reported alongside
     * the closing position in onSwipeClose.
     */
    private int lastOpenPosition = -1;

    public ScheduleRvListAdapter(Context context, ArrayList<Schedule> schedules) {
        super();
        mContext = context;
        mSchedules = schedules;
    }

    /**
     * Only rows bound after this call use the new value, so set it before binding or rebind
     * afterwards.
     */
    public void setCurrentTime(long time) {
        mCurrentTime = time;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the schedule row with the parent's layout params; any other type
        // inflates the empty-state layout without a parent.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HAS_DATA) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.sch_item_schedule, parent, false);
            viewHolder = new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.sch_view_empty, null);
            viewHolder = new EmptyViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // An empty list means getItemViewType returned 2 and getItemCount 1, so the only row is
        // the placeholder handled in the else branch.
        if (mSchedules.size() > 0 && viewHolder instanceof MyViewHolder) {
            final Schedule schedule = mSchedules.get(position);
            final MyViewHolder holder = (MyViewHolder) viewHolder;

            // Dividers depend on neighbours: the last row shows the bottom line instead of the
            // middle one, and any other row hides its middle line only where an unfinished item is
            // followed by a finished one. For [unfinished A, unfinished B, finished C], B hides
            // its middle line and C shows the bottom line.
            if (position == mSchedules.size() - 1) {
                holder.mLineView.setVisibility(View.VISIBLE);
                holder.mLineView_middle.setVisibility(View.GONE);
            } else {
                holder.mLineView.setVisibility(View.GONE);
                // position + 1 is in range here because the last position took the other branch.
                if (!mSchedules.get(position).isFinish()
                        && mSchedules.get(position + 1).isFinish()) {
                    holder.mLineView_middle.setVisibility(View.GONE);
                } else {
                    holder.mLineView_middle.setVisibility(View.VISIBLE);
                }

            }
            // A gap goes above a finished row whose predecessor is unfinished, so in the example
            // above only C gets it; the menu-side margin then copies the same visibility.
            if (position > 0
                    && mSchedules.get(position).isFinish()
                    && !mSchedules.get(position - 1).isFinish()) {
                holder.mView_margin.setVisibility(View.VISIBLE);
            } else {
                holder.mView_margin.setVisibility(View.GONE);
            }
            holder.mView_margin_menu.setVisibility(holder.mView_margin.getVisibility());
            // The reminder icon shows only for a non-empty remind string; like the other
            // indicators it drops to 0.3 alpha once the schedule is finished.
            if (schedule.getRemindObj() == null
                    || TextUtils.isEmpty(schedule.getRemindObj().getRemind())) {
                holder.mRemindImageView.setVisibility(View.GONE);
            } else if (schedule.getRemindObj() != null
                    && !TextUtils.isEmpty(schedule.getRemindObj().getRemind())) {
                holder.mRemindImageView.setVisibility(View.VISIBLE);
            }
            holder.mRemindImageView.setAlpha(schedule.isFinish() ? 0.3f : 1.0f);
            // Feedback, attachment and address icons need a non-null, non-empty list, while the
            // repeat icon only needs a non-null repeat parameter.
            if (schedule.getFeedBacks() != null && schedule.getFeedBacks().size() > 0) {
                holder.mFeedImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mFeedImageView.setVisibility(View.GONE);
            }
            holder.mFeedImageView.setAlpha(schedule.isFinish() ? 0.3f : 1.0f);
            if (schedule.getRepeatParam() != null) {
                holder.mRepeatImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mRepeatImageView.setVisibility(View.GONE);
            }
            holder.mRepeatImageView.setAlpha(schedule.isFinish() ? 0.3f : 1.0f);
            if (schedule.getAttachments() != null
                    && schedule.getAttachments().size() > 0) {
                holder.mAttachmentImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mAttachmentImageView.setVisibility(View.GONE);
            }
            holder.mAttachmentImageView.setAlpha(schedule.isFinish() ? 0.3f : 1.0f);
            if (schedule.getScheduleAddressList() != null
                    && schedule.getScheduleAddressList().size() > 0) {
                holder.mAddressImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mAddressImageView.setVisibility(View.GONE);
            }
            holder.mAddressImageView.setAlpha(!schedule.isFinish() ? 1.0f : 0.3f);

            // May overwrite the schedule's display name before showing it; see dealSourceDisplay.
            dealSourceDisplay(schedule, holder.mDisplayName);

            final SwipeDeleteLayout swipeDeleteLayout = holder.swipeDeleteLayout;
            final SwipeDeleteTextView titleTextView = holder.titleTextView;
            SwipeDeleteTextView timeTextView = holder.timeTextView;
            final boolean isSystemSchedule = schedule.isSystemSchedule();

            // All-day schedules show a fixed label; others format start and end times against
            // mCurrentTime.
            if (schedule.isAllDay()) {
                timeTextView.setText(mContext.getResources().getString(R.string.sch_str_all_day));
            } else {
                timeTextView.setText(Utilty.getFormatTimeStrForCal(mContext,
                        schedule.getStartTime(), schedule.getEndTime(), mCurrentTime));
            }

            // Finished state is passed to the swipe layout, and system schedules lose both swipe
            // delete and the modify icon.
            swipeDeleteLayout.setDeleted(schedule.isFinish());
            swipeDeleteLayout.setDeleteEnable(!isSystemSchedule);
            holder.iv_modify.setVisibility(isSystemSchedule ? View.GONE : View.VISIBLE);

            titleTextView.setText(schedule.getName());
            // Set to three lines on every bind, replacing the two-line limit applied when the
            // holder was built.
            titleTextView.setMaxLines(3);

            View urgencyView = holder.view_urgency;
            // Urgency is a string compared with enum constant names: veryImportant gives red,
            // important the skinned yellow, and anything else, null included, the skinned
            // transparent colour.
            if (ScheduleImportantLevel.veryImportant.name().equals(schedule.getUrgencyLevel())) {
                urgencyView.setBackgroundColor(Color.RED);
            } else if (ScheduleImportantLevel.important.name().equals(schedule.getUrgencyLevel())) {
                urgencyView.setBackgroundColor(SkinCompatResources.getColor(mContext, R.color.sch_yellow));
            } else {
                urgencyView.setBackgroundColor(SkinCompatResources.getColor(mContext, R.color.sch_transparent));
            }

        } else {
            // Placeholder rows get a fixed image and hint texts and hide the second image.
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;
            emptyViewHolder.imageView.setImageResource(R.drawable.sch_ic_schedule_empty);
            emptyViewHolder.tvTitle.setText(R.string.sch_empty_hint_no_schedule);
            emptyViewHolder.tvSubTitle.setText(R.string.sch_empty_hint_voice_create);
            emptyViewHolder.imageView2.setVisibility(View.GONE);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Ignores position, so all rows share one header id and therefore one sticky header; the
        // id is 0 until the first header is created and changes whenever a new header view is
        // inflated.
        return headerView != null ? headerView.hashCode() : 0;
    }

    @Override
    public MyHeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Keeps the newly inflated view so that getHeaderId can derive its id from it.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.sch_textview_month_header,
                parent, false);
        return new MyHeaderHolder(headerView);
    }

    public void setOnRecyclerItemListener(OnRecyclerItemListener onRecyclerItemListener1) {
        onRecyclerItemListener = onRecyclerItemListener1;
    }

    /**
     * 点击除item外地其他地方响应的事件
     *
     * @param view
     */
    public void updateMenuState(View view) {
        // Nothing to close before any row has opened.
        if (mCurrentSwipeLayout == null) {
            return;
        }
        // Leaves the layout open when the given view is that layout itself.
        if (null != mCurrentSwipeLayout && mCurrentSwipeLayout.isOpen() && mCurrentSwipeLayout != view) {
            mCurrentSwipeLayout.close();
        }
    }

    @Override
    public void onBindHeaderViewHolder(MyHeaderHolder holder, int position) {
        // Shows the caption from setHeaderText and keeps the bottom line visible.
        holder.textView.setText(str_date);
        if (mSchedules != null && mSchedules.size() > 0) {
            holder.mLineView.setVisibility(View.VISIBLE);
        } else {
            holder.mLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the date caption and bottom line of the sticky header.
     */
    class MyHeaderHolder extends RecyclerView.ViewHolder {
        TextView textView;
        View mLineView;

        MyHeaderHolder(View convertView) {
            super(convertView);
            mLineView = convertView.findViewById(R.id.sch_header_bottom_lineview);
            textView = (TextView) convertView.findViewById(R.id.sch_tv_date_title);
        }
    }

    /**
     * Only headers bound after this call show the new caption.
     */
    public void setHeaderText(String str_date) {
        this.str_date = str_date;
    }

    @Override
    public int getItemViewType(int position) {
        // Any data makes every row type 1; an empty list yields type 2 for its single placeholder.
        if (mSchedules.size() > 0) {
            return TYPE_HAS_DATA;
        }

        return 2;
    }

    @Override
    public int getItemCount() {
        // Reports one row for an empty list so that the placeholder is shown.
        if (mSchedules.size() == 0) {
            return 1;
        }
        return mSchedules.size();
    }

    /**
     * Views of the empty-state placeholder row.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView tvTitle;
        TextView tvSubTitle;
        ColorFilterImageView imageView2;

        EmptyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.sch_des_image);
            imageView2 = (ColorFilterImageView) itemView.findViewById(R.id.sch_des_image2);
            tvTitle = (TextView) itemView.findViewById(R.id.sch_des_text);
            tvSubTitle = (TextView) itemView.findViewById(R.id.sch_des_sub_text);
        }
    }

    /**
     * Holds a schedule row and wires its swipe and click listeners once, at creation; the
     * listeners look up the row through getAdapterPosition when an event fires, so they follow the
     * row after it moves.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        View mLineView;
        View mLineView_middle;
        RelativeLayout mView_margin;
        ImageView mFeedImageView;
        ImageView mRepeatImageView;
        ImageView mAttachmentImageView;
        ImageView mAddressImageView;
        ImageView mRemindImageView;
        TextView mDisplayName;
        SwipeDeleteLayout swipeDeleteLayout;
        RelativeLayout mView_margin_menu;
        ImageView iv_delete;
        ImageView iv_modify;
        SwipeDeleteTextView titleTextView;
        SwipeDeleteTextView timeTextView;
        View contentLayout;
        View view_urgency;

        MyViewHolder(View convertView) {
            super(convertView);
            mLineView = convertView.findViewById(R.id.sch_lineview);
            mLineView_middle = convertView.findViewById(R.id.sch_lineview_middle);
            mView_margin = (RelativeLayout) convertView.findViewById(R.id.sch_view_margin);
            mRemindImageView = (ImageView) convertView.findViewById(R.id.sch_imageview_schedule_remind);
            mFeedImageView = (ImageView) convertView.findViewById(R.id.sch_imageview_schedule_feed);
            mRepeatImageView = (ImageView) convertView
                    .findViewById(R.id.sch_imageview_schedule_repeat);
            mAttachmentImageView = (ImageView) convertView
                    .findViewById(R.id.sch_imageview_schedule_attachment);
            mAddressImageView = (ImageView) convertView
                    .findViewById(R.id.sch_imageview_schedule_address);
            mDisplayName = (TextView) convertView.findViewById(R.id.sch_tv_schedule_display);

            swipeDeleteLayout = (SwipeDeleteLayout) convertView.findViewById(R.id.sch_swipe_delete_layout);
            // Swipe delete stays off until onBindViewHolder enables it for schedules that are not
            // system schedules.
            swipeDeleteLayout.setDeleteEnable(false);
            swipeDeleteLayout.setOnRevealListener(new SwipeDeleteLayout.OnRevealListener() {
                @Override
                public void onReveal(View child, float relativeOffset, int absOffset) {
                    // Slides the delete icon in with the reveal: at relativeOffset 0 it is shifted
                    // left by the modify icon's width, and at 1 it sits in place. With a 60px
                    // modify icon and offset 0.5, translationX is -30.
                    int iv_modifyWidth = child.findViewById(R.id.sch_iv_modify).getWidth();
                    child.findViewById(R.id.sch_iv_delete).setTranslationX(-(iv_modifyWidth * (1 - relativeOffset)));
                }
            });

            swipeDeleteLayout.setSwipeListener(new SwipeDeleteLayout.SwipeListener() {
                @Override
                public void onSwipeToggled(boolean isOpen) {
                    super.onSwipeToggled(isOpen);
                    // getAdapterPosition returns -1 (NO_POSITION) when the holder has no data
                    // position, so such events are dropped.
                    if (getAdapterPosition() >= 0 && onRecyclerItemListener != null) {
                        onRecyclerItemListener.onSwipeListener(getAdapterPosition(), isOpen);
                    }
                }

                @Override
                public void onSwipeOpen(SwipeDeleteLayout layout) {
                    super.onSwipeOpen(layout);
                    // Order matters: the listener receives the new layout and the previously open
                    // one, and only after that does mCurrentSwipeLayout move to the new layout.
                    lastOpenPosition = getAdapterPosition();
                    if (getAdapterPosition() >= 0 && onRecyclerItemListener != null) {
                        onRecyclerItemListener.onSwipeOpen(layout, mCurrentSwipeLayout);
                    }
                    mCurrentSwipeLayout = layout;

                }

                @Override
                public void onSwipeClose(SwipeDeleteLayout layout) {
                    super.onSwipeClose(layout);
                    if (getAdapterPosition() >= 0 && onRecyclerItemListener != null) {
                        // Reports this row's position together with the last opened position,
                        // which differs if another row opened later.
                        onRecyclerItemListener.onSwipeClose(getAdapterPosition(), lastOpenPosition);
                    }
                }
            });

            titleTextView = (SwipeDeleteTextView) convertView.findViewById(R.id.sch_tv_schedule_title);
            titleTextView.setMaxLines(2);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);

            timeTextView = (SwipeDeleteTextView) convertView.findViewById(R.id.sch_tv_schedule_time);

            iv_modify = (ImageView) convertView.findViewById(R.id.sch_iv_modify);
            iv_delete = (ImageView) convertView.findViewById(R.id.sch_iv_delete);
            mView_margin_menu = (RelativeLayout) convertView.findViewById(R.id.sch_view_margin_menu);

            // Modify and delete forward the position and then close the menu.
            iv_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onRecyclerItemListener != null) {
                        onRecyclerItemListener.onModifyScheduleDateListener(getAdapterPosition());
                    }
                    swipeDeleteLayout.close();
                }
            });

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onRecyclerItemListener != null) {
                        onRecyclerItemListener.onRemoveItemListener(getAdapterPosition());
                    }
                    swipeDeleteLayout.close();
                }
            });

            contentLayout = convertView.findViewById(R.id.sch_content_layout);
            // Tapping the row body forwards the tapped view and the position.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onRecyclerItemListener != null) {
                        onRecyclerItemListener.onItemClickListener(view, getAdapterPosition());
                    }
                }
            });
            view_urgency = convertView.findViewById(R.id.sch_view_urgency);
        }
    }

    /**
     * Labels where a schedule came from. Schedules from chat have their display name replaced in
     * the Schedule object itself with the chat string. A non-empty name is shown on a rounded
     * background (12dp radius, colour from getCompatColor at 0.07), and an empty one clears both
     * text and background. Any exception is printed and the rest of the labelling is skipped.
     */
    private void dealSourceDisplay(Schedule schedule, TextView tvDisplayName) {
        if (mContext == null || schedule == null || tvDisplayName == null) {
            return;
        }
        try {
            if (CooperateUtility.isSourceFromChat(schedule)) {
                schedule.setDisplay_name(mContext.getString(R.string.sch_chat));
            }


            if (!TextUtils.isEmpty(schedule.getDisplay_name())) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(Utilty.dp2px(mContext, 12));
                gradientDrawable.setColor(Utilty.getCompatColor(mContext, 0.07f));
                tvDisplayName.setBackground(gradientDrawable);
                tvDisplayName.setText(schedule.getDisplay_name());
            } else {
                tvDisplayName.setBackground(null);
                tvDisplayName.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
