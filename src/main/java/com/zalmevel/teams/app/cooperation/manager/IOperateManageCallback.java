/*
 * Operate-result callback that exposes its id and is told when schedule creation succeeds.
 */
package com.zalmevel.teams.app.cooperation.manager;

/**
 * 数据交互结果回调接口。
 *
 */
public interface IOperateManageCallback {
    public long getCallbackId();

    public void onCreateScheduleSuccess(long requestId);

}
