/*
 * Do-nothing base for schedule callbacks: progress, raw response, success and failure methods all
 * ignore their arguments, so subclasses override only what they need. The callback id is set once
 * from a generator created with each instance, and getCallbackId returns it.
 */
package com.zalmevel.teams.app.cooperation.manager;

import com.zalmevel.teams.app.cooperation.Module.ScheduleParams;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.http.BaseResponse;
import com.zalmevel.teams.schedule.util.IdGenerator;
import com.zalmevel.teams.schedule.util.LongIdGenerator;

public class BaseScheduleCallback implements IScheduleManageCallback {

    IdGenerator<Long> idGenerator = new LongIdGenerator();

    private long callbackId;

    public BaseScheduleCallback() {
        // Assigned only here and no setter exists, so the id stays fixed for the object's
        // lifetime.
        this.callbackId = idGenerator.generate();
    }

    @Override
    public long getCallbackId() {
        return callbackId;
    }

    @Override
    public void onProgress(long requestId, long totals, long totalDownload, int progress) {

    }

    @Override
    public void reciveHttpRespondInfo(long requestId, BaseResponse respond) {
    }

    public void onGetScheduleParamsSuccess(long requestId, ScheduleParams scheduleParams) {

    }

    public void onUploadFileSuccess(long requestId, Attachment attachment) {

    }

    public void onGetMemoSuccess(long requestId) {

    }

    /**
     * Failure carries a message along with the request id; the base discards both.
     */
    public void onGetDataFail(long requestId, String msg) {

    }

}
