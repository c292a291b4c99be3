package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Note;
interface INoteCallback {
    void onSuccess(in Note note);
    void onError(in ErrorMsg error);
}
