/*
 * Holds one iFlytek SpeechSynthesizer for the whole app behind a lazily created singleton, set up
 * for the cloud engine and a fixed voice. startSpeaking passes text and a listener to it, and also
 * reports a failed start through the listener.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.zalmevel.teams.schedule.util.WLog;

/**
 * 讯飞语音合成, 全应用一个合成器
 */
public class TtsUtils {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile TtsUtils sInstance;

    private SpeechSynthesizer mTts;

    private TtsUtils(Context context) {
        mTts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                // A non-zero code means the engine failed to start; it is only logged.
                if (code != 0) {
                    WLog.e("TtsUtils", "init failed: " + code);
                }
            }
        });
        // Set once here, before any call to speak.
        mTts.setParameter("engine_type", "cloud");
        mTts.setParameter("voice_name", "xiaoyan");
    }

    public static TtsUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TtsUtils.class) {
                if (sInstance == null) {
                    // The application context keeps the singleton from holding an Activity.
                    sInstance = new TtsUtils(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * 朗读文字; 前一段未读完的被打断. 不能开始时也回调 onCompleted (带错误), 调用方的流程才能继续
     */
    public void startSpeaking(String text, SynthesizerListener listener) {
        int code = mTts.startSpeaking(text, listener);
        // A non-zero return means speaking never started, so no callback would otherwise arrive.
        if (code != 0 && listener != null) {
            listener.onCompleted(new SpeechError(code));
        }
    }
}
