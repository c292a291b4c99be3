/*
 * Empty operate callback whose only state is a callback id taken at construction from a
 * per-instance generator; subclasses override onCreateScheduleSuccess to react.
 */
package com.zalmevel.teams.app.cooperation.manager;

import com.zalmevel.teams.schedule.util.IdGenerator;
import com.zalmevel.teams.schedule.util.LongIdGenerator;

public class BaseOperateManageCallback implements IOperateManageCallback {

    IdGenerator<Long> idGenerator = new LongIdGenerator();

    private long callbackId;

    public BaseOperateManageCallback() {
        this.callbackId = idGenerator.generate();
    }

    @Override
    public long getCallbackId() {
        return callbackId;
    }

    public void onCreateScheduleSuccess(long requestId) {

    }

}
