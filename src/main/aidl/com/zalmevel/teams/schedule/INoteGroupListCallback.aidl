package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.NoteGroup;
interface INoteGroupListCallback {
    void onSuccess(in List<NoteGroup> groups);
    void onError(in ErrorMsg error);
}
