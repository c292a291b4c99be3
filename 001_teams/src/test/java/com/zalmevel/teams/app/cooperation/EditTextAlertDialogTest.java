package com.zalmevel.teams.app.cooperation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.EditText;

import com.zalmevel.teams.app.cooperation.Listener.OnRenameGroupListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditTextAlertDialogTest {

    @Test
    public void okReportsTheTrimmedNameAndPickedColourAndUndimsTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditTextAlertDialog dialog = new EditTextAlertDialog(activity, R.style.sch_edit_dialog);
        final List<String> renamed = new ArrayList<>();
        dialog.setOnRenameListener(new OnRenameGroupListener() {
            @Override
            public void onRenameGroupListener(String groupName, int group) {
                renamed.add(groupName + "/" + Integer.toHexString(group));
            }
        });
        int first = ContextCompat.getColor(activity, R.color.sch_group_color_1);
        int third = ContextCompat.getColor(activity, R.color.sch_group_color_3);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);

        dialog.show();
        dialog.setDefaultText(" ", third);
        dialog.findViewById(R.id.sch_edit_dialog_ok).performClick(); // empty name: refused, stays open
        assertEquals(0, renamed.size());

        dialog.setDefaultText(" 工作 ", third);
        dialog.findViewById(R.id.sch_edit_dialog_ok).performClick();
        dialog.show();
        dialog.setDefaultText("学习", -1); // no colour yet: the first of the palette
        ((EditText) dialog.findViewById(R.id.sch_edit_dialog_input)).append("2");
        dialog.findViewById(R.id.sch_edit_dialog_ok).performClick();
        assertEquals("[工作/" + Integer.toHexString(third) + ", 学习2/" + Integer.toHexString(first) + "]", renamed.toString());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }
}
