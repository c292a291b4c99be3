/*
 * Shows the settings screen: it reads stored preferences into switches and status labels, writes
 * every change back through SharedPreferencesUtil, and opens other setting screens when rows are
 * tapped. onCreate binds the views, then initialize() loads the stored state, registers the update
 * callback with SettingManager and prepares the sound pool, and bindEvents() attaches listeners
 * and pushes the loaded values into the switches, so that order matters. Week-start and lunar
 * changes are also broadcast inside the app package through one reused Intent. onDestroy undoes
 * the registration and releases the sound pool.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.Module.CalendarWeekFrom;
import com.zalmevel.teams.app.cooperation.Module.VersionInfo;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.CircleView;
import com.zalmevel.teams.app.cooperation.custom.NewVersionDialog;
import com.zalmevel.teams.app.cooperation.custom.SkinSwitchCompat;
import com.zalmevel.teams.app.cooperation.custom.WeekStartSelectDialog;
import com.zalmevel.teams.app.cooperation.filechoose.utils.FileUtils;
import com.zalmevel.teams.app.cooperation.manager.BaseSettingManagerCallback;
import com.zalmevel.teams.app.cooperation.manager.ISettingManagerCallBack;
import com.zalmevel.teams.app.cooperation.manager.SettingManager;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;

import java.io.File;
import java.util.Calendar;

public class SettingActivity extends SwipeBaseActivity {
    RelativeLayout rl_theme;
    CircleView circle_view_theme;
    RelativeLayout rl_safe;
    RelativeLayout rl_data_register;
    RelativeLayout rl_check_update;
    RelativeLayout rl_week_start, rl_group_set;
    TextView tv_week_start_value, tv_lunar_value;
    SkinSwitchCompat sb_lunar, sb_finish_voice;
    TextView tv_finish_voice_value,createVoiceRemindTextView;
    SkinSwitchCompat sb_ontime_setting ,createVoiceSwitch;
    TextView tv_ontime_value;
    /**
     * Name of a CalendarWeekFrom constant as stored under EXTRA_WEEK_START; it may also be a
     * string that matches no constant, which both initialize() and the week-start dialog treat as
     * the day-before option.
     */
    private String weekFrom;
    /**
     * Cached copies of the stored switch values; each listener sets its field and saves the
     * preference in the same call, so the two stay in step.
     */
    private boolean isShowLunar;
    private boolean hasFinishVoice;
    private boolean onTimeSetting;
    private boolean createRemimd;
    private SoundPool soundPool;
    /**
     * Sample ID returned by SoundPool.load in initSoundPool, played only when the finish-voice
     * switch is turned on.
     */
    private int soundResource;
    /**
     * One Intent is reused for every broadcast; each sender sets its action again right before
     * sending, so an earlier action is never sent by mistake.
     */
    private Intent mIntent;
    private SettingManager mSettingManager;
    RelativeLayout mRemindTimeRelativelayout;

    SkinSwitchCompat inputSettingSwitch;
    TextView tvInputSetting;


    /**
     * Receives SettingManager results while registered, from initialize() until onDestroy; only
     * the new-version result is overridden, and every other callback keeps
     * BaseSettingManagerCallback's behavior.
     */
    ISettingManagerCallBack settingCallBack = new BaseSettingManagerCallback() {

        @Override
        public void onGetNewVersionSuccess(boolean gotNew, final VersionInfo newVersion) {
            super.onGetNewVersionSuccess(gotNew, newVersion);
            // gotNew false means the check found nothing newer, which is reported through
            // showMessage in the else branch.
            if (gotNew == true) {
                NewVersionDialog.Builder builder = new NewVersionDialog.Builder(
                        SettingActivity.this);
                builder.setTitle(getResources().getString(R.string.sch_title_find_new_version_app));
                String updateLog = newVersion.getUpdateLog();
                // For a forced update no message is set at all; otherwise a null or empty update
                // log becomes an empty message.
                if (!newVersion.isForceUpdate()) {
                    if (TextUtils.isEmpty(updateLog)) {
                        builder.setMessage("");
                    } else {
                        builder.setMessage(newVersion.getUpdateLog());
                    }
                }


                // The positive button is labeled ignore: it only closes the dialog, except for a
                // forced update, where it ends the whole process with System.exit(0).
                builder.setPositiveButton(getString(R.string.sch_str_ignore), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (newVersion.isForceUpdate()) {
                            System.exit(0);
                        }
                    }
                });

                builder.setNegativeButton(getString(R.string.sch_str_update),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Any earlier e_cooperation.apk in the download folder is deleted
                                // first, because the new download is written to that same fixed
                                // path.
                                if (FileUtils.isFileExists(FileUtils.getDownload() + "/e_cooperation.apk")) {
                                    File file = new File(FileUtils.getDownload() + "/e_cooperation.apk");
                                    try {
                                        file.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                String dateDisplay = Utilty.getDateDisplay(Calendar.getInstance().getTimeInMillis());
                                String userDate = SharedPreferencesUtil.getLoginUserId(mContext) + dateDisplay;
                                // Passes the version URL, the fixed target path and a display name
                                // to Utilty.downLoadFile.
                                Utilty.downLoadFile(mContext, newVersion.getUrl(), FileUtils.getDownload() + "/e_cooperation.apk",
                                        "eteams个人版");
                            }
                        });
                builder.create().show();
            } else {
                // 没有新版本
                showMessage("已是最新版本");
            }
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_setting_layout);

        // Every view is looked up before initialize() and bindEvents() run, since both read these
        // fields.
        rl_theme = (RelativeLayout) findViewById(R.id.sch_rl_theme);
        circle_view_theme = (CircleView) findViewById(R.id.sch_circle_view_theme);
        rl_safe = (RelativeLayout) findViewById(R.id.sch_rl_safe);
        rl_data_register = (RelativeLayout) findViewById(R.id.sch_rl_data_register);
        rl_check_update = (RelativeLayout) findViewById(R.id.sch_rl_check_update);
        rl_week_start = (RelativeLayout) findViewById(R.id.sch_rl_week_start);
        tv_week_start_value = (TextView) findViewById(R.id.sch_tv_week_start_value);
        tv_lunar_value = (TextView) findViewById(R.id.sch_tv_lunar_value);
        sb_lunar = (SkinSwitchCompat) findViewById(R.id.sch_sb_lunar);
        rl_group_set = (RelativeLayout) findViewById(R.id.sch_rl_group_set);
        tv_finish_voice_value = (TextView) findViewById(R.id.sch_tv_finish_voice_value);
        sb_finish_voice = (SkinSwitchCompat) findViewById(R.id.sch_sb_finish_voice);
        tv_ontime_value = (TextView)findViewById(R.id.sch_tv_ontime_setting_status);
        sb_ontime_setting = (SkinSwitchCompat)findViewById(R.id.sch_tv_ontime_setting_switch);
        mRemindTimeRelativelayout = (RelativeLayout) findViewById(R.id.sch_remind_time_set_relativelayout);
        createVoiceRemindTextView = (TextView) findViewById(R.id.sch_create_voice_remind_state_textview);
        createVoiceSwitch = (SkinSwitchCompat) findViewById(R.id.sch_create_voice_remind_switch);

        inputSettingSwitch = (SkinSwitchCompat) findViewById(R.id.sch_switch_input_setting);
        tvInputSetting = (TextView) findViewById(R.id.sch_tv_input_setting);

        // initialize() must come before bindEvents(): the listeners and the setCheckedNoEvent
        // calls read the fields and the soundPool that it sets up.
        setCustomTitle(R.string.sch_left_menu_setting);
        initialize();
        bindEvents();
    }

    private void initialize() {
        // mContext is set here, before the preference reads below and before any listener that
        // passes it along.
        mContext = this;
        mSettingManager = SettingManager.getInstance(this);
        // Paired with the unregister call in onDestroy, so the manager stops calling back into
        // this screen once it is gone.
        mSettingManager.regSettingManageCallback(settingCallBack);
        mIntent = new Intent();
        weekFrom = SharedPreferencesUtil.getString(mContext, "EXTRA_WEEK_START");
        sb_finish_voice.applySkin();
        createVoiceSwitch.applySkin();
        inputSettingSwitch.applySkin();
        sb_lunar.applySkin();
        // CalendarWeekFrom.valueOf throws for a null or unknown name, so the stored string is
        // first compared with every constant's name; a stored value that matches none leaves
        // contains false and shows the day-before label.
        boolean contains = false;
        for (CalendarWeekFrom cf : CalendarWeekFrom.values()) {
            if (cf.name().equals(weekFrom)) {
                contains = true;
                break;
            }
        }
        if (contains) {
            tv_week_start_value.setText(CalendarWeekFrom.valueOf(weekFrom).getDescribe());
        }else {
            tv_week_start_value.setText(getResources().getString(R.string.sch_str_the_day_before));
        }
        // The lunar display, create-voice reminder and on-time setting default to true when
        // nothing is stored; the finish-voice read uses the helper's two-argument form.
        isShowLunar = SharedPreferencesUtil.getBoolean(mContext, "EXTRA_CALENDAR_LUNAR_SHOW", true);
        hasFinishVoice = SharedPreferencesUtil.getBoolean(mContext, "EXTRA_FINISH_NOTE_VOICE");
        createRemimd = SharedPreferencesUtil.getBoolean(mContext,"EXTRA_CREATE_VOICE_REMIND",true);
        onTimeSetting = SharedPreferencesUtil.getBoolean(mContext, "EXTRA_NOT_ALLDAY_ONTIME_SETTING", true);

        // Each label mirrors its boolean with the same open/close or show/hide strings that the
        // listeners in bindEvents() use.
        if (isShowLunar) {
            tv_lunar_value.setText(getString(R.string.sch_str_show));
        } else {
            tv_lunar_value.setText(getString(R.string.sch_str_hide));
        }
        if (hasFinishVoice) {
            tv_finish_voice_value.setText(getString(R.string.sch_str_open));
        } else {
            tv_finish_voice_value.setText(getString(R.string.sch_str_close));
        }
        if (onTimeSetting){
            tv_ontime_value.setText(getString(R.string.sch_str_open));
        }else {
            tv_ontime_value.setText(getString(R.string.sch_str_close));
        }
        if (createRemimd){
            createVoiceRemindTextView.setText(getString(R.string.sch_str_open));
        }else {
            createVoiceRemindTextView.setText(getString(R.string.sch_str_close));
        }
        // The pool is created here, before bindEvents() attaches the finish-voice listener that
        // plays from it.
        initSoundPool();
    }

    private void bindEvents() {
        rl_theme.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ThemeSettingActivity.launchForResult(SettingActivity.this);
            }
        });

        rl_safe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SafeSettingActivity.launch(SettingActivity.this);
            }
        });

        rl_data_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataSubscriptionActivity.launch(SettingActivity.this);
            }
        });

        rl_check_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result arrives later through settingCallBack.onGetNewVersionSuccess.
                mSettingManager.checkNewVersion();
            }
        });

        rl_week_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index of the preselected dialog item; 2 (the day before) is kept when weekFrom
                // matches no constant, matching the label initialize() falls back to. These
                // indexes must follow CalendarWeekFrom's declaration order, because onCheckChange
                // maps them back through values()[checked].
                int checked = 2;
                if (CalendarWeekFrom.sunday.name().equals(weekFrom)) {
                    checked = 0;
                } else if (CalendarWeekFrom.monday.name().equals(weekFrom)) {
                    checked = 1;
                } else if (CalendarWeekFrom.theDayBefore.name().equals(weekFrom)) {
                    checked = 2;
                } else if (CalendarWeekFrom.theSameDay.name().equals(weekFrom)) {
                    checked = 3;
                }

                WeekStartSelectDialog.Builder builder = new WeekStartSelectDialog.Builder(
                        SettingActivity.this);
                builder
                        .setChooseItems(checked, new WeekStartSelectDialog.ItemChangeDialogImpl() {

                            @Override
                            public void onCheckChange(int checked) {
                                // The field, the stored preference and the label all come from the
                                // same constant; for example, checked 1 stores and shows
                                // values()[1], the second declared constant.
                                weekFrom = CalendarWeekFrom.values()[checked].name();

                                SharedPreferencesUtil.saveData(SettingActivity.this,
                                        "EXTRA_WEEK_START",
                                        CalendarWeekFrom.values()[checked].name());

                                tv_week_start_value.setText(CalendarWeekFrom.valueOf(weekFrom)
                                        .getDescribe());

                                mIntent.setAction("ACTION_CALENDAR_WEEK_START");
                                // setPackage limits delivery to receivers inside this app's own
                                // package.
                                mIntent.setPackage(getPackageName());
                                sendBroadcast(mIntent);
                            }
                        }).create().show();
            }
        });

        sb_lunar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isShowLunar = isChecked;
                // The preference is saved before ACTION_CALENDAR_LUNAR is sent, so a receiver that
                // reads it sees the new value.
                SharedPreferencesUtil.saveData(mContext,
                        "EXTRA_CALENDAR_LUNAR_SHOW", isChecked);
                if (isShowLunar) {
                    tv_lunar_value.setText(getString(R.string.sch_str_show));
                } else {
                    tv_lunar_value.setText(getString(R.string.sch_str_hide));
                }
                mIntent.setAction("ACTION_CALENDAR_LUNAR");
                mIntent.setPackage(getPackageName());
                sendBroadcast(mIntent);
            }
        });

        rl_group_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NoteGroupSettingActivity.launch(SettingActivity.this);
            }
        });

        mRemindTimeRelativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemindTimeSetActivity.launch(SettingActivity.this);
            }
        });

        sb_finish_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasFinishVoice = isChecked;
                SharedPreferencesUtil.saveData(mContext,
                        "EXTRA_FINISH_NOTE_VOICE", isChecked);
                if (hasFinishVoice) {
                    tv_finish_voice_value.setText(getString(R.string.sch_str_open));
                    // Plays the loaded sample once, at full volume on both channels and normal
                    // rate, as a preview; nothing plays when the switch is turned off.
                    soundPool.play(soundResource, 1f, 1f, 0, 0, 1f);//播放语音提示音
                } else {
                    tv_finish_voice_value.setText(getString(R.string.sch_str_close));
                }
            }
        });

        sb_ontime_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onTimeSetting = isChecked;
                SharedPreferencesUtil.saveData(mContext,
                        "EXTRA_NOT_ALLDAY_ONTIME_SETTING", isChecked);
                if (onTimeSetting){
                    tv_ontime_value.setText(getString(R.string.sch_str_open));
                }else{
                    tv_ontime_value.setText(getString(R.string.sch_str_close));
                }
            }
        });

        // Initial states are applied only after each listener has been attached, using the values
        // loaded in initialize().
        sb_ontime_setting.setCheckedNoEvent(onTimeSetting);
        sb_finish_voice.setCheckedNoEvent(hasFinishVoice);
        sb_lunar.setCheckedNoEvent(isShowLunar);

        createVoiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                createRemimd = isChecked;
                SharedPreferencesUtil.saveData(mContext,"EXTRA_CREATE_VOICE_REMIND",isChecked);
                if (createRemimd){
                    createVoiceRemindTextView.setText(getString(R.string.sch_str_open));
                }else {
                    createVoiceRemindTextView.setText(getString(R.string.sch_str_close));
                }
            }
        });
        createVoiceSwitch.setCheckedNoEvent(createRemimd);


        inputSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This switch has no cached field; its value lives only behind
                // SharedPreferencesUtil's date-time auto-recognize getter and setter.
                SharedPreferencesUtil.setDateTimeAutoRecognizeEnabled(SettingActivity.this, isChecked);
                if (isChecked) {
                    tvInputSetting.setText(SettingActivity.this.getString(R.string.sch_str_open));
                } else {
                    tvInputSetting.setText(SettingActivity.this.getString(R.string.sch_str_close));
                }
            }
        });
        inputSettingSwitch.setCheckedNoEvent(SharedPreferencesUtil.isDateTimeAutoRecognizeEnabled(this));
        // The label is set from the switch's own state, so it matches the switch whether or not
        // the listener ran.
        tvInputSetting.setText(getString(inputSettingSwitch.isChecked() ? R.string.sch_str_open : R.string.sch_str_close));
    }

    /**
     * load hands back soundResource at once while SoundPool decodes the sample in the background,
     * so a play issued before decoding finishes may be silent.
     */
    private void initSoundPool() {
        /**
         * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
         * 第二个参数：int streamType：AudioManager中描述的音频流类型
         *第三个参数：int srcQuality：采样率转换器的质量。 目前没有效果。 使用0作为默认值。
         **/
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        //第一个参数是Android上下文环境，第二个参数是音频资源的ID，第三个参数为优先级
        soundResource = soundPool.load(mContext, R.raw.sch_task_finish_recover_sound, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts like back, and the event still goes on to the superclass
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, settingCallBack can no longer open dialogs on this activity; after
        // release, soundResource can no longer be played.
        mSettingManager.unRegSettingManagerCallback(settingCallBack);
        soundPool.release();
    }

    /**
     * 复写销毁动画
     *
     */
    @Override
    public void finish() {
        super.finish();
        // Must come after super.finish() so that closing uses the slide-out-right animation
        // instead of the default one.
        overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }
}
