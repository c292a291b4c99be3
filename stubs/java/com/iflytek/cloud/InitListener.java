/*
 * Stand-in for the iFlytek MSC speech SDK (a device library and a cloud service, not to be had
 * here): told when an engine is ready (code 0).
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
