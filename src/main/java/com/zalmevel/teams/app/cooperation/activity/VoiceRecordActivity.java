/*
 * Records microphone audio into AMR files while showing a snapshot of the caller's view, then
 * returns the list of recorded file paths to the caller. A caller starts it through launch, which
 * PNG-encodes the view into the intent; onCreate decodes it and asks for audio and storage
 * permissions, and only on grant builds the wave drawable and starts recording. Each pause stops
 * the current MediaRecorder and appends its file to the path list, and each resume starts a new
 * recorder on a fresh timestamped file. A Handler loop refreshes the elapsed-time title every
 * second and the wave amplitude every 30 ms while a recorder exists.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.drawable.VolumeWaveDrawable;
import com.zalmevel.teams.app.cooperation.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import rx.functions.Action1;

public class VoiceRecordActivity extends BaseActivity {
    public static final String EXTRA_DETAIL_VIEW = "EXTRA_DETAIL_VIEW";
    public static final String EXTRA_RECORD_PATHS = "EXTRA_RECORD_PATH";
    public static final int MSG_UPDATE_ANIM = 0x222;
    public static final int MSG_UPDATE_TIME = 0x111;
    public static final String TAG = "VoiceRecordActivity";
    Button btnCancel;
    Button btnPause;
    Button btnOk;
    ImageView detailView;
    ImageView ivBack;
    TextView tvTitle;
    View animView;
    private Context mContext;
    private RxPermissions mRxPermissions;
    private Resources mResources;
    private MediaRecorder mMediaRecorder;
    VolumeWaveDrawable mAnimDrawable;
    private boolean isRecording;
    private long startTimeMillis;

    /**
     * Both message types re-post themselves only while mMediaRecorder is non-null, so
     * stopRecording ending in a null recorder stops each loop after its next tick; pauseRecord
     * also clears the queue directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_UPDATE_TIME) {
                tvTitle.setText(getTimeInterval(System.currentTimeMillis() - startTimeMillis));
                if (mMediaRecorder != null) {
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                }
            } else if (msg.what == MSG_UPDATE_ANIM) {
                if (mMediaRecorder != null) {
                    // getMaxAmplitude gives the peak since its previous call, so each 30 ms tick
                    // sees only the latest window; a peak of 1500 becomes an amplitude of 0.5.
                    double amplitude = mMediaRecorder.getMaxAmplitude() / 3000d;
                    Log.d(TAG, "handleMessage: " + amplitude);
                    mAnimDrawable.setAmplitude(amplitude);
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_ANIM, 30);
                }
            }
        }
    };

    /**
     * Overwritten by every startRecording call, so it always names the segment currently being
     * recorded.
     */
    private String mVoicePath = generateVoicePath();

    /**
     * Holds one path per stopped segment in recording order; this whole list becomes the result
     * extra.
     */
    private ArrayList<String> mVoicePathList = new ArrayList<>();


    /**
     * The drawing cache must be enabled and built before getDrawingCache returns the view's
     * pixels; PNG is lossless, so the quality argument of 36 has no effect.
     */
    public static void launch(Activity activity, int requestCode, View detailView) {
        detailView.setDrawingCacheEnabled(true);
        detailView.buildDrawingCache(true);
        Bitmap bitmap = detailView.getDrawingCache();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 36, baos);
        byte[] byteArray = baos.toByteArray();

        Intent intent = new Intent(activity, VoiceRecordActivity.class);
        intent.putExtra(VoiceRecordActivity.EXTRA_DETAIL_VIEW, byteArray);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_voice_record);
        animView = findViewById(R.id.sch_anim_view);
        ivBack = (ImageView) findViewById(R.id.sch_iv_back);
        tvTitle = (TextView) findViewById(R.id.sch_tv_title);
        detailView = (ImageView) findViewById(R.id.sch_detail_view);
        btnCancel = (Button) findViewById(R.id.sch_btn_cancel);
        btnPause = (Button) findViewById(R.id.sch_btn_pause);
        btnOk = (Button) findViewById(R.id.sch_btn_ok);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseRecord();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishInput();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without a result list; onDestroy still stops any running recorder, and
                // segment files already written stay on disk.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mContext = this;
        mResources = mContext.getResources();
        mRxPermissions = new RxPermissions(this);
        // The snapshot is shown before the permission request, so it appears even if permission is
        // denied.
        initDetailView();
        checkPermission();
    }

    private void initDetailView() {
        byte[] bytes = getIntent().getByteArrayExtra(EXTRA_DETAIL_VIEW);
        if (bytes != null) {
            detailView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
    }

    private void checkPermission() {
        // The subscriber receives one combined result, which is true only when all three
        // permissions are granted.
        mRxPermissions
                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            init();
                        } else {
                            showPermissionDeniedMessage();
                        }
                    }
                });
    }

    private void showPermissionDeniedMessage() {
        // The action button re-runs the permission request, letting the user retry after denying.
        Snackbar.make(animView, "应用权限被拒绝", Snackbar.LENGTH_SHORT).setAction("ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        }).show();
    }

    private void init() {
        initAnim();
        startRecording();
    }

    private void initAnim() {
        mAnimDrawable = new VolumeWaveDrawable.Builder()
                .colors(new int[]{0xff985fee, 0xffab4ff9, 0xff916afb, 0xff6694fc, 0xff3ac4fd})
                .minAmplitude(0.1)
                .Build(mContext);
        mAnimDrawable.setBackgroundColor(mResources.getColor(R.color.sch_colorPrimary));
        animView.setBackground(mAnimDrawable);
    }

    private void startRecording() {
        try {
            // MediaRecorder requires this order: source, format, encoder and output file before
            // prepare, and prepare before start.
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mVoicePath = generateVoicePath();
            mMediaRecorder.setOutputFile(mVoicePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            btnPause.setEnabled(true);
            isRecording = true;
            // The timer restarts for each segment, so after a resume the title counts from 00:00
            // again.
            startTimeMillis = System.currentTimeMillis();
            // Both update loops start only after start succeeds; on failure the catch block leaves
            // the recorder null, so no loop runs.
            mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            mHandler.sendEmptyMessage(MSG_UPDATE_ANIM);

        } catch (Exception e) {
            // A failed start releases the partial recorder and leaves isRecording unchanged, so
            // the current file is never added to the list.
            e.printStackTrace();
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }

    private String generateVoicePath() {
        return FileUtils.getVoicePath() + File.separator + System.currentTimeMillis() + ".amr";
    }

    private void stopRecording() {
        try {
            // stop can throw, for example when called very soon after start with no data recorded;
            // catching it here lets release still run.
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
        }
        // Safe to call when nothing is recording, since every step checks for null; onDestroy
        // relies on this after a pause or finish.
        isRecording = false;
        mMediaRecorder = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish applies the slide animation on every exit path, including back, cancel
        // and OK.
        overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    void finishInput() {
        // Segments ended by a pause are already in the list, so only a recording still in progress
        // is stopped and added here. With nothing recorded, the result is RESULT_OK with an empty
        // list.
        if (isRecording) {
            stopRecording();
            mVoicePathList.add(mVoicePath);
        }
        setResultContent();
        finish();
    }

    void pauseRecord() {
        if (isRecording) {
            stopRecording();
            // Stopping the drawable freezes the wave, and removing all messages makes the time and
            // amplitude updates end at once.
            mAnimDrawable.stop();
            mVoicePathList.add(mVoicePath);
            btnPause.setText("继续");
            mHandler.removeCallbacksAndMessages(null);
        } else {
            // startRecording creates a new file and re-posts both handler messages, so the
            // animation and timer resume together.
            startRecording();
            mAnimDrawable.start();
            btnPause.setText("暂停");
        }
    }

    private void setResultContent() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RECORD_PATHS, mVoicePathList);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the recorder in case the activity is destroyed mid-recording, then drops queued
        // messages so none reach the views after destruction.
        stopRecording();
        mHandler.removeCallbacksAndMessages(null);
    }

    // Formats a duration as mm:ss
    private String getTimeInterval(long millis) {
        StringBuilder stringBuilder = new StringBuilder();
        // For example, 754000 ms gives 754 s, which is 12 minutes and 34 seconds, formatted as
        // "12:34"; 65000 ms gives "01:05". Minutes are not capped, so 100 minutes prints as
        // "100:00".
        long second = millis / 1000;
        long minute = second / 60;
        long second2 = second % 60;
        if (minute < 10) {
            stringBuilder.append("0");
            stringBuilder.append(minute);
            stringBuilder.append(":");
        } else {
            stringBuilder.append(minute);
            stringBuilder.append(":");
        }
        if (second2 < 10) {
            stringBuilder.append("0");
            stringBuilder.append(second2);
        } else {
            stringBuilder.append(second2);
        }

        return stringBuilder.toString();
    }
}
