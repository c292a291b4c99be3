/*
 * Shows a dialog where the user types either a schedule or a note, then broadcasts the entered
 * values within the app's own package. For schedules, an edit that adds or removes a digit or a
 * CJK ideograph sends the whole text to ScheduleManager. The registered callback fills in the
 * start time, end time and repeat values, colours the recognised ranges in the input and redraws
 * the date-time label. Tapping the label opens ScheduleTimeSetActivity with the current values.
 * Its result replaces those values and turns off further recognition. The callback is registered
 * in onViewCreated and removed in onDestroyView.
 */
package com.zalmevel.teams.app.cooperation.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.Module.ScheduleParams;
import com.zalmevel.teams.app.cooperation.Module.VoiceRequstAnswer;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.activity.ScheduleTimeSetActivity;
import com.zalmevel.teams.app.cooperation.manager.BaseScheduleCallback;
import com.zalmevel.teams.app.cooperation.manager.IScheduleManageCallback;
import com.zalmevel.teams.app.cooperation.manager.ScheduleManager;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.RemindObj;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

import java.util.Calendar;

import skin.support.content.res.SkinCompatResources;

public class CreateDialogFragment extends DialogFragment implements TextWatcher, View.OnClickListener {
    /**
     * Argument key holding TYPE_CREATE_SCHEDULE or TYPE_CREATE_NOTE.
     */
    public static final String KEY_CREATE_TYPE = "KEY_CREATE_TYPE";
    /**
     * Argument key for the selected day, in epoch milliseconds.
     */
    public static final String KEY_SELECT_DATE_TIME = "KEY_SELECT_DATE_TIME";
    public static final int REQUEST_CODE_DATETIME_SETTING = 0;
    public static final int TYPE_CREATE_SCHEDULE = 1;
    public static final int TYPE_CREATE_NOTE = 2;
    private EditText etInput;
    private ScheduleManager mScheduleManager;
    /**
     * Pixels subtracted from the dialog height. It only takes effect if set before onCreateDialog
     * runs.
     */
    private int topOffset = 0;
    /**
     * Defaults to 1, which is TYPE_CREATE_SCHEDULE, when no arguments are given.
     */
    private int createType = 1;
    /**
     * Epoch milliseconds, where 0 means unset. When both start and end are 0, renderDateTime puts
     * requestDateTime back into startTime.
     */
    private long startTime;
    private long endTime;
    /**
     * Fallback start time: 30 minutes after the later of the selected day and now.
     */
    private long requestDateTime;
    private TextView tvDateTime;
    private ScheduleRepeatParam repeatParam;
    private ScheduleRemind scheduleRemind;
    private RemindObj remindObj;
    private boolean isAllDay = false;
    /**
     * Read from preferences in onViewCreated.
     */
    private boolean isInputDateTimeAutoRecognize = true;
    /**
     * Set once the user picks a time by hand; nothing in this class sets it back to false.
     */
    private boolean isSelectDateTimeManual = false;
    /**
     * Carries the result from beforeTextChanged and onTextChanged to afterTextChanged for a single
     * edit.
     */
    private boolean needResolveDateTime = false;

