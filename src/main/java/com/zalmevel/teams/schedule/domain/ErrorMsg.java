/*
 * Carries an error code and message across processes as a Parcelable, and provides shared
 * instances for common failures. The Parcel constructor, readFromParcel and writeToParcel all use
 * the order int code, then string message, and they must stay in step. toString renders text such
 * as "error_msg --> code: -1008, msg: 参数错误".
 */
package com.zalmevel.teams.schedule.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorMsg implements Parcelable {

    /**
     * The no-arg constructor leaves these defaults: code 0 and empty text.
     */
    private int errorCode = 0;
    private String errorMsg = "";

    /**
     * All eight constants share code -1008 and differ only in message, so they can only be told
     * apart by message or by instance. Each one is a single shared mutable object, so a setter
     * call on one is seen by every user of it.
     */
    public static final ErrorMsg INIT_IM_ERROR = new ErrorMsg(-1008, "im 初始化失败");//初始化 im
    public static final ErrorMsg GET_IM_TOKEN_ERROR = new ErrorMsg(-1008, "获取 im token 失败");//初始化 im 获取失败的情况
    public static final ErrorMsg PARAM_ERROR_MSG = new ErrorMsg(-1008, "参数错误");//参数异常
    public static final ErrorMsg IPC_DISCONNECT = new ErrorMsg(-1008, "IPC 断开");//子进程通道断开
    public static final ErrorMsg MSG_SEND_FAIL = new ErrorMsg(-1008, "消息发送失败");
    public static final ErrorMsg FILE_UPLOAD_ERROR = new ErrorMsg(-1008, "文件上传异常");
    public static final ErrorMsg FILE_UPLOAD_RETURN_ERROR = new ErrorMsg(-1008, "文件上传结果异常");
    public static final ErrorMsg LOG_OUT_ERROR = new ErrorMsg(-1008, " 退出登录异常");//退出登录异常


    public ErrorMsg() {
    }

    public ErrorMsg(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    protected ErrorMsg(Parcel in) {
        errorCode = in.readInt();
        errorMsg = in.readString();
    }

    /**
     * Overwrites an existing instance's fields in the same order the Parcel constructor reads
     * them.
     */
    public void readFromParcel(Parcel in) {
        errorCode = in.readInt();
        errorMsg = in.readString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public static final Creator<ErrorMsg> CREATOR = new Creator<ErrorMsg>() {
        @Override
        public ErrorMsg createFromParcel(Parcel in) {
            return new ErrorMsg(in);
        }

        @Override
        public ErrorMsg[] newArray(int size) {
            return new ErrorMsg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
    }

    @Override
    public String toString() {
        return String.format("error_msg --> code: %s, msg: %s", errorCode, errorMsg);
    }
}
