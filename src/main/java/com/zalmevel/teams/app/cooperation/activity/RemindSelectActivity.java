/*
 * Lets the user pick how long before a schedule item a reminder fires, and hands the choice back
 * to the screen that started it. launchForResult packs the current reminder seconds, the all-day
 * flag and the schedule into the intent. onCreate reads them, builds the option list (all-day
 * items lose the start-time entry) and marks the option matching the incoming seconds. A tap on an
 * option or on the no-reminder row maps the choice to seconds and returns it with the on-time
 * switch state and the option text through setResultEnd.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.teams.app.cooperation.Module.RepeatSelect;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.RepeatSelectAdapter;
import com.zalmevel.teams.app.cooperation.custom.ColorFilterImageView;
import com.zalmevel.teams.app.cooperation.custom.SkinSwitchCompat;
import com.zalmevel.teams.schedule.domain.Schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒选择
 * 
 */
public class RemindSelectActivity extends SwipeBaseActivity {

    /**
     * Lists the reminder options built in initialize; views are bound in onCreate before any other
     * setup runs.
     */
    RecyclerView recyclerView;

    /**
     * Row that, when tapped, returns a result with no reminder time.
     */
    RelativeLayout rl_no_remind;

    /**
     * Check mark on the no-reminder row, made visible only when the incoming state is no reminder.
     */
    ColorFilterImageView iv_no_remind;

    /**
     * 适配器
     */
    private RepeatSelectAdapter mAdapter;

    /**
     * 集合
     */
    private List<RepeatSelect> mList;

    /**
     * 是否不提醒
     */
    private boolean isNoRemind;
    /**
     * 是否开启开始提醒
     */
    private boolean isOpenOnTime = true;
    /**
     * Label of the chosen option, returned so the caller can show it without mapping seconds back
     * to text.
     */
    private String remindText;

    /**
     * Lead time in seconds; stays 0 when the incoming text is missing or not a number.
     */
    private int aheadSecond;

    /**
     * 是否为全天日程
     */
    private boolean isAllDay;

    /**
     * Schedule passed in by the caller, read only for its on-time reminder setting.
     */
    private Schedule mSchedule;

    /**
     * Row holding the on-time switch; initialize hides it, but the switch state is still returned.
     */
    RelativeLayout onTimeRelativelayout;

    SkinSwitchCompat ontime_setting;

    TextView tv_ontime_value;

