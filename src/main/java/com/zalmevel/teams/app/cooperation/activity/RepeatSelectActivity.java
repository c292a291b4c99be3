/*
 * Lets the user pick how a schedule repeats from a fixed list and hands the edited schedule back
 * to the caller. launchForResult passes the schedule in as a parcelable extra, and onCreate reads
 * it, fills the list from a string array and ticks the row whose text matches the schedule's
 * current repeat name. Tapping a row writes a repeat type and its parameters into that same
 * schedule, stores it as the result and closes. The custom row opens a separate editor; when that
 * editor returns a schedule, it replaces the held one, becomes the result, and the list is redrawn
 * while this screen stays open.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.teams.app.cooperation.Module.RepeatFastType;
import com.zalmevel.teams.app.cooperation.Module.RepeatSelect;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.RepeatSelectAdapter;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

import java.util.ArrayList;
import java.util.Calendar;

public class RepeatSelectActivity extends SwipeBaseActivity {
    /**
     * Rows shown in the list; the adapter is built on this same list, so updateSelect refills it
     * in place and then notifies the adapter.
     */
    private ArrayList<RepeatSelect> mDatas;
    private RepeatSelectAdapter mAdapter;

    /**
     * Request code for the custom editor; onActivityResult acts only on replies carrying it.
     */
    public static final int REQEUST_CODE_CUSTOM_REPEAT = 0x11;

    /**
     * Schedule being edited; every row choice mutates this object, and it is what setResult sends
     * back.
     */
    private Schedule mSchedule;

    RecyclerView mRecyclerView;
    RelativeLayout rl_custom;
    ImageView iv_custom;

    /**
     * The schedule goes under the extra key that getIntentData reads, so the two keys must stay
     * equal; the caller gets the edited schedule back under that same key.
     */
    public static void launchForResult(Activity context, int requestCode,
            Schedule schedule) {
        Intent intent = new Intent(context, RepeatSelectActivity.class);
        intent.putExtra("EXTRA_SCHEDULE_OBJECT", schedule);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_repeat_select);
        mRecyclerView = (RecyclerView) findViewById(R.id.sch_rv_select_repeat);
        rl_custom = (RelativeLayout) findViewById(R.id.sch_rl_custom);
        iv_custom = (ImageView) findViewById(R.id.sch_iv_custom);
        // Order matters: the schedule must be read before initialize, because updateSelect reads
        // its repeat value, and the adapter must exist before bindEvents attaches its click
        // listener.
        this.getIntentData();
        this.initialize();
        this.bindEvents();
    }

    private void getIntentData() {
        this.mSchedule = getIntent().getParcelableExtra(
                "EXTRA_SCHEDULE_OBJECT");
    }

    private void initialize() {
        mContext = this;
        setCustomTitle(R.string.sch_title_date_time_set);
        this.mDatas = new ArrayList<RepeatSelect>();
        this.mAdapter = new RepeatSelectAdapter(mDatas);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(this.mAdapter);
        this.updateSelect();
    }

    private void bindEvents() {
        // Row positions follow the order of the sch_repeat_fast_select array: 0 none, 1 daily, 2
        // weekly, 3 every two weeks, 4 monthly, 5 yearly, so reordering that array changes what
        // each row saves.
        this.mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view,
                    int position) {
                // Weekly, monthly and yearly rules take their weekday, day of month and month from
                // the schedule's start time, read through this calendar.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(RepeatSelectActivity.this.mSchedule
                        .getStartTime());
                ScheduleRepeatParam irp = new ScheduleRepeatParam();
                switch (position) {
                case 0:
                    // Clearing both fields marks the schedule as not repeating; updateSelect ticks
                    // the no-repeat row when the repeat name is empty.
                    RepeatSelectActivity.this.mSchedule.setRepeatParam(null);
                    RepeatSelectActivity.this.mSchedule.setRepeat(null);
                    break;
                case 1:
                    irp.setEveryTime(true);
                    irp.setDay("1");
                    RepeatSelectActivity.this.mSchedule.setRepeatParam(irp);
                    RepeatSelectActivity.this.mSchedule
                            .setRepeat(RepeatFastType.everyday.name());
                    break;
                case 2:
                    irp = new ScheduleRepeatParam();
                    irp.setEveryTime(true);
                    // Week interval 1 with the start's weekday as the day; the next case differs
                    // only in using an interval of 2.
                    irp.setWeek("1");
                    irp.setDay(String.valueOf(Utilty
                            .getDayofWeekToInt(calendar)));
                    RepeatSelectActivity.this.mSchedule.setRepeatParam(irp);
                    RepeatSelectActivity.this.mSchedule
                            .setRepeat(RepeatFastType.everyweek.name());
                    break;
                case 3:
                    irp = new ScheduleRepeatParam();
                    irp.setEveryTime(true);
                    irp.setWeek("2");
                    irp.setDay(String.valueOf(Utilty
                            .getDayofWeekToInt(calendar)));
                    RepeatSelectActivity.this.mSchedule.setRepeatParam(irp);
                    RepeatSelectActivity.this.mSchedule
                            .setRepeat(RepeatFastType.everytwoweek.name());
                    break;
                case 4:
                    irp = new ScheduleRepeatParam();
                    irp.setEveryTime(true);
                    // Month interval 1, repeating on the start's day of month.
                    irp.setMonth("1");
                    irp.setDay(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                    RepeatSelectActivity.this.mSchedule.setRepeatParam(irp);
                    RepeatSelectActivity.this.mSchedule
                            .setRepeat(RepeatFastType.everymonth.name());
                    break;
                case 5:
                    irp = new ScheduleRepeatParam();
                    irp.setEveryTime(true);
                    irp.setYear("1");
                    // Calendar months count from 0, hence the +1: a start in March gives MONTH 2
                    // and stores "3".
                    irp.setMonth(String.valueOf(calendar
                            .get(Calendar.MONTH) + 1));
                    irp.setDay(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                    RepeatSelectActivity.this.mSchedule.setRepeatParam(irp);
                    RepeatSelectActivity.this.mSchedule
                            .setRepeat(RepeatFastType.everyyear.name());
                    break;
                }
                // A position outside 0 to 5 changes nothing, yet the schedule is still returned
                // with RESULT_OK and the screen closes.
                setResult();
                finish();
            }
        });

        rl_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom editor receives the current schedule, and its reply arrives in
                // onActivityResult.
                RepeatCustomSetActivity.launchForResult(RepeatSelectActivity.this, REQEUST_CODE_CUSTOM_REPEAT, mSchedule);
            }
        });
    }

    /**
     * Packs the current schedule and a fixed mask value into a RESULT_OK reply; it runs again
     * after a custom edit so that a later back press still returns that edit.
     */
    private void setResult() {
        Intent result = new Intent();
        result.putExtra("EXTRA_SCHEDULE_OBJECT", mSchedule);
        result.putExtra("EXTRA_SCHEDULE_MASK",
                1024L);
        setResult(RESULT_OK, result);
    }

    private void updateSelect() {
        mDatas.clear();
        String items[] = getResources().getStringArray(
                R.array.sch_repeat_fast_select);
        for (String item : items) {
            RepeatSelect select = new RepeatSelect();
            select.setTitle(item);
            // A row is ticked when its title equals its string resource and the schedule's repeat
            // name equals the enum name the click handler stores for that row, so the strings here
            // must match RepeatFastType; a "custom" repeat name ticks no row.
            if(item.equals(getString(R.string.sch_str_repeat_every_year)) 
                    && "everyyear".equals(mSchedule.getRepeat())){
                select.setSelect(true);
                
            }else if(TextUtils.isEmpty(mSchedule.getRepeat())
                    && item.equals(getString(R.string.sch_str_repeat_no))){
                select.setSelect(true);
                
            }else if(item.equals(getString(R.string.sch_str_repeat_every_month))
                    && "everymonth".equals(mSchedule.getRepeat())){
                select.setSelect(true);
                
            }else if(item.equals(getString(R.string.sch_str_repeat_every_day))
                    && "everyday".equals(mSchedule.getRepeat())){
                select.setSelect(true);
                
            }else if(item.equals(getString(R.string.sch_str_repeat_every_week))
                    && "everyweek".equals(mSchedule.getRepeat())){
                select.setSelect(true);
                
            }else if(item.equals(getString(R.string.sch_str_repeat_every_two_week))
                    && "everytwoweek".equals(mSchedule.getRepeat())){
                select.setSelect(true);
            }
            mDatas.add(select);
        }
        mAdapter.notifyDataSetChanged();

        // A custom repeat is shown by swapping the custom row's icon instead of ticking a row.
        if ("custom".equals(mSchedule.getRepeat())) {
            iv_custom.setImageResource(R.mipmap.sch_ic_menu_setting_submit);
        } else {
            iv_custom.setImageResource(R.mipmap.sch_icon_message_more);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Toolbar home acts like back; super is still called afterwards.
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty reply leaves both the schedule and the pending result untouched.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQEUST_CODE_CUSTOM_REPEAT) {
            Schedule s = data
                    .getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
            if (s != null) {
                // Unlike a row tap, this path does not finish, so the user sees the updated list
                // and leaves with back, which carries the result just set.
                this.mSchedule = s;
                setResult();
                updateSelect();
            }
            return;
        }
    }

    @Override
    public void finish() {
        // Every close, including back, uses the same slide animation as the launch.
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }
}
