package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.Schedule;

interface IReceiveMessageListener {
    void onNewScheduleCreated(in Schedule schedule);
    void onScheduleUpdated(in Schedule schedule);
    void onScheduleDeleted(in long[] ids);
    void onNewNoteCreated(in Note note);
    void onNoteUpdated(in Note note);
    void onNoteDeleted(in long[] ids);
    void onNewNoteGroupCreated(in NoteGroup group);
    void onNoteGroupUpdated(in NoteGroup group);
    void onNoteGroupDeleted(long groupId, long flag);
}
