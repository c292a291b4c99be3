/*
 * Edits the time-related parts of a Schedule passed in through the intent: the all-day flag, start
 * and end instants, on-time reminder, repeat rule, repeat end and advance reminder. onCreate binds
 * the views, reads the intent (filling the schedule from chat-conversion parameters when they are
 * present), builds two Calendars from the schedule and renders them. Each accepted edit, whether
 * from a date picker, a switch or a child activity's result, updates the Calendars or the
 * schedule, ORs a ScheduleData bit into scheduleMask and calls setResult, so the caller holds the
 * latest copy however the screen is left. The save item appears only for memo-to-schedule or chat
 * conversion. The memo path broadcasts and returns the schedule; the chat path asks OperateManage
 * to create it and, on the matching success callback, loads the stored schedule, may attach chat
 * files and update it through ScheduleClient, then reports to CooperateBridgeManage and finishes.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.CustomDateSelectUtils;
import com.zalmevel.teams.app.cooperation.custom.SkinSwitchCompat;
import com.zalmevel.teams.app.cooperation.eteams.manager.CooperateBridgeManage;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateUtility;
import com.zalmevel.teams.app.cooperation.filechoose.utils.FileUtils;
import com.zalmevel.teams.app.cooperation.manager.BaseOperateManageCallback;
import com.zalmevel.teams.app.cooperation.manager.IOperateManageCallback;
import com.zalmevel.teams.app.cooperation.manager.OperateManage;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.Callback;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.RemindObj;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;
import com.zalmevel.teams.schedule.eteams.domain.ConversationDomain;
import com.zalmevel.teams.schedule.eteams.domain.CooperateUIMessage;
import com.zalmevel.teams.schedule.eteams.domain.OfficeSourceDomain;
import com.zalmevel.teams.schedule.json.ScheduleData;
import com.zalmevel.teams.schedule.util.AppUtils;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.LongIdGenerator;
import com.zalmevel.teams.schedule.util.SharedPreferencesUtil;
import com.zalmevel.teams.schedule.util.WLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * 此类描述的是：顶部二级界面日程设置页面
 */
public class ScheduleTimeSetActivity extends SwipeBaseActivity {
    /**
     * Request codes for the three child screens; onActivityResult switches on them, so they must
     * stay distinct from each other.
     */
    public static final int REQUEST_CODE_REPEAT = 17;
    public static final int REQUEST_CODE_END_REPEAT = 18;
    public static final int REQUEST_CODE_REMIND_SET = 19;

    SkinSwitchCompat switchButton;
    RelativeLayout ll_start;
    TextView tvStartValue ;
    RelativeLayout ll_end;
    TextView tvEndValue;
    RelativeLayout ll_set_remind;
    RelativeLayout ll_set_repeat;
    TextView tv_repeat_end_value;
    RelativeLayout ll_repeat_end;
    TextView tv_repeat_value;
    TextView tv_remind_value;

    // 准点提醒
    RelativeLayout onTimeRelativelayout ;
    SkinSwitchCompat ontime_setting;
    TextView tv_ontime_value ;

    /**
     * Working copy that every handler mutates and setResult hands back; replaced wholesale when
     * the repeat screen returns its own copy.
     */
    private Schedule mSchedule;
    /**
     * Set only by the four-argument launch; when true the save item is shown and saving broadcasts
     * the schedule instead of creating it.
     */
    private boolean isNoteToSchedule = false;
    private boolean isAllDay;
    /**
     * Bit set of ScheduleData MASK_* flags telling the caller which kinds of field were edited
     * (time, repeat, remind).
     */
    private long scheduleMask;// 修改内容
    // 默认开启准点提醒
    private boolean isOpenOnTime = true;
    private OperateManage mOperateManage;

    /**
     * The two Calendars are what setResult writes back as the schedule's start and end, so every
     * picker change must land here, not only in the text views.
     */
    private Calendar mStartCalendar;
    private Calendar mEndCalendar;
    /**
     * 记录日期选择器选中的时间戳
     */
    private long mSelectedStartTime ;
    private long mSelectedEndTime ;


    /**
     * 进入时间设置页面
     */
    public static void launch(Activity activity, int requestCode,
            Schedule mSchedule) {
        // Same extra key as the result intent, so the caller reads its edited schedule back under
        // the key it passed it in.
        Intent intent = new Intent(activity, ScheduleTimeSetActivity.class);
        intent.putExtra("EXTRA_SCHEDULE_OBJECT", mSchedule);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }

