package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.ipc.result.SyncAllNoteResult;
interface ISyncAllNoteCallback {
    void onSuccess(in SyncAllNoteResult result);
    void onError(in ErrorMsg error);
}
