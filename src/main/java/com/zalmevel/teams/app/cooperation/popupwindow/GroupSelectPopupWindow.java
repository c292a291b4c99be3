/*
 * Shows a full-width, focusable popup listing note groups, framed by three synthetic entries built
 * in createDefaultGroup: "all" at index 0, "no group" at index 1 and "archive" at the end. The
 * constructor copies the caller's list and adds those entries. It then binds an adapter to that
 * same noteGroups list, so notifyDataSetChanged can refill the list in place and refresh. A tap
 * becomes a set of flags plus position - 2, which is the index in the caller's list for real
 * groups. Every call to dismiss, including the one from a tap on the root layout, resets the
 * activity's background alpha 300 ms later.
 */
package com.zalmevel.teams.app.cooperation.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.teams.app.cooperation.Listener.OnGroupSelectListener;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.GeneralRecyclerViewApdapter;
import com.zalmevel.teams.app.cooperation.custom.CustomDecoration;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.NoteGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectPopupWindow extends PopupWindow {
    private Context mContext;
    private View rootView;

    private GeneralRecyclerViewApdapter mAdapter;
    RecyclerView mRecyclerView;
    TextView tv_dialog_title;
    LinearLayout mLlRoot;

    private OnGroupSelectListener selectListener;

    private List<NoteGroup> noteGroups;

    /**
     * Ids given to the synthetic "all", "archive" and "no group" entries by createDefaultGroup;
     * the click handler does not read them and decides by position alone.
     */
    public static final long GROUP_ENTITY_ALL_GROUP = 100l;
    public static final long GROUP_ENTITY_ARCHIVE_GROUP = 101l;
    public static final long GROUP_ENTITY_NO_GROUP = 102l;

    private Handler handler;

    /**
     * A null list gives a popup with only the three synthetic entries; otherwise the items are
     * copied, so later changes to the caller's list do not show until notifyDataSetChanged is
     * called.
     */
    public GroupSelectPopupWindow(Context context, List<NoteGroup> list) {
        mContext = context;
        noteGroups = new ArrayList<>();
        if (list != null) {
            noteGroups.addAll(list);
        }
       
        initialize();
        bindEvents();
    }

    private void initialize() {
        // Created on the constructing thread; dismiss posts the delayed alpha reset through it.
        handler = new Handler();
        rootView = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.sch_view_recyclerview_for_select, null);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.sch_recyclerView);
        tv_dialog_title = (TextView) rootView.findViewById(R.id.sch_tv_dialog_title);
        mLlRoot = (LinearLayout) rootView.findViewById(R.id.sch_ll_root);

        setContentView(rootView);
        // The window width is the screen width in pixels.
        setWidth(Utilty.getScreenWidth(mContext));

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable together with outside-touchable lets a tap outside the window close it, which
        // goes through the overridden dismiss.
        setFocusable(true);

        setAnimationStyle(R.style.sch_popupWindowAnimation_fade);

        setOutsideTouchable(true);

        // 视图上方-分组数据
        createDefaultGroup();

        tv_dialog_title.setVisibility(View.GONE);

        // The adapter is handed noteGroups itself, so the synthetic entries must already be in
        // place, and every later change must go through this same list.
        mAdapter = new GeneralRecyclerViewApdapter(noteGroups);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new CustomDecoration(mContext, DividerItemDecoration.VERTICAL,
                R.drawable.sch_divider_line, Utilty.dp2px(mContext, 10)));
    }

    private void bindEvents() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row 0 is "all", the last row is "archive", row 1 is "no group" and any other row
                // is a real group. With four groups passed in there are seven rows: row 3 sends
                // index 1 with all flags false, row 6 sends 4 with showArchive, row 0 sends -2
                // with showAll and row 1 sends -1 with showNoGroup.
                boolean showAll = false;
                boolean showNoGroup = false;
                boolean showArchive = false;
                if (position == 0) {
                    // 显示全部
                    showAll = true;

                } else if (position == noteGroups.size() - 1) {
                    showArchive = true;

                } else if (position == 1) {
                    showNoGroup = true;
                }

                // With no listener set the tap is ignored, and the popup stays open because
                // nothing here dismisses it.
                if (selectListener != null) {
                    selectListener.onSelectListener(position - 2, showAll,
                            showArchive, showNoGroup);
                }

            }
        });
        mLlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnGroupSelectListener(OnGroupSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * datas must not be null, because addAll is called on it directly. createDefaultGroup has to
     * run again because clear also removed the previous synthetic entries.
     */
    public void notifyDataSetChanged(List<NoteGroup> datas){
        noteGroups.clear();
        noteGroups.addAll(datas);
        createDefaultGroup();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inserts at 0, then at 1, then appends, so the caller's groups sit from index 2 to size - 2;
     * running it on a list that already holds these entries would add a second set.
     */
    private void createDefaultGroup() {
        /*
         * 第一项-"全部"
         */
        NoteGroup group = new NoteGroup();
        group.setId(GROUP_ENTITY_ALL_GROUP);
        group.setName(mContext.getString(R.string.sch_all_str));
        noteGroups.add(0, group);

        /*
         * 第二项-"无分组"
         */
        NoteGroup group1 = new NoteGroup();
        group1.setId(GROUP_ENTITY_NO_GROUP);
        group1.setName(mContext.getString(R.string.sch_schedule_no_group_name));
        noteGroups.add(1, group1);
        /*
         * 最后一项-"归档"
         */
        NoteGroup group2 = new NoteGroup();
        group2.setId(GROUP_ENTITY_ARCHIVE_GROUP);
        group2.setName(mContext.getString(R.string.sch_str_archive));
        noteGroups.add(group2);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                Utilty.setBackgroundAlpha((Activity) mContext, 1.0f);
            }
        }, 300);
    }

}
