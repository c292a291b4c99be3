/*
 * Records audio clips and adds a player for each saved recording. onCreate requests the
 * record-audio permission asynchronously and wires the record button, plus a title tap that stops
 * recording. It then creates the MediaUtils recorder aimed at the app's record directory. The
 * record button starts recording only after the permission callback has granted access. The title
 * listener stops and saves, then appends a CustomRecordPlayView for the file, so each finished
 * recording adds one more player below the earlier ones.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.CustomRecordPlayView;
import com.zalmevel.teams.app.cooperation.utils.FileUtils;
import com.zalmevel.teams.app.cooperation.utils.MediaUtils;
import com.zalmevel.teams.app.cooperation.utils.Utilty;

import java.io.File;

import rx.functions.Action1;

/**
 * @description 联络单
 */
public class ContactActivity extends SwipeBaseActivity {

    Button mRecordButton1;
    Button mPlayButton;
    LinearLayout mLinerlayout;

    /**
     * Set by the permission callback; it stays false until that callback runs, so taps made before
     * it arrives show the permission toast.
     */
    private boolean isHasPermission;

    private MediaUtils mediaUtils;
    private File mTestFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_contact_layout);
        mRecordButton1 = (Button) findViewById(R.id.sch_record);
        mPlayButton = (Button) findViewById(R.id.sch_play);
        mLinerlayout = (LinearLayout) findViewById(R.id.sch_playview_linearlayout);

        setCustomTitle(R.string.sch_left_menu_contact);
        mRxPermissions
                .request(Manifest.permission.RECORD_AUDIO)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        isHasPermission = granted;
                    }
                });

        mRecordButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHasPermission) {
                    // The file is named "A", then the formatted current time, then ".m4a".
                    mediaUtils.setTargetName("A" + Utilty.getDateTimeDisplayForRecord(System.currentTimeMillis()) + ".m4a");
                    showRecordView();
                    ContactActivity.this.startAnimation();
                    mediaUtils.record();
                } else {
                    Toast.makeText(ContactActivity.this,
                            "请打开权限", Toast.LENGTH_LONG).show();
                }
            }
        });
        setTitleListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title doubles as the stop control: a tap does nothing unless the title
                // currently reads the recording string.
                if (!getCustomTitle().equals(
                        mContext.getResources().getString(R.string.sch_recording))) {
                    return;
                }

                ContactActivity.this.stopAnimation();
                hideRecordView();
                // Recording is stopped before its path is read for the toasts and the new player.
                mediaUtils.stopRecordSave();
                String fileName = mediaUtils.getTargetFilePath();
                Toast.makeText(
                        ContactActivity.this,
                        getResources().getString(
                                R.string.sch_record_over), Toast.LENGTH_SHORT).show();

                Toast.makeText(
                        ContactActivity.this,
                        getResources().getString(
                                R.string.sch_record_file_save_to)
                                + fileName, Toast.LENGTH_LONG).show();
                mTestFile = new File(mediaUtils.getTargetFilePath());
                Uri uri = Uri.fromFile(mTestFile);
                CustomRecordPlayView playView = new CustomRecordPlayView(
                        ContactActivity.this);
                playView.setFile(uri);
                mLinerlayout.addView(playView);
            }
        });

        // Created after the listeners are set, which works because they only run on later taps;
        // recorder type 0 and the record path from FileUtils are fixed here.
        mediaUtils = new MediaUtils(this);
        mediaUtils.setRecorderType(0);
        mediaUtils.setTargetDir(FileUtils.getRecordPath(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed, then still reaches the superclass handler.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before onCreate reached the line that creates
        // mediaUtils.
        if (mediaUtils != null) {
            mediaUtils.stopRecordSave();
        }
    }

}