    private IScheduleManageCallback scheduleManageCallback = new BaseScheduleCallback () {
        @Override
        public void onGetScheduleParamsSuccess(long callbackId, ScheduleParams result) {
            // Replies are matched against getCallbackId, which is the id sent in afterTextChanged;
            // a reply with any other id is dropped.
            if (callbackId != getCallbackId()) {
                return;
            }
            // A reply whose text no longer matches the input belongs to an earlier request.
            if (!TextUtils.equals(result.getText(), etInput.getText().toString())) {
                return;
            }
            // Only a reply that yields a repeat param changes anything; a null result keeps the
            // earlier values and text.
            ScheduleRepeatParam param = Utilty.getRepeatParam(result);
            if (param != null) {
                repeatParam = param;
                // An empty start or end string becomes 0. If both are 0, renderDateTime falls back
                // to requestDateTime.
                if (!TextUtils.isEmpty(result.getParams().getStartTime())) {
                    startTime = Utilty.getTimeFromTimeStr(result.getParams().getStartTime());
                } else {
                    startTime = 0;
                }
                if (!TextUtils.isEmpty(result.getParams().getEndTime())) {
                    endTime = Utilty.getTimeFromTimeStr(result.getParams().getEndTime());
                } else {
                    endTime = 0;
                }
                // The highlight request holds the parsed text and its offset list, coloured with
                // the skin's primary colour. An empty offset string means no highlights.
                VoiceRequstAnswer spanContent = new VoiceRequstAnswer();
                spanContent.setOffsetColor(SkinCompatResources.getColor(CreateDialogFragment.this.getContext(), R.color.sch_colorPrimary));
                spanContent.setRequest(result.getText());
                if (result.getParams() != null && !TextUtils.isEmpty(result.getParams().getOffset())) {
                    spanContent.setOffset(result.getParams().getOffset());
                } else {
                    spanContent.setOffset("");
                }
                // renderContent writes the text back with the watcher detached, so this reply does
                // not start another parse.
                renderContent(spanContent);
                renderDateTime();
            }
        }

        @Override
        public void onGetMemoSuccess(long callbackId) {
            // A memo reply clears both times so the label falls back to requestDateTime, and it
            // redraws the input without highlights.
            if (callbackId != getCallbackId()) {
                return;
            }
            startTime = endTime = 0;
            VoiceRequstAnswer spanContent = new VoiceRequstAnswer();
            spanContent.setRequest(etInput.getText().toString());
            renderContent(spanContent);
            renderDateTime();
        }
    };

    public static CreateDialogFragment newCreateScheduleFragment(int year, int month, int day) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CREATE_TYPE, TYPE_CREATE_SCHEDULE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // The month argument is 1-based (3 for March) and is converted to Calendar's 0-based index
        // (2). Hour and minute keep the current time of day.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        bundle.putLong(KEY_SELECT_DATE_TIME, calendar.getTimeInMillis());