    /**
     * Starts through the fragment, so the result is delivered to the fragment's onActivityResult
     * rather than only to its host activity.
     */
    public static void launch(Fragment fragment, int requestCode, Schedule schedule) {
        Intent intent = new Intent(fragment.getActivity(), ScheduleTimeSetActivity.class);
        intent.putExtra("EXTRA_SCHEDULE_OBJECT", schedule);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }




    /**
     * The only launcher that sets the note-to-schedule flag; the other two leave it absent, and
     * getIntentData then reads it as false.
     */
    public static void launch(Activity activity, Schedule mSchedule,
            boolean isNoteToSchedule, int requestCode) {
        Intent intent = new Intent(activity, ScheduleTimeSetActivity.class);
        intent.putExtra("EXTRA_SCHEDULE_OBJECT", mSchedule);
        intent.putExtra("EXTRA_NOTE_TO_SCHEDULE", isNoteToSchedule);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_schedule_time_set);

        switchButton = (SkinSwitchCompat)findViewById(R.id.sch_switchButton_all_day);
        ll_start = (RelativeLayout)findViewById(R.id.sch_ll_start);
        tvStartValue = (TextView)findViewById(R.id.sch_tv_time_start_value);
        ll_end = (RelativeLayout)findViewById(R.id.sch_ll_end);
        tvEndValue = (TextView)findViewById(R.id.sch_tv_time_end_value);
        ll_set_remind = (RelativeLayout)findViewById(R.id.sch_ll_set_remind);
        ll_set_repeat = (RelativeLayout)findViewById(R.id.sch_ll_set_repeat);
        tv_repeat_value = (TextView)findViewById(R.id.sch_tv_repeat_value);
        tv_remind_value = (TextView)findViewById(R.id.sch_tv_remind_value);
        ll_repeat_end = (RelativeLayout)findViewById(R.id.sch_ll_repeat_end);
        tv_repeat_end_value = (TextView)findViewById(R.id.sch_tv_repeat_end_value);

        // 准点提醒
        onTimeRelativelayout = (RelativeLayout)findViewById(R.id.sch_ontime_relativelayout);
        ontime_setting = (SkinSwitchCompat) findViewById(R.id.sch_tv_ontime_setting_switch);
        tv_ontime_value = (TextView)findViewById(R.id.sch_ontime_setting_status);

        // Registration pairs with the removal in onDestroy; the manager is a singleton, so without
        // the removal it keeps delivering to a destroyed activity.
        mOperateManage = OperateManage.getInstance();
        mOperateManage.regOperateManageListener(mOperateManageCallback);

