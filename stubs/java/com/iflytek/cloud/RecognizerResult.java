/*
 * Stand-in for the iFlytek MSC speech SDK (a device library and a cloud service, not to be had
 * here): one dictation result as JSON text.
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String mResult;

    RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
