/*
 * Stand-in for the iFlytek MSC speech SDK (a device library and a cloud service, not to be had
 * here): an error code with its description.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int mErrorCode;

    /** The SDK's public form: an error code alone. */
    public SpeechError(int errorCode) {
        this(errorCode, "error " + errorCode);
    }

    SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