        // Order matters: the schedule must exist before initialize builds the Calendars from it,
        // and initData reads those Calendars to fill the text views and the selected times.
        getIntentData();
        initialize();
        bindEvents();
        initData();
        Utilty.setFragmentActivityMenuColor(this);
    }

    private void getIntentData() {
        // When the intent carries no schedule, handleEteamsParam creates a blank one, so the later
        // mSchedule null guards only come into play if this branch is skipped.
        if(getIntent()!=null){
            mSchedule = getIntent().getParcelableExtra(
                    "EXTRA_SCHEDULE_OBJECT");
            isNoteToSchedule = getIntent().getBooleanExtra(
                    "EXTRA_NOTE_TO_SCHEDULE", false);
            handleEteamsParam();
        }
    }

    private void handleEteamsParam(){
        if (mSchedule == null){
            mSchedule = new Schedule();
        }
        // Each operate type is checked on its own, so a list holding several types applies all of
        // them in this order.
        if (mEteamsParam != null && mEteamsParam.getOperateTypeList() != null){
            // Text and file conversions copy the chat message content the same way, into both the
            // schedule's name and its content; an empty content leaves both untouched.
            if (mEteamsParam.getOperateTypeList().contains("OPERATE_TYPE_CHAT_CONVERT_SCHEDULE_TEXT")){
                CooperateUIMessage cooperateUIMessage = mEteamsParam.getCooperateUIMessage();
                if (cooperateUIMessage != null && !TextUtils.isEmpty(cooperateUIMessage.getContent())){
                    mSchedule.setName(cooperateUIMessage.getContent());
                    mSchedule.setContent(cooperateUIMessage.getContent());
                }
            }

            if (mEteamsParam.getOperateTypeList().contains("OPERATE_TYPE_CHAT_CONVERT_SCHEDULE_FILE")){
                CooperateUIMessage cooperateUIMessage = mEteamsParam.getCooperateUIMessage();
                if (cooperateUIMessage != null && !TextUtils.isEmpty(cooperateUIMessage.getContent())){
                    mSchedule.setName(cooperateUIMessage.getContent());
                    mSchedule.setContent(cooperateUIMessage.getContent());
                }
            }

            if (mEteamsParam.getOperateTypeList().contains("OPERATE_TYPE_SOURCE_AND_LOCATE")){
                OfficeSourceDomain officeSourceDomain = mEteamsParam.getOfficeSourceDomain();
                if (officeSourceDomain != null){
                    mSchedule.setOfficeSourceDomain(officeSourceDomain);
                }
            }

            // The extend string is copied for any operate type present, but only when non-empty.
            if(!TextUtils.isEmpty(mEteamsParam.getExtend())){
                mSchedule.setExtend(mEteamsParam.getExtend());
            }
        }
    }

    private void initialize() {
        if (mSchedule == null) {
            return;
        }
        mContext = this;
        // A chat conversion opens this screen as the creation step, hence the create-schedule
        // title instead of the time-settings one.
        if (CooperateUtility.isFromEteamsChatConvertSchedule(mEteamsParam)){
            setCustomTitle(R.string.sch_new_create_schedule);
        } else {
            setCustomTitle(R.string.sch_title_date_time_set);
        }
        // Both Calendars default to now, so a schedule with zero start and end times opens with
        // start equal to end at the current instant.
        mStartCalendar = Calendar.getInstance();
        mEndCalendar = Calendar.getInstance();
        if (mSchedule.getStartTime() > 0){
            mStartCalendar.setTimeInMillis(mSchedule.getStartTime());
        }
        // A missing end time falls back to the start, e.g. start 5000 ms and end 0 gives an end of
        // 5000 ms rather than now.
        if (mSchedule.getEndTime() > 0) {
            mEndCalendar.setTimeInMillis(mSchedule.getEndTime());
        } else {
            mEndCalendar.setTimeInMillis(mStartCalendar.getTimeInMillis());
        }
        // Keeps long repeat descriptions to one line at most 200 dp wide, cut with an ellipsis at
        // the end.
        tv_repeat_value.setMaxLines(1);
        tv_repeat_value.setMaxWidth(Utilty.dp2px(this, 200));
        tv_repeat_value.setEllipsize(TextUtils.TruncateAt.END);
        // All-day schedules hide the on-time reminder row; the all-day switch listener toggles it
        // the same way later.
        if (mSchedule.isAllDay()) {
            onTimeRelativelayout.setVisibility(View.GONE);
        } else {
            onTimeRelativelayout.setVisibility(View.VISIBLE);
        }
        if(mSchedule!=null && mSchedule.getRemindObj()!=null){
            // The on-time reminder counts as open only when the stored value is exactly "0"; null,
            // empty or any other string shows it closed.
            if(TextUtils.isEmpty(mSchedule.getRemindObj().getOnTimeRemind()) || !"0".equals(mSchedule.getRemindObj().getOnTimeRemind())){
                tv_ontime_value.setText(getString(R.string.sch_str_close));
                isOpenOnTime = false;
            }else{
                tv_ontime_value.setText(getString(R.string.sch_str_open));
                isOpenOnTime = true;
            }
        }else{
            tv_ontime_value.setText(getString(R.string.sch_str_close));
            isOpenOnTime = false;
        }
        // The state is set before the listener below is attached, so showing the stored value does
        // not mark the schedule as changed.
        ontime_setting.setCheckedNoEvent(isOpenOnTime);
        // Toggling writes "0" when on and "-3" when off into the RemindObj, creating one if the
        // schedule has none, then records the remind mask and refreshes the result.
        ontime_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isOpenOnTime = isChecked;
                if(mSchedule.getRemindObj()!=null){
                    if(isChecked){
                        mSchedule.getRemindObj().setOnTimeRemind("0");
                    }else{
                        mSchedule.getRemindObj().setOnTimeRemind("-3");
                    }
                }else{
                    RemindObj remindObj = new RemindObj();
                    if(isChecked){
                        remindObj.setOnTimeRemind("0");
                    }else{
                        remindObj.setOnTimeRemind("-3");
                    }
                    if(mSchedule!=null)
                        mSchedule.setRemindObj(remindObj);
                }
                tv_ontime_value.setText(isChecked?R.string.sch_str_open:R.string.sch_str_close);
                scheduleMask = scheduleMask | ScheduleData.MASK_REMIND_OBJ;
                setResult();
            }
        });
    }

    private void bindEvents() {
        // Switching all-day changes only how the same Calendar instants are shown (date only vs
        // date and time); setResult then stores the new flag.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                isAllDay = isChecked;
                if(!isChecked){
                    onTimeRelativelayout.setVisibility(View.VISIBLE);
                }else{
                    onTimeRelativelayout.setVisibility(View.GONE);
                }
                if (isChecked) {
                    //全天类型只显示日期
                    tvStartValue.setText(Utilty.getDateDisplay(mStartCalendar
                            .getTimeInMillis()));
                    tvEndValue.setText(Utilty.getDateDisplay(mEndCalendar
                            .getTimeInMillis()));
                } else {
                    //非全天类型显示日期和时间
                    tvStartValue.setText(Utilty.getDateTimeDisplay(mStartCalendar
                            .getTimeInMillis()));
                    tvEndValue.setText(Utilty.getDateTimeDisplay(mEndCalendar
                            .getTimeInMillis()));
                }
                scheduleMask = scheduleMask | ScheduleData.MASK_TIME;
                setResult();
            }
        });

        // The picker opens at the current selection and, via the last argument, in date-only or
        // date-and-time mode matching the all-day switch.
        ll_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择开始时间
                CustomDateSelectUtils.getInstance(mContext).showAllDate(mSelectedStartTime,
                        new CustomDateSelectUtils.OnConfirmCallBack() {
                            @Override
                            public void onConfirm(long time, String type) {
                                try {
                                    // 保存开始时间。
                                    mSelectedStartTime = time;
                                    mStartCalendar.setTimeInMillis(mSelectedStartTime);

                                    // A start later than the end pushes the end to the same
                                    // instant: end 1000 ms and a new start 2000 ms gives both 2000
                                    // ms, keeping start no later than end.
                                    if (mSelectedStartTime > mSelectedEndTime){
                                        if (isAllDay){
                                            tvEndValue.setText(Utilty.getDateDisplay(time));
                                        } else {
                                            tvEndValue.setText(Utilty.getDateTimeDisplay(time));
                                        }
                                        mSelectedEndTime = mSelectedStartTime;
                                        mEndCalendar.setTimeInMillis(mSelectedEndTime);
                                    }

                                    if (isAllDay){
                                        //全天类型只显示日期
                                        tvStartValue.setText(Utilty.getDateDisplay(mSelectedStartTime));
                                    } else {
                                        //非全天类型显示日期和时间
                                        tvStartValue.setText(Utilty.getDateTimeDisplay(mSelectedStartTime));
                                    }
                                    scheduleMask = scheduleMask | ScheduleData.MASK_TIME;
                                    setResult();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, switchButton.isChecked());

            }
        });

        ll_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择结束时间
                CustomDateSelectUtils.getInstance(mContext).showAllDate(mSelectedEndTime,
                        new CustomDateSelectUtils.OnConfirmCallBack() {
                            @Override
                            public void onConfirm(long time, String type) {
                                try {
                                    // The end must be strictly after the start; picking exactly
                                    // the start instant is rejected with a message and leaves the
                                    // time and mask unchanged.
                                    if (time > mSelectedStartTime){
                                        // 保存结束时间。
                                        mSelectedEndTime = time;
                                        mEndCalendar.setTimeInMillis(mSelectedEndTime);
                                        if (isAllDay){
                                            tvEndValue.setText(Utilty.getDateDisplay(mSelectedEndTime));
                                        } else {
                                            tvEndValue.setText(Utilty.getDateTimeDisplay(mSelectedEndTime));
                                        }
                                        scheduleMask = scheduleMask | ScheduleData.MASK_TIME;
                                        setResult();
                                    } else {
                                        Utilty.showMessage(mContext, getString(R.string.sch_message_end_time_select_error));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, switchButton.isChecked());
            }
        });

        ll_set_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repeat screen returns a full Schedule, handled under REQUEST_CODE_REPEAT in
                // onActivityResult.
                RepeatSelectActivity.launchForResult(ScheduleTimeSetActivity.this,
                        REQUEST_CODE_REPEAT, mSchedule);
            }
        });

        ll_repeat_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSchedule != null){
                    // Passes 0 as the current repeat end when no repeat rule is set;
                    // onActivityResult still refuses an end without a rule.
                    RepeatEndActivity.launchForResult(ScheduleTimeSetActivity.this,
                            REQUEST_CODE_END_REPEAT, mSchedule.getRepeatParam() == null ? 0 : mSchedule.getRepeatParam().getRepeatEndTime());
                }
            }
        });

        ll_set_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSchedule != null){
                    // Passes the stored remind string (or null) and the schedule's all-day flag,
                    // which setResult keeps in step with the switch.
                    RemindSelectActivity.launchForResult(ScheduleTimeSetActivity.this,
                            REQUEST_CODE_REMIND_SET,
                            mSchedule.getRemindObj() != null ? mSchedule.getRemindObj().getRemind() : null,
                            mSchedule.isAllDay(), mSchedule);
                }
            }
        });

    }

    private void initData() {
        if (mSchedule == null) {
            return;
        }
        switchButton.applySkin();
        switchButton.setCheckedNoEvent(mSchedule.isAllDay());
        //获取全天/非全天类型
        isAllDay = mSchedule.isAllDay();
        if (mSchedule.isAllDay()) {
            // 全天类型只显示日期
            tvStartValue.setText(Utilty.getDateDisplay(mStartCalendar.
                    getTimeInMillis()));
            tvEndValue.setText(Utilty.getDateDisplay(mEndCalendar.
                    getTimeInMillis()));
        } else {
            // 非全天类型显示日期和时间
            tvStartValue.setText(Utilty.getDateTimeDisplay(mStartCalendar.
                    getTimeInMillis()));
            tvEndValue.setText(Utilty.getDateTimeDisplay(mEndCalendar.
                    getTimeInMillis()));
        }
        // From here on the selected times mirror the Calendars, which the picker callbacks keep in
        // sync.
        mSelectedStartTime = mStartCalendar.getTimeInMillis();
        mSelectedEndTime = mEndCalendar.getTimeInMillis();
        setRepeatUI();
        setRemindUI();
    }

    private void setRepeatUI() {
        if (mSchedule == null) {
            return;
        }
        // A zero repeat end time leaves the repeat-end text untouched; only a set end date is
        // shown and highlighted.
        if (mSchedule.getRepeatParam() != null) {
            // 当设置了重复结束类型的时候显示重复结束事件
            if (mSchedule.getRepeatParam().getRepeatEndTime() != 0){
                tv_repeat_end_value.setText(Utilty.getDateDisplay(mSchedule.
                        getRepeatParam().getRepeatEndTime()));
                tv_repeat_end_value.setTextColor(SkinCompatResources.
                        getColor(this , R.color.sch_common_text_title));
            }
            // Utilty.getEveryRepeat builds the readable repeat description from the repeat rule.
            tv_repeat_value.setText(Utilty.getEveryRepeat(mSchedule.
                    getRepeatParam()));
            tv_repeat_value.setTextColor(SkinCompatResources.
                    getColor(this , R.color.sch_common_text_title));
        } else {
            // 重复无具体值显示
            tv_repeat_value.setText(getString(R.string.sch_str_repeat_no));
            tv_repeat_value.setTextColor(SkinCompatResources.
                    getColor(this , R.color.sch_common_text_content));
        }
    }

    private void setRemindUI() {
        if (mSchedule == null) {
            return;
        }
        // A missing RemindObj and an empty remind string both show "no" in the content colour.
        if (mSchedule.getRemindObj() == null) {
            // 当提醒时间设置为空的时候
            tv_remind_value.setText(R.string.sch_str_no);
            tv_remind_value.setTextColor(SkinCompatResources.
                    getColor(this , R.color.sch_common_text_content));
        } else {
            if (TextUtils.isEmpty(mSchedule.getRemindObj().getRemind())){
                tv_remind_value.setText(R.string.sch_str_no);
                tv_remind_value.setTextColor(SkinCompatResources.
                        getColor(this , R.color.sch_common_text_content));
            } else {
                // The remind string is parsed as a whole number of seconds ahead and rendered by
                // Utilty.getStringOfAheadSecond.
                tv_remind_value.setText(Utilty.getStringOfAheadSecond(this, Integer.parseInt(mSchedule.getRemindObj().getRemind())));
                tv_remind_value.setTextColor(SkinCompatResources.
                        getColor(this , R.color.sch_common_text_title));
                // For an all-day schedule a zero-second reminder is shown as "no", overriding the
                // text just set.
                if (mSchedule.isAllDay() && Integer.parseInt(mSchedule.getRemindObj().getRemind()) == 0){
                    tv_remind_value.setText(R.string.sch_str_no);
                    tv_remind_value.setTextColor(SkinCompatResources.
                            getColor(this , R.color.sch_common_text_content));
                }
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sch_menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Saving is offered only when this screen is the last step of a memo conversion or a chat
        // conversion; otherwise edits reach the caller through the activity result alone.
        if(isNoteToSchedule || CooperateUtility.isFromEteamsChatConvertSchedule(mEteamsParam)){
            menu.findItem(R.id.sch_menu_schedule_save).setVisible(true);
        }else{
            menu.findItem(R.id.sch_menu_schedule_save).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            onBackPressed();
        }else if (item.getItemId() == R.id.sch_menu_schedule_save) {
            // Memo path: the schedule goes out both as a package-scoped broadcast and as the
            // activity result, then the screen closes.
            if(isNoteToSchedule) {
                Intent intent = new Intent("ACTION_MEMO_DATA_TO_SCHEDULE");
                intent.putExtra("EXTRA_SCHEDULE_OBJECT", mSchedule);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                Intent intent2 = new Intent();
                intent2.putExtra("EXTRA_SCHEDULE_OBJECT", mSchedule);
                this.setResult(RESULT_OK, intent2);
                this.finish();
            } else if (CooperateUtility.isFromEteamsChatConvertSchedule(mEteamsParam)){
                if (mOperateManage != null){
                    mOperateManage.createSchedule(mOperateManageCallback.getCallbackId(), this, mSchedule);
                }
            }
        }
        return true;
    }


    @Override
    public void finish() {
        // Every close, including those from save and from the conversion callbacks, plays the same
        // slide animation.
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, or with no data, are ignored, so a cancelled child screen
        // changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        // 重复周期返回的requestCode是17
        if (resultCode == Activity.RESULT_OK) {
            //防止mSchedule为null导致异常
            if (data == null || mSchedule == null) {
                return;
            }
            switch (requestCode) {
                case REQUEST_CODE_REPEAT:
                    // Replaces the whole working schedule with the repeat screen's copy; start,
                    // end and all-day are still taken from the Calendars and the switch when
                    // setResult runs.
                    Schedule schedule = data.getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
                    if (schedule != null) {
                        mSchedule = schedule;
                        scheduleMask = scheduleMask | ScheduleData.MASK_REPEAT_OBJ;
                        setRepeatUI();
                        setResult();
                    }
                    break;
                case REQUEST_CODE_END_REPEAT:
                    // A returned end of 0 means no repeat end and clears the displayed date.
                    long time = data.getLongExtra("EXTRA_SCHEDULE_REPEAT_END_TIME", 0);
                    // 判断是否设置了重复周期，如果mSchedule.getRepeatParam()为null，证明没有设置重复周期
                    if (mSchedule.getRepeatParam() == null){
                        // An end date needs a repeat rule first; nothing is stored and the mask is
                        // left unchanged.
                        showMessage(R.string.sch_please_set_repeat_first);
                    }else if (time != 0 && time < mSelectedStartTime){
                        //提示：
                        //结束时间不可早于起始时间
                        Toast.makeText(this, getResources().getString(R.string.sch_repeat_end_time_must_after_start_time), Toast.LENGTH_LONG).show();
                    }else {
                        // A non-zero end is checked against the selected start and the rule's own
                        // start; e.g. rule start 3000 ms and chosen end 2000 ms shows an error and
                        // breaks out before storing anything.
                        if (time != 0){
                            //判断选择的重复结束日期是否早于重复开始时间
                            if (mSchedule.getRepeatParam() != null &&
                                    time < mSchedule.getRepeatParam().getRepeatStartTime()){
                                showMessage(R.string.sch_message_end_time_select_error);
                                break;
                            }else {
                                tv_repeat_end_value.setText(Utilty.getDateDisplay(time));
                                tv_repeat_end_value.setTextColor(ContextCompat.
                                        getColor(this , R.color.sch_common_text_title));
                            }
                        } else {
                            tv_repeat_end_value.setText(R.string.sch_str_repeat_no);
                            tv_repeat_end_value.setTextColor(ContextCompat.
                                    getColor(this , R.color.sch_common_text_content));
                        }
                        // Reached for a cleared end or one that passed both checks; the value goes
                        // into the repeat rule before the mask and result are updated.
                        if (mSchedule.getRepeatParam() != null){
                            mSchedule.getRepeatParam().setRepeatEndTime(time);
                        }
                        scheduleMask = scheduleMask | ScheduleData.MASK_REPEAT_OBJ;
                        setResult();
                    }
                    break;
                case REQUEST_CODE_REMIND_SET:
                    //获取到提醒时间，单位为秒
                    String time1 = data.getStringExtra("EXTRA_SCHEDULE_REMIND_TIME");
                    //提醒结果显示字符串
                    String remindData = data.getStringExtra("EXTRA_REMIND_TEXT");
                    // The child screen supplies the ready-made display text, so it is shown as-is
                    // whether or not a time came back.
                    tv_remind_value.setText(remindData);
                    // A null time clears the advance reminder: the ScheduleRemind is dropped and
                    // the RemindObj keeps a null remind, created if absent.
                    if (time1 == null){
                        mSchedule.setScheduleRemind(null);
                        if(mSchedule.getRemindObj() != null){
                            mSchedule.getRemindObj().setRemind(null);
                        }else{
                            RemindObj remindObj = new RemindObj();
                            remindObj.setRemind(null);
                            mSchedule.setRemindObj(remindObj);
                        }
                        tv_remind_value.setTextColor(SkinCompatResources.
                                getColor(this , R.color.sch_common_text_content));
                    } else {
                        tv_remind_value.setTextColor(SkinCompatResources.
                                getColor(this , R.color.sch_common_text_title));
                        // An existing ScheduleRemind keeps its other fields and only gets the new
                        // lead time; a non-numeric value is caught and leaves the remind string
                        // unchanged.
                        if(mSchedule.getScheduleRemind() != null){
                            try {
                                mSchedule.getScheduleRemind().setAheadSecond(Integer.parseInt(time1));
                                if(mSchedule.getRemindObj() != null){
                                    mSchedule.getRemindObj().setRemind(time1);
                                }else{
                                    RemindObj remindObj = new RemindObj();
                                    remindObj.setRemind(time1);
                                    mSchedule.setRemindObj(remindObj);
                                }
                                // 全天日程的提醒时间取开始日期当天的起始时间
                                if (mSchedule.isAllDay() && Integer.parseInt(time1) > 0){
                                    // Utilty.getDayInitial gives the start of the schedule's start
                                    // day, used for all-day reminders with a positive lead time.
                                    mSchedule.getScheduleRemind().setTime(Utilty.getDayInitial(mSchedule.getStartTime()));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Without an existing reminder one is built from the schedule's id and
                            // name plus the message title, and attached even if parsing the lead
                            // time fails.
                            ScheduleRemind scheduleRemind = new ScheduleRemind();
                            scheduleRemind.setTitle(getString(R.string.sch_message_has_remind));
                            scheduleRemind.setId(mSchedule.getId());
                            scheduleRemind.setContent(mSchedule.getName());
                            try {
                                scheduleRemind.setAheadSecond(Integer.parseInt(time1));
                                if(mSchedule.getRemindObj() != null){
                                    mSchedule.getRemindObj().setRemind(time1);
                                }else{
                                    RemindObj remindObj1 = new RemindObj();
                                    remindObj1.setRemind(time1);
                                    mSchedule.setRemindObj(remindObj1);
                                }
                                if (mSchedule.isAllDay() && Integer.parseInt(time1) > 0){
                                    scheduleRemind.setTime(Utilty.getDayInitial(mSchedule.getStartTime()));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            mSchedule.setScheduleRemind(scheduleRemind);
                        }
                    }
                    // The remind mask is set for clearing and for setting alike.
                    scheduleMask = scheduleMask | ScheduleData.MASK_REMIND_OBJ;
                    setResult();
                    break;
            }
        }
    }

    /**
     * Copies the Calendars and the all-day flag into the schedule and sets it as the activity
     * result; called after every accepted edit so the result never lags the screen.
     */
    private void setResult() {
        if (mSchedule == null) {
            return;
        }
        if(mSchedule.getScheduleRemind()!=null){
            // Runs on every call, so any reminder's time ends up as the start calendar's instant,
            // whatever onActivityResult set on it just before.
            mSchedule.getScheduleRemind().setTime(mStartCalendar.getTimeInMillis());
        }
        mSchedule.setStartTime(mStartCalendar.getTimeInMillis());
        mSchedule.setEndTime(mEndCalendar.getTimeInMillis());
        // The schedule's all-day flag only follows the switch here, so code reading
        // mSchedule.isAllDay() sees the switch state only after this call.
        mSchedule.setAllDay(isAllDay);
        Intent intent = new Intent();
        intent.putExtra("EXTRA_SCHEDULE_OBJECT", mSchedule);
        // scheduleMask is only ever OR-ed and never cleared, so the caller sees every kind of
        // change made during this visit.
        intent.putExtra("EXTRA_SCHEDULE_MASK", scheduleMask);
        this.setResult(Activity.RESULT_OK, intent);
    }

    // 注册转换事件的监听回调
    private final IOperateManageCallback mOperateManageCallback = new BaseOperateManageCallback() {
        // Responds only to the create request issued by this screen's save; the created schedule
        // is found through the temporary id saved in SharedPreferences, where 0 means none.
        @Override
        public void onCreateScheduleSuccess(long callbackId) {
            super.onCreateScheduleSuccess(callbackId);
            // The manager is shared, so success events for other callback ids also arrive here and
            // must be skipped.
            if (callbackId != getCallbackId()){
                return;
            }
            long tempScheduleId = SharedPreferencesUtil.getTempScheduleId();
            if (tempScheduleId != 0){
                Schedule schedule = ScheduleClient.getInstance().loadScheduleById(tempScheduleId);
                if (schedule != null){
                    // A text conversion is finished as soon as the schedule exists: the bridge is
                    // told and the screen closes.
                    if (CooperateUtility.isFromEteamsChatForText(mEteamsParam)){
                        // 给对话添加协同消息
                        CooperateBridgeManage.getInstance().onConvertScheduleSuccess(schedule);
                        finish();
                    }
                    // A file conversion needs a further update to add the attachments, so closing
                    // waits for that update's success callback.
                    if (CooperateUtility.isFromEteamsChatForFile(mEteamsParam)){
                        handleAttachmentDataAndUpdate(schedule);
                    }
                }
            }
        };

    };

    @Override
    protected void onDestroy() {
        // Unregistering stops the shared manager from calling back into this destroyed activity.
        super.onDestroy();
        if (mOperateManage != null) {
            mOperateManage.unRegOperateManageListener(mOperateManageCallback);
        }
    }

    // 将对话带入的附件添加到新建的日程并更新
    private void handleAttachmentDataAndUpdate(final Schedule schedule){
        // The chat's file paths travel as a JSON conversation string inside the office-source
        // data; without it there is nothing to attach.
        if (schedule == null || schedule.getOfficeSourceDomain() == null || TextUtils.isEmpty(schedule.getOfficeSourceDomain().getConversation())){
            return;
        }
        try {
            ConversationDomain conversationDomain = GsonUtil.getObject(schedule.getOfficeSourceDomain().getConversation(),ConversationDomain.class);
            if (conversationDomain != null) {
                List<String> fileLocalPathList = conversationDomain.getFileLocalPathList();
                if (fileLocalPathList != null && !fileLocalPathList.isEmpty()){
                    // Empty paths and files that no longer exist are skipped without error.
                    for (String filePath : fileLocalPathList) {
                        if (TextUtils.isEmpty(filePath)){
                            continue;
                        }
                        File file = new File(filePath);
                        if (file.exists()){
                            // Each attachment is tied to the schedule by refId, typed by MIME,
                            // given a fresh id, copied into app storage under that id, and marked
                            // unsynced for later upload.
                            Attachment attachment = Attachment.transformFile(file);
                            attachment.setRefId(schedule.getId());
                            attachment.setType(FileUtils.getMimeType(this, file));
                            attachment.setId(new LongIdGenerator().generate());
                            WLog.d(ScheduleTimeSetActivity.class.getSimpleName(),
                                    "copy attach: " + AppUtils.copyAttachmentFile(this,file,attachment.getId()));
                            attachment.setSynced(false);
                            if(schedule.getAttachments() == null){
                                schedule.setAttachments(new ArrayList<Attachment>());
                            }
                            schedule.getAttachments().add(attachment);
                        }
                    }
                    // The update is sent once the list of paths is non-empty, even if every path
                    // was skipped; any exception above is only printed, and the screen then stays
                    // open.
                    sendBroadCastUpdate(ScheduleData.MASK_FILES,schedule);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新日程并全局广播日程附件修改了
    private void sendBroadCastUpdate(final long mask, final Schedule schedule){
        // The returned handle is kept in wrappers, and nothing is sent when wrappers is null.
        if (wrappers != null && schedule != null){
            wrappers.add(ScheduleClient.getInstance().updateSchedule(mask,
                    schedule, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Other screens in this package learn of the change through this
                            // broadcast, carrying the same files mask passed to the update.
                            Intent intent = new Intent("ACTION_UPDATE_SCHEDULE");
                            intent.putExtra("EXTRA_SCHEDULE_OBJECT", schedule);
                            intent.putExtra("EXTRA_SCHEDULE_MASK", mask);
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                            // For a file conversion this is the last step, so the bridge is told
                            // and the screen closes.
                            if (CooperateUtility.isFromEteamsChatForFile(mEteamsParam)) {
                                // 在此通知Eteams转换事件已完成
                                CooperateBridgeManage.getInstance().onConvertScheduleSuccess(schedule);
                                finish();
                            }
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg) {
                            // On failure only the error message is shown; the screen stays open.
                            showMessage(errorMsg.getErrorMsg());
                        }
                    }));
        }
    }
}
