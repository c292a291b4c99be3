/*
 * Drives the file chooser that selectFile starts for a result. It seeds external storage with a
 * folder holding one file, plus one file at the root. It then builds the chooser from the exact
 * intent the caller started and walks folders by tapping list rows and pressing back. A tapped
 * file ends the screen with that path as its result.
 */
package com.zalmevel.teams.app.cooperation.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalmevel.teams.app.cooperation.utils.Utilty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileChooseActivityTest {

    /** selectFile's chooser: folders first, into a folder and back up, a tapped file comes back as the result. */
    @Test
    public void tappedFileIsReturnedToTheCaller() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "docs");
        // mkdirs and createNewFile return false when the entry already exists, so these asserts
        // also check that storage starts without these entries.
        assertTrue(docs.mkdirs());
        File report = new File(docs, "report.txt");
        assertTrue(report.createNewFile());
        // a.txt sorts before docs by name, so finding docs/ at row 0 shows that folders are listed
        // ahead of files.
        assertTrue(new File(root, "a.txt").createNewFile());

        Activity caller = Robolectric.setupActivity(Activity.class);
        Utilty.selectFile(caller, 20, false);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(20, started.requestCode);
        // The chooser is built from the intent selectFile started, so any extras it carries reach
        // the screen.
        FileChooseActivity chooser = Robolectric.buildActivity(FileChooseActivity.class, started.intent).setup().get();
        // The list is reached as the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals("docs/", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        // Entering a folder shows its absolute path as the title; back from the subfolder returns
        // to its parent and leaves the screen open.
        assertEquals(docs.getAbsolutePath(), chooser.getTitle().toString());
        chooser.onBackPressed();
        assertEquals(root.getAbsolutePath(), chooser.getTitle().toString());
        assertFalse(chooser.isFinishing());

        // Back at the root, row 0 is docs/ again; inside docs the only row, report.txt, is also
        // row 0, so the second tap picks the file.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(Collections.singletonList(report.getAbsolutePath()),
                shadowOf(chooser).getResultIntent().getStringArrayListExtra("EXTRA_SELECTED_PATH"));
    }
}
