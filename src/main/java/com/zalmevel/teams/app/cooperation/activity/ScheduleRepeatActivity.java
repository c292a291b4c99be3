/*
 * Edits a custom ScheduleRepeatParam taken from the intent, or a fresh one seeded with today's
 * date when none was passed. onCreate binds the views, loads the param, fills both spinners and
 * the labels from it, then attaches the listeners, and that order matters because initialize and
 * every listener read the same repeatParam field. The two time rows write hour and minute into
 * that param and call setResultParam, so the caller gets RESULT_OK with the edited param as soon
 * as a time is picked. If the user leaves before any time is set, no result is set, and Android
 * reports RESULT_CANCELED with no data. The end-date row only changes label text.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.utils.DateSelectUtils;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Editor for a custom ScheduleRepeatParam passed under "EXTRA_SCHEDULE_REPEAT_PARAM".
 */
public class ScheduleRepeatActivity extends SwipeBaseActivity {

    Spinner spDateValue;
    Spinner spDate;
    TextView tv_end_repeat;
    RelativeLayout rlEndRepeat;
    RelativeLayout rlStartTime;
    RelativeLayout rlEndTime;
    TextView tv_repeat_count;
    TextView tv_start_repeat_time;
    TextView tv_end_repeat_time;
    TextView tv_result;

    /**
     * The single param object shared by initialize, every picker callback and setResultParam. It
     * is changed in place, so each callback sees the edits of earlier ones.
     */
    private ScheduleRepeatParam repeatParam;