    /**
     * An empty remindTime is left out of the intent, so the screen opens in the no-reminder state.
     */
    public static void launchForResult(Activity act, int requestCode, String remindTime,
            boolean isAllDay, Schedule obj) {

        Intent intent = new Intent(act, RemindSelectActivity.class);
        if (!TextUtils.isEmpty(remindTime)) {
            intent.putExtra("EXTRA_SCHEDULE_REMIND_TIME", remindTime);
        }

        intent.putExtra("EXTRA_SCHEDULE_IS_ALLDAY", isAllDay);

        // The schedule travels as a Parcelable and is read back with getParcelableExtra.
        intent.putExtra("EXTRA_SCHEDULE_OBJECT", obj);
        act.startActivityForResult(intent, requestCode);
        act.overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_remind_select);
        recyclerView = (RecyclerView) findViewById(R.id.sch_rv_remind_select);
        rl_no_remind = (RelativeLayout) findViewById(R.id.sch_rl_no_remind);
        iv_no_remind = (ColorFilterImageView) findViewById(R.id.sch_iv_no_remind);
        onTimeRelativelayout = (RelativeLayout) findViewById(R.id.sch_ontime_relativelayout);
        ontime_setting = (SkinSwitchCompat) findViewById(R.id.sch_tv_ontime_setting_switch);
        tv_ontime_value = (TextView) findViewById(R.id.sch_ontime_setting_status);
        // Order matters: the intent must be read before initialize picks the list entries and the
        // preselected option, and the adapter must exist before bindEvents sets its click
        // listener.
        getIntentData();
        initialize();
        bindEvents();
    }

    private void getIntentData() {
        mSchedule = getIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
        String remindTime = getIntent().getStringExtra("EXTRA_SCHEDULE_REMIND_TIME");
        isAllDay = getIntent().getBooleanExtra("EXTRA_SCHEDULE_IS_ALLDAY", false);
        // A missing reminder means no reminder; otherwise the text is parsed as seconds, for
        // example "900" gives 900, and a bad number leaves 0 after logging.
        if (TextUtils.isEmpty(remindTime)) {
            isNoRemind = true;
        } else {
            try {
                aheadSecond = Integer.parseInt(remindTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // All-day lists have no on-time entry, so 0 seconds cannot match an option and is treated
        // as no reminder.
        if (isAllDay && aheadSecond == 0) {
            isNoRemind = true;
        }
    }

    private void initialize() {
        setCustomTitle(R.string.sch_title_set_remind);
        mList = new ArrayList<RepeatSelect>();
        String[] array = getResources().getStringArray(R.array.sch_remind_select);
        for (String s : array) {
            RepeatSelect obj = new RepeatSelect();
            obj.setTitle(s);
            obj.setSelect(false);
            // For all-day items the entry equal to the start-reminder string is dropped, so every
            // later entry moves up one index; the two switch tables below depend on this shift.
            if (isAllDay) {
                String remindStart = getResources().getString(R.string.sch_schedule_start_remind);
                if (!s.equals(remindStart)) {
                    mList.add(obj);
                }
            } else {
                mList.add(obj);
            }
        }
        mAdapter = new RepeatSelectAdapter(mList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        initSelectRemind();
        onTimeRelativelayout.setVisibility(View.GONE);

        // The on-time switch starts on only when the schedule's reminder holds the text "0"; a
        // missing schedule, reminder or value starts it off.
        if(mSchedule != null && mSchedule.getRemindObj() != null){
            String onTimeRemind = mSchedule.getRemindObj().getOnTimeRemind();

            if(!TextUtils.isEmpty(onTimeRemind)&&
                    mSchedule.getRemindObj().getOnTimeRemind().equals("0")){
                tv_ontime_value.setText(getString(R.string.sch_str_open));
                isOpenOnTime = true;
            } else {
                tv_ontime_value.setText(getString(R.string.sch_str_close));
                isOpenOnTime = false;
            }
        } else {
            tv_ontime_value.setText(getString(R.string.sch_str_close));
            isOpenOnTime = false;
        }

        // The state is set without firing events before the listener is attached, so setting it up
        // does not count as a user change.
        ontime_setting.setCheckedNoEvent(isOpenOnTime);
        ontime_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isOpenOnTime = isChecked;
            }
        });
    }

    private void bindEvents() {
        // Choosing no reminder returns at once; any earlier lead time stays in aheadSecond but is
        // not sent.
        rl_no_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNoRemind = true;
                remindText = getString(R.string.sch_str_no);
                setResultEnd();
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                isNoRemind = false;

                // The label comes from the same list index that the switch below turns into
                // seconds.
                remindText = mList.get(position).getTitle();
                // Index 0 here is five minutes because the on-time entry was removed, so position
                // 2 gives 30 * 60 = 1800 seconds.
                if (isAllDay) {// 全天日程选择提醒单位
                    switch (position) {
                        case 0:
                            aheadSecond = 5 * 60;
                            break;
                        case 1:// 提前15分钟提醒
                            aheadSecond = 15 * 60;
                            break;
                        case 2:
                            aheadSecond = 30 * 60;
                            break;
                        case 3:
                            aheadSecond = 60 * 60;
                            break;
                        case 4:
                            aheadSecond = 2 * 60 * 60;
                            break;
                        case 5:
                            aheadSecond = 24 * 60 * 60;
                            break;
                        case 6:
                            aheadSecond = 2 * 24 * 60 * 60;
                            break;
                        case 7:
                            aheadSecond = 7 * 24 * 60 * 60;
                            break;
                        // A position outside the table keeps the previous aheadSecond.
                        default:
                            break;
                    }
                } else {// 非全天日程选择提醒单位
                    // The full list starts with the on-time entry, so position 0 gives 0 and
                    // position 2 gives 15 * 60 = 900 seconds.
                    switch (position) {
                        case 0:// 准时提醒
                            aheadSecond = 0;
                            break;
                        case 1:
                            aheadSecond = 5 * 60;
                            break;
                        case 2:
                            aheadSecond = 15 * 60;
                            break;
                        case 3:
                            aheadSecond = 30 * 60;
                            break;
                        case 4:
                            aheadSecond = 60 * 60;
                            break;
                        case 5:
                            aheadSecond = 2 * 60 * 60;
                            break;
                        case 6:
                            aheadSecond = 24 * 60 * 60;
                            break;
                        case 7:
                            aheadSecond = 2 * 24 * 60 * 60;
                            break;
                        case 8:
                            aheadSecond = 7 * 24 * 60 * 60;
                            break;
                        default:
                            break;
                    }
                }
                setResultEnd();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button behaves like back, which finishes without setting a result.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void finish() {
        // Every way of closing, back included, plays the same slide animation used on launch.
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    private void setResultEnd() {
        Intent intent = new Intent();
        // With no reminder, the extra is present but holds null, so the caller reading it as a
        // string gets no time.
        if (isNoRemind) {
            intent.putExtra("EXTRA_SCHEDULE_REMIND_TIME", (String[]) null);
        } else {
            intent.putExtra("EXTRA_SCHEDULE_REMIND_TIME", String.valueOf(aheadSecond));
        }
        // The switch state is returned with every choice, even though its row is hidden.
        intent.putExtra("EXTRA_SCHEDULE_IS_OPEN_ON_TIME", isOpenOnTime);
        intent.putExtra("EXTRA_REMIND_TEXT", remindText);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reverses the position-to-seconds tables in bindEvents by setting the select flag on the
     * matching list item; it runs in initialize after the adapter is given mList.
     */
    private void initSelectRemind() {
        if (isNoRemind) {
            iv_no_remind.setVisibility(View.VISIBLE);
        } else {
            // All-day tables are shifted by one index, so 900 seconds selects index 1 here but
            // index 2 in the other table.
            if (isAllDay) {// 全天提醒
                switch (aheadSecond) {
                    case 5 * 60:
                        mList.get(0).setSelect(true);
                        break;
                    case 15 * 60:
                        mList.get(1).setSelect(true);
                        break;
                    case 30 * 60:
                        mList.get(2).setSelect(true);
                        break;
                    case 60 * 60:
                        mList.get(3).setSelect(true);
                        break;
                    case 2 * 60 * 60:
                        mList.get(4).setSelect(true);
                        break;
                    case 24 * 60 * 60:
                        mList.get(5).setSelect(true);
                        break;
                    case 2 * 24 * 60 * 60:
                        mList.get(6).setSelect(true);
                        break;
                    case 7 * 24 * 60 * 60:
                        mList.get(7).setSelect(true);
                        break;

                    // A lead time not in the table, such as 600 seconds, leaves no option marked.
                    default:
                        break;
                }
            } else {
                switch (aheadSecond) {
                    case 0:
                        mList.get(0).setSelect(true);
                        break;
                    case 5 * 60:
                        mList.get(1).setSelect(true);
                        break;
                    case 15 * 60:
                        mList.get(2).setSelect(true);
                        break;
                    case 30 * 60:
                        mList.get(3).setSelect(true);
                        break;
                    case 60 * 60:
                        mList.get(4).setSelect(true);
                        break;
                    case 2 * 60 * 60:
                        mList.get(5).setSelect(true);
                        break;
                    case 24 * 60 * 60:
                        mList.get(6).setSelect(true);
                        break;
                    case 2 * 24 * 60 * 60:
                        mList.get(7).setSelect(true);
                        break;
                    case 7 * 24 * 60 * 60:
                        mList.get(8).setSelect(true);
                        break;
                    // Same as the all-day case: an unlisted lead time leaves every option
                    // unmarked.
                    default:
                        break;
                }
            }
        }
    }
}
