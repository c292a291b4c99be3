package com.zalmevel.teams.app.cooperation.utils;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 语音播报: 一个应用共用一个合成器
 */
public class TtsUtils {

    private static TtsUtils sInstance;
    private SpeechSynthesizer mTts;

    private TtsUtils(Context context) {
        mTts = SpeechSynthesizer.createSynthesizer(context.getApplicationContext(), new InitListener() {
            @Override
            public void onInit(int code) {
            }
        });
    }

    public static synchronized TtsUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TtsUtils(context);
        }
        return sInstance;
    }

    public void startSpeaking(String text, SynthesizerListener listener) {
        mTts.startSpeaking(text, listener);
    }
}
