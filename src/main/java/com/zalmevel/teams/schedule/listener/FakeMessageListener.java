/*
 * Binder stub that implements the receive-message callbacks for schedules, notes and note groups
 * with empty bodies. Registering it gives the remote side a valid listener, and every event it
 * receives is ignored, including the id arrays of deletions and both ids of a group deletion.
 */
package com.zalmevel.teams.schedule.listener;

import com.zalmevel.teams.schedule.IReceiveMessageListener;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.Schedule;

public class FakeMessageListener extends IReceiveMessageListener.Stub {

    @Override
    public void onNewScheduleCreated(Schedule schedule) {

    }

    @Override
    public void onScheduleUpdated(Schedule schedule) {

    }

    @Override
    public void onScheduleDeleted(long[] ids) {

    }

    @Override
    public void onNewNoteCreated(Note note) {

    }

    @Override
    public void onNoteUpdated(Note note) {

    }

    @Override
    public void onNoteDeleted(long[] ids) {

    }

    @Override
    public void onNewNoteGroupCreated(NoteGroup group) {

    }

    @Override
    public void onNoteGroupUpdated(NoteGroup group) {

    }

    @Override
    public void onNoteGroupDeleted(long firstId, long secondId) {

    }
}
