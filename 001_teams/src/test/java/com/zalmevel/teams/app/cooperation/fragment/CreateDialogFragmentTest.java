package com.zalmevel.teams.app.cooperation.fragment;

import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivityTest;
import com.zalmevel.teams.schedule.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateDialogFragmentTest {

    /** Only CJK or digits ask for recognition; a memo reply takes back the painted time. */
    @Test
    public void plainTextAfterATimedOneUnpaintsAndResetsTheTime() {
        assertFalse(CreateDialogFragment.needResolveDateTime("milk"));
        assertFalse(CreateDialogFragment.needResolveDateTime(""));
        assertTrue(CreateDialogFragment.needResolveDateTime("a1"));
        assertTrue(CreateDialogFragment.needResolveDateTime("会"));

        NCalendarActivity activity = NCalendarActivityTest.open();
        activity.findViewById(R.id.sch_fab).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        CreateDialogFragment dialog = (CreateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CREATE_DIALOG");
        final EditText input = (EditText) dialog.getDialog().findViewById(R.id.sch_et_input);
        final TextView dateTime = (TextView) dialog.getDialog().findViewById(R.id.sch_tv_date_time);
        String chosenDay = dateTime.getText().toString();
        input.setText("明天下午3点开会");
        Results.idleUntil(() -> dateTime.getText().toString().contains("15:00"));
        input.setText("买牛奶");
        Results.idleUntil(() -> dateTime.getText().toString().equals(chosenDay));
        assertEquals(0, input.getText().getSpans(0, input.length(), ForegroundColorSpan.class).length);
        assertEquals("买牛奶", input.getText().toString());
    }
}
