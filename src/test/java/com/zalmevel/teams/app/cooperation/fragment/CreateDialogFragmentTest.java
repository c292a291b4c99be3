/*
 * Tests the create dialog that a long press on the floating button opens, and its recognition of a
 * date and time in typed text. Each test types into the input and waits with Results.idleUntil for
 * the date-time label or the colour spans to settle. It then checks what the label, the text and,
 * after OK, the stored schedule hold. needResolveDateTime decides which texts count for
 * recognition at all.
 */
package com.zalmevel.teams.app.cooperation.fragment;

import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivityTest;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateDialogFragmentTest {

    /** Only CJK or digits ask for recognition; a memo reply takes back the painted time. */
    @Test
    public void plainTextAfterATimedOneUnpaintsAndResetsTheTime() {
        // Plain ASCII letters and empty text are rejected; one digit is enough, as in "a1", and a
        // single CJK character is accepted.
        assertFalse(CreateDialogFragment.needResolveDateTime("milk"));
        assertFalse(CreateDialogFragment.needResolveDateTime(""));
        assertTrue(CreateDialogFragment.needResolveDateTime("a1"));
        assertTrue(CreateDialogFragment.needResolveDateTime("会"));

        NCalendarActivity activity = NCalendarActivityTest.open();
        activity.findViewById(R.id.sch_fab).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by the tag it was shown under, after idling the main looper lets the
        // fragment transaction run.
        CreateDialogFragment dialog = (CreateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CREATE_DIALOG");
        final EditText input = (EditText) dialog.getDialog().findViewById(R.id.sch_et_input);
        final TextView dateTime = (TextView) dialog.getDialog().findViewById(R.id.sch_tv_date_time);
        // chosenDay holds the label as first shown, the value expected back once the text no
        // longer names a time.
        String chosenDay = dateTime.getText().toString();
        input.setText("明天下午3点开会");
        Results.idleUntil(() -> dateTime.getText().toString().contains("15:00"));
        input.setText("买牛奶");
        // The new text names no time, so the label returns to its first value and the spans
        // painted for the earlier time are removed, while the text stays as typed.
        Results.idleUntil(() -> dateTime.getText().toString().equals(chosenDay));
        assertEquals(0, input.getText().getSpans(0, input.length(), ForegroundColorSpan.class).length);
        assertEquals("买牛奶", input.getText().toString());
    }

    /** With 自动识别 off: a typed time stays plain text and the schedule keeps the dialog's time. */
    @Test
    public void withAutoRecognitionOffTheTypedTimeStaysText() {
        // Recognition is switched off before the screen opens.
        SharedPreferencesUtil.setDateTimeAutoRecognizeEnabled(RuntimeEnvironment.getApplication(), false);
        NCalendarActivity activity = NCalendarActivityTest.open();
        // opened is read just before the long press, and the new schedule's start is expected half
        // an hour later.
        long opened = System.currentTimeMillis();
        activity.findViewById(R.id.sch_fab).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        CreateDialogFragment dialog = (CreateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CREATE_DIALOG");
        EditText input = (EditText) dialog.getDialog().findViewById(R.id.sch_et_input);
        TextView dateTime = (TextView) dialog.getDialog().findViewById(R.id.sch_tv_date_time);
        String chosenDay = dateTime.getText().toString();
        input.setText("后天上午10点体检");
        // time enough for a parse reply to come back, were one asked for
        final long until = System.currentTimeMillis() + 1000;
        Results.idleUntil(() -> System.currentTimeMillis() > until);
        assertEquals(chosenDay, dateTime.getText().toString());
        assertEquals(0, input.getText().getSpans(0, input.length(), ForegroundColorSpan.class).length);

        dialog.getDialog().findViewById(R.id.sch_tv_ok).performClick();
        Results.idleUntil(() -> NCalendarActivityTest.stored("后天上午10点体检") != null);
        Schedule created = NCalendarActivityTest.stored("后天上午10点体检");
        // 30 * 60 * 1000 is 1,800,000 ms, with a tolerance of one minute: opened at 10:00:00
        // accepts a start between 10:29 and 10:31.
        assertEquals(opened + 30 * 60 * 1000, created.getStartTime(), 60_000);
    }

    /** Typing on while an earlier parse is pending: its late reply neither crashes nor takes back the newer text. */
    @Test
    public void lateReplyToAnEarlierTextKeepsWhatWasTypedSince() {
        NCalendarActivity activity = NCalendarActivityTest.open();
        // typed opens the dialog with the first text; more is then appended while that text's
        // reply may still be pending, and the cursor is moved to the end.
        CreateDialogFragment dialog = NCalendarActivityTest.typed(activity, "明天3点");
        final EditText input = (EditText) dialog.getDialog().findViewById(R.id.sch_et_input);
        input.append("开会");
        input.setSelection(input.length());
        Results.idleUntil(() -> input.getText().getSpans(0, input.length(), ForegroundColorSpan.class).length > 0);
        // time enough for both replies to come back
        final long until = System.currentTimeMillis() + 1000;
        Results.idleUntil(() -> System.currentTimeMillis() > until);
        // The text must stay as everything typed, not revert to the first text that the earlier
        // reply was for.
        assertEquals("明天3点开会", input.getText().toString());
    }
}