    /**
     * The param may be null, in which case getIntentDate builds a default. The caller gets the
     * edited param back under the same key, with the requestCode given here.
     */
    public static void launchForResult(Activity activity, int requestCode,
            ScheduleRepeatParam param) {
        final Intent intent = new Intent(activity, ScheduleRepeatActivity.class);
        intent.putExtra("EXTRA_SCHEDULE_REPEAT_PARAM", param);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_schedule_repeat);
        spDateValue = (Spinner) findViewById(R.id.sch_spinner_date_value);
        spDate = (Spinner) findViewById(R.id.sch_spinner_date);
        rlEndRepeat = (RelativeLayout) findViewById(R.id.sch_rl_end_repeat);
        rlStartTime = (RelativeLayout) findViewById(R.id.sch_rl_repeat_start_time);
        rlEndTime = (RelativeLayout) findViewById(R.id.sch_rl_repeat_end_time);
        tv_end_repeat = (TextView) findViewById(R.id.sch_tv_end_repeat);
        tv_repeat_count = (TextView) findViewById(R.id.sch_tv_repeat_count);
        tv_start_repeat_time = (TextView) findViewById(R.id.sch_tv_start_repeat_time);
        tv_end_repeat_time = (TextView) findViewById(R.id.sch_tv_end_repeat_time);
        tv_result = (TextView) findViewById(R.id.sch_tv_result);
        setCustomTitle(getString(R.string.sch_title_custom_repeat));
        // mContext must be set before initialize, which builds the unit spinner's adapter from it,
        // and before any listener opens a picker with it.
        this.mContext = this;
        // Loading the param must come before initialize, which reads it for the result text and
        // the repeat count.
        getIntentDate();
        initialize();
        bindEvents();
    }

    private void getIntentDate() {
        repeatParam = getIntent().getParcelableExtra(
                "EXTRA_SCHEDULE_REPEAT_PARAM");
        // Without a passed param, it starts from today's date with every-time set. Months are
        // stored 1-based, so January is "1".
        if (this.repeatParam == null) {
            repeatParam = new ScheduleRepeatParam();
            final Calendar calandar = Calendar.getInstance();
            repeatParam.setYear(String.valueOf(calandar
                    .get(Calendar.YEAR)));
            repeatParam.setMonth(String.valueOf(calandar
                    .get(Calendar.MONTH) + 1));
            repeatParam.setDay(String.valueOf(calandar.get(Calendar.DAY_OF_MONTH)));
            repeatParam.setEveryTime(true);
        }
    }

    private void initialize() {
        // The unit spinner's entries come from the sch_repeat array resource
        // sch_spinner_date_repeat, using the platform's plain spinner row layouts.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                mContext, R.array.sch_spinner_date_repeat,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spDate.setAdapter(adapter);

        ArrayList<String> date = new ArrayList<String>();
        // The bound 11 is exclusive, so the value spinner offers "1" to "10".
        for (int i = 1; i < 11; i++) {
            date.add(String.valueOf(i));
        }
        // The value spinner is built from plain strings in code rather than from a resource, so
        // its range is set only by the loop above.
        String[] values = (String[]) date.toArray(new String[date.size()]);
        ArrayAdapter<String> valueAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, values);
        valueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spDateValue.setAdapter(valueAdapter);

        // The summary line is derived from the whole param by Utilty.getEveryRepeat. It is set
        // once here and is not refreshed when a time is picked later.
        tv_result.setText(Utilty.getEveryRepeat(repeatParam));
        // The end label always starts from the same fixed text, whatever the passed param holds.
        // Only a date picked through rlEndRepeat replaces it.
        tv_end_repeat.setText("永不");
        // A count of zero or less is shown as one repetition.
        if (repeatParam.getCount() > 0)
            tv_repeat_count.setText("重复" + repeatParam.getCount() + "次后");
        else
            tv_repeat_count.setText("重复1次后");
    }

    private void bindEvents() {
        this.spDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The end-date picker opens on the param's stored year, month and day, so a param seeded
        // in getIntentDate opens on the day this screen was created.
        this.rlEndRepeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String startYearList[] = Utilty.getDateMore(repeatParam.getYear());
                final String startMonthList[] = Utilty.getDateMore(repeatParam
                        .getMonth());
                final String startDayList[] = Utilty.getDateMore(repeatParam.getDay());
                // If year, month or day yields null, the end-date picker opens on today. Month is
                // passed 1-based in both branches, matching the stored param.
                if (startYearList == null || startMonthList == null
                        || startDayList == null) {
                    Calendar calendar = Calendar.getInstance();
                    DateSelectUtils.selectDate(mContext, repeatEndSelectListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DATE));
                    return;
                }
                // Only the first entry of each list is used. Integer.parseInt throws if that entry
                // is not numeric.
                DateSelectUtils.selectDate(mContext, repeatEndSelectListener,
                        Integer.parseInt(startYearList[0]),
                        Integer.parseInt(startMonthList[0]),
                        Integer.parseInt(startDayList[0]));
            }
        });

        this.rlStartTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens at the param's stored hour and minute, and the chosen time is
                // written back into the same param.
                DateSelectUtils.selectTime(mContext, repeatParam.getHour(),
                        repeatParam.getMinute(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                    int minute) {
                                // The end-time row writes these same two fields, so the param
                                // holds whichever time was set last. Both labels can still show
                                // different times.
                                repeatParam.setHour(hourOfDay);
                                repeatParam.setMinute(minute);
                                // The result is replaced after every pick, so the caller always
                                // receives the latest hour and minute even if the screen is closed
                                // with back.
                                setResultParam();
                                tv_start_repeat_time
                                        .setText(Utilty.pad(hourOfDay) + ":"
                                                + Utilty.pad(minute));
                            }
                        });
            }
        });

        this.rlEndTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The end-time picker opens at the param's single stored hour and minute, the same
                // values the start-time picker uses.
                DateSelectUtils.selectTime(mContext, repeatParam.getHour(),
                        repeatParam.getMinute(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                    int minute) {
                                repeatParam.setHour(hourOfDay);
                                repeatParam.setMinute(minute);
                                setResultParam();
                                tv_end_repeat_time.setText(Utilty.pad(hourOfDay)
                                        + ":" + Utilty.pad(minute));
                            }
                        });
            }
        });
    }

    /** The edited param goes back to the screen that started this one for a result. */
    private void setResultParam() {
        // A new intent is built on each call, and setResult replaces any earlier one. The param
        // object itself is the same instance each time.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_SCHEDULE_REPEAT_PARAM", repeatParam);
        setResult(RESULT_OK, intent);
    }

    /**
     * DatePickerDialog reports zero-based months, so a picked December (11) is shown as 12. This
     * only updates the label text.
     */
    private DatePickerDialog.OnDateSetListener repeatEndSelectListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            tv_end_repeat
                    .setText("在" + year + "年" + (monthOfYear + 1) + "月"
                            + dayOfMonth + "日结束");
        }
    };

    /**
     * Any other item id goes straight to the superclass, and the superclass result is returned in
     * both cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back; the call still falls through to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
