/*
 * Schedule result callbacks, each carrying the request id it answers. They cover download
 * progress, raw HTTP responses, loaded schedule params, uploaded attachments, memo success, and
 * failures with a message. getCallbackId identifies the listener.
 */
package com.zalmevel.teams.app.cooperation.manager;

import com.zalmevel.teams.app.cooperation.Module.ScheduleParams;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.http.BaseResponse;

/**
 * 数据交互结果回调接口。
 *
 */
public interface IScheduleManageCallback {
    public long getCallbackId();

    public void onProgress(long requestId, long totalSize, long downloadLength, int progress);

    public void reciveHttpRespondInfo(long requestId, BaseResponse respond);

    public void onGetScheduleParamsSuccess(long requestId, ScheduleParams scheduleParams);

    public void onUploadFileSuccess(long requestId, Attachment attachment);

    public void onGetMemoSuccess(long requestId);

    public void onGetDataFail(long requestId, String msg);

}
