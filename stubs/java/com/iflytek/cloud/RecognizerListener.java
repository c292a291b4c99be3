/*
 * Stand-in for the iFlytek MSC speech SDK (a device library and a cloud service, not to be had
 * here): the events of one listening session.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {

    /** volume is 0..30. */
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