        CreateDialogFragment fragment = new CreateDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CreateDialogFragment newCreateNoteFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CREATE_TYPE, TYPE_CREATE_NOTE);

        CreateDialogFragment fragment = new CreateDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            createType = bundle.getInt(KEY_CREATE_TYPE);
            // A selected day earlier than now is replaced by now. Either way 1,800,000 ms (30
            // minutes) is then added.
            requestDateTime = Math.max(bundle.getLong(KEY_SELECT_DATE_TIME), System.currentTimeMillis());
            requestDateTime += 30 * 60 * 1000;
        } else {
            requestDateTime = System.currentTimeMillis() + 30 * 60 * 1000;
        }
        // Gives the label a start time to show before any text is parsed.
        startTime = requestDateTime;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AppCompatDialog(getContext(), R.style.sch_TransparentBottomSheetStyle);
        Window window = dialog.getWindow();
        if (window != null) {
            // Keeps the keyboard visible and resizes the window around it. requestFeature has to
            // run before the dialog's content is set.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The height is the screen minus the status bar minus topOffset, e.g. 1920 - 63 - 0 =
            // 1857 px. A result of exactly 0 falls back to MATCH_PARENT.
            int screenHeight = getScreenHeight(getActivity()) - getStatusBarHeight(getContext()) - topOffset;
            screenHeight = screenHeight != 0 ? screenHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        }
        return dialog;
    }

    private static int getScreenHeight(Activity activity) {
        // Needs the fragment to be attached, since getActivity supplies the activity.
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name; if it is not found, 0 is
        // used.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sch_fragment_create_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etInput = (EditText) view.findViewById(R.id.sch_et_input);
        etInput.setHint(createType == TYPE_CREATE_SCHEDULE ? R.string.sch_hint_create_schedule : R.string.sch_hint_create_note);
        etInput.addTextChangedListener(this);
        TextView tvOK = (TextView) view.findViewById(R.id.sch_tv_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.sch_tv_cancel);
        tvDateTime = (TextView) view.findViewById(R.id.sch_tv_date_time);
        tvDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current values to the time-setting screen; its answer comes back in
                // onActivityResult.
                Schedule params = new Schedule();
                params.setContent(etInput.getText().toString());
                params.setStartTime(startTime);
                params.setEndTime(endTime);
                params.setAllDay(isAllDay);
                params.setRepeatParam(repeatParam);
                params.setScheduleRemind(scheduleRemind);
                params.setRemindObj(remindObj);
                ScheduleTimeSetActivity.launch(CreateDialogFragment.this, REQUEST_CODE_DATETIME_SETTING, params);
            }
        });
        // Read again each time the view is created, so a changed preference applies the next time
        // the dialog opens.
        isInputDateTimeAutoRecognize = SharedPreferencesUtil.isDateTimeAutoRecognizeEnabled(getContext());
        tvOK.setTextColor(SkinCompatResources.getColor(getContext(), R.color.sch_colorPrimary));
        tvOK.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // The label is only made visible and filled for schedules.
        if (createType == TYPE_CREATE_SCHEDULE) {
            tvDateTime.setVisibility(View.VISIBLE);
            renderDateTime();
        }
        mScheduleManager = ScheduleManager.getInstance(getContext());
        // The matching unregister call is in onDestroyView.
        mScheduleManager.regScheduleManageCallback(scheduleManageCallback);
    }

    private void renderDateTime() {
        // Both times at 0 means nothing was recognised, so the start falls back to
        // requestDateTime.
        if (startTime == 0 && endTime == 0) {
            startTime = requestDateTime;
        }
        String timeStr = Utilty.getFormatTimeStrForCal(getContext(), startTime, endTime, System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(startTime);
        // Compares year and day-of-year with today. A start on any other day, such as tomorrow,
        // gets its date placed before the time string.
        if (currentYear != calendar.get(Calendar.YEAR) || currentDay != calendar.get(Calendar.DAY_OF_YEAR)) {
            timeStr = Utilty.getDateDisplay(startTime) + " " + timeStr;
        }
        tvDateTime.setText(timeStr);
    }

    /**
     * Must be called before the dialog is created to change its height.
     */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (createType == TYPE_CREATE_SCHEDULE) {
            // Checks the text about to be replaced (start to start + count); onTextChanged then ORs
            // in the inserted text. Neither asks when recognition is off or the time was chosen
            // by hand.
            needResolveDateTime = isInputDateTimeAutoRecognize && !isSelectDateTimeManual && needResolveDateTime(s.subSequence(start, start + count));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (createType == TYPE_CREATE_SCHEDULE) {
            needResolveDateTime |= isInputDateTimeAutoRecognize && !isSelectDateTimeManual && needResolveDateTime(s.subSequence(start, start + count));
        }
    }

    /**
     * Returns true if any character is in U+4E00 to U+9FBF or is a digit. For example, "lunch at
     * 3" returns true because of the '3', while "hello" returns false. Null or empty input returns
     * false.
     */
    public static boolean needResolveDateTime(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        char[] chars = s.toString().toCharArray();
        for (char c : chars) {
            if ((c >= '\u4e00' && c <= '\u9fbf') || Character.isDigit(c)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (needResolveDateTime) {
            // Sends the whole current text, not just the changed part, tagged with the callback's
            // id.
            mScheduleManager.getScheduleTimeAndRepeat(scheduleManageCallback.getCallbackId(), s.toString());
        }
        // Cleared after every edit so that the next edit starts fresh.
        needResolveDateTime = false;
    }

    private void renderContent(VoiceRequstAnswer voiceRequstAnswer) {
        SpannableStringBuilder builder = new SpannableStringBuilder(TextUtils.isEmpty(voiceRequstAnswer.getRequest())?"":voiceRequstAnswer.getRequest());
        if (!TextUtils.isEmpty(voiceRequstAnswer.getOffset())) {
            // Offsets use the form "a-b,c-d". For example, "0-2,5-7" colours characters 0 to 1 and
            // 5 to 6, since each end is exclusive. Any entry that does not split into exactly two
            // parts on "-" is skipped. The numbers must parse as integers and fall within the
            // text, or parseInt or setSpan throws.
            String[] offsetArr = voiceRequstAnswer.getOffset().split(",");
            String[] doubleOffset;
            for (String str : offsetArr) {
                doubleOffset = str.split("-");
                if (doubleOffset.length == 2) {
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(voiceRequstAnswer.getOffsetColor());
                    builder.setSpan(foregroundSpan, Integer.parseInt(doubleOffset[0]), Integer.parseInt(doubleOffset[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        refreshContent(builder);
    }

    private void refreshContent(CharSequence text) {
        // Detaches this watcher while replacing the text, so the rewrite does not trigger another
        // parse. It then puts the cursor back, clamped to the new length; a cursor at 10 in a
        // 6-character text ends up at 6.
        etInput.removeTextChangedListener(this);
        int index = etInput.getSelectionStart();
        etInput.setText(text);
        etInput.setSelection(Math.min(index, etInput.length()));
        etInput.addTextChangedListener(this);
    }

    private void createSchedule(String content) {
        Intent intent = new Intent("ACTION_VOICE_CREATE_FINISH");
        intent.putExtra("EXTRA_INPUT_CONTENT", content);
        intent.putExtra("EXTRA_INPUT_START_TIME", startTime);
        intent.putExtra("EXTRA_INPUT_END_TIME", endTime);
        intent.putExtra("EXTRA_IS_CALENDAR", true);
        intent.putExtra("EXTRA_IS_ALL_DAY", isAllDay);
        intent.putExtra("EXTRA_SCHEDULE_REPEAT_PARAM", repeatParam);
        intent.putExtra("EXTRA_SCHEDULE_REMIND", scheduleRemind);
        intent.putExtra("EXTRA_SCHEDULE_REMIND_OBJ", remindObj);
        // The broadcast is limited to this app's package. The dialog closes even when no context
        // is available and nothing is sent.
        if (getContext() != null) {
            intent.setPackage(getContext().getPackageName());
            getContext().sendBroadcast(intent);
        }
        dismiss();
    }

    private void createNote(String content) {
        Intent intent = new Intent("ACTION_VOICE_CREATE_FINISH");
        // A note carries only the text and EXTRA_IS_CALENDAR set to false.
        intent.putExtra("EXTRA_INPUT_CONTENT", content);
        intent.putExtra("EXTRA_IS_CALENDAR", false);
        if (getContext() != null) {
            intent.setPackage(getContext().getPackageName());
            getContext().sendBroadcast(intent);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sch_tv_ok) {
            String content = etInput.getText().toString();
            // Tapping OK with empty input just closes the dialog, without broadcasting anything.
            if (TextUtils.isEmpty(content)) {
                dismiss();
            } else {
                if (createType == TYPE_CREATE_SCHEDULE) {
                    createSchedule(content);
                } else if (createType == TYPE_CREATE_NOTE) {
                    createNote(content);
                }
            }
        } else if (v.getId() == R.id.sch_tv_cancel) {
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries EXTRA_SCHEDULE_OBJECT is applied; requestCode is not checked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Schedule params = data.getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
            if (params != null) {
                // Marks the time as chosen by hand, so typed text is no longer recognised.
                isSelectDateTimeManual = true;
                startTime = params.getStartTime();
                endTime = params.getEndTime();
                isAllDay = params.isAllDay();
                repeatParam = params.getRepeatParam();
                remindObj = params.getRemindObj();
                scheduleRemind = params.getScheduleRemind();
                renderDateTime();
                // Replaces the input with the returned content while the watcher is detached, then
                // shows the keyboard again.
                refreshContent(params.getContent());
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.showSoftInput(etInput, 0);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops replies from reaching a callback whose views are gone.
        mScheduleManager.unRegScheduleManageCallback(scheduleManageCallback);
    }
}
