/*
 * Records microphone audio to targetDir/targetName. The type, directory and name are set first,
 * then record and stopRecordSave are paired. One MediaRecorder at a time lives in mMediaRecorder,
 * and it is null whenever nothing is recording.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.app.Activity;
import android.media.MediaRecorder;
import android.widget.Toast;

import java.io.File;

/**
 * 用 MediaRecorder 录音到 目录/文件名
 */
public class MediaUtils {
    /**
     * 录成 AAC 的 m4a
     */
    public static final int RECORDER_TYPE_AAC = 0;

    private Activity mActivity;
    private MediaRecorder mMediaRecorder;
    /**
     * Any value other than RECORDER_TYPE_AAC selects AMR-NB in 3gp.
     */
    private int recorderType = RECORDER_TYPE_AAC;
    private String targetDir;
    private String targetName;

    public MediaUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * RECORDER_TYPE_AAC 录 m4a, 其它值录 AMR 的 3gp
     */
    public void setRecorderType(int recorderType) {
        this.recorderType = recorderType;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetFilePath() {
        // Both targetDir and targetName must be set before record, or the path contains "null".
        return targetDir + File.separator + targetName;
    }

    /**
     * 开始录音; 正在录的先停下保存. 启动失败时提示并放弃
     */
    public void record() {
        if (mMediaRecorder != null) {
            // A recording still running is stopped and kept before the new one starts.
            stopRecordSave();
        }
        // Runs outside the try, so a null targetDir throws NullPointerException to the caller.
        new File(targetDir).mkdirs();
        mMediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order, source, format, encoder, output file, prepare,
            // start, and throws IllegalStateException if it is broken.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (recorderType == RECORDER_TYPE_AAC) {
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            mMediaRecorder.setOutputFile(getTargetFilePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaRecorder.release();
            // Nulling the field makes a later stopRecordSave do nothing.
            mMediaRecorder = null;
            Toast.makeText(mActivity, "录音启动失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 停止并保存; 还没录到声音就停时 MediaRecorder 会抛异常, 这时删掉空文件
     */
    public void stopRecordSave() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            new File(getTargetFilePath()).delete();
        } finally {
            // Release runs whether stop succeeded or not, freeing the microphone.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
}
