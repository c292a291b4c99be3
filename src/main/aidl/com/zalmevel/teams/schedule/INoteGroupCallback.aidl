package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.NoteGroup;
interface INoteGroupCallback {
    void onSuccess(in NoteGroup group);
    void onError(in ErrorMsg error);
}
