/*
 * Stand-in for the iFlytek MSC speech SDK (a device library and a cloud service, not to be had
 * here). The recogniser "hears" the phrases a run or test supplies with setHeardText, one per
 * listening session, and reports each as the SDK does on the main thread: begin of speech, volume,
 * end of speech, then one final dictation result {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]}]}.
 * With nothing to hear it reports error 10118 (no speech). The session's audio is written as a
 * silent 16 kHz mono WAV file at "asr_audio_path".
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private static final int ERROR_NO_SPEECH = 10118;
    private static final int SAMPLE_RATE = 16000;
    private static final Deque<String> sHeard = new ArrayDeque<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParameters = new HashMap<>();
    private int mSession;
    private boolean mListening;

    private SpeechRecognizer() {
    }

    /** The phrases the next listening sessions hear, in order (replaces any not yet heard). */
    public static synchronized void setHeardText(String... phrases) {
        sHeard.clear();
        sHeard.addAll(Arrays.asList(phrases));
    }

    private static synchronized String nextHeard() {
        return sHeard.poll();
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        mParameters.put(key, value);
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        final int session = ++mSession;
        final String heard = nextHeard();
        final String audioPath = mParameters.get("asr_audio_path");
        mListening = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session != mSession) {
                    return;
                }
                listener.onBeginOfSpeech();
                listener.onVolumeChanged(heard == null ? 0 : 15, new byte[0]);
                mListening = false;
                writeSilentWav(audioPath, heard == null ? 1 : Math.max(1, heard.length() / 4));
                listener.onEndOfSpeech();
                if (heard == null) {
                    listener.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦"));
                } else {
                    listener.onResult(new RecognizerResult(resultJson(heard)), true);
                }
            }
        });
        return 0;
    }

    /** Ends the recording; what was heard is still reported. */
    public void stopListening() {
        mListening = false;
    }

    public boolean isListening() {
        return mListening;
    }

    public boolean destroy() {
        mSession++;
        mListening = false;
        return true;
    }

    private static String resultJson(String text) {
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", text);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeSilentWav(String path, int seconds) {
        if (path == null || path.isEmpty()) {
            return;
        }
        int dataSize = seconds * SAMPLE_RATE * 2;
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            out.write(new byte[dataSize]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
