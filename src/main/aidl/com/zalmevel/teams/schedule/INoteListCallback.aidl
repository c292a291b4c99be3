package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Note;
interface INoteListCallback {
    void onSuccess(in List<Note> notes);
    void onError(in ErrorMsg error);
}
