/*
 * Mirrors incoming schedule, note and note-group events into the local repositories and then
 * notifies registered listeners. Each of the nine callbacks follows the same two-step order. First
 * it writes the change through ScheduleClient's scheduleRepository or noteRepository on the
 * calling thread. Then it queues a loop through MainHandler that passes the same object or ids to
 * every OnMessageReceivedListener. Because the write comes first, a listener that reads the
 * repository when it is notified already sees the change.
 */
package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.callback.MainHandler;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.listener.OnMessageReceivedListener;

import java.util.List;

/**
 * 消息接收，用于创建日程接收通知
 */
public class ReceiveMessageListener extends IReceiveMessageListener.Stub {
    /**
     * The constructor stores the caller's list itself, not a copy. Listeners that the caller adds
     * or removes later are therefore seen by notifications that have not yet run.
     */
    private List<OnMessageReceivedListener> onMessageReceivedListenerList;

    /**
     * Package-private, so only code in this package can build the listener and hand it the shared
     * listener list.
     */
    ReceiveMessageListener(List<OnMessageReceivedListener> onMessageReceivedListenerList) {
        this.onMessageReceivedListenerList = onMessageReceivedListenerList;
    }

    /**
     * Every notification goes through this helper, so listener calls never run inline inside the
     * incoming callback.
     */
    private void post(Runnable runnable) {
        MainHandler.post(runnable);
    }

    @Override
    public void onNewScheduleCreated(final Schedule schedule) {
        // Persists the new schedule before any listener hears about it. The 0L argument is passed
        // exactly as given.
        ScheduleClient.getInstance().scheduleRepository.insertSchedule(0L, schedule);
        post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageReceivedListener list : onMessageReceivedListenerList) {
                    list.onNewScheduleCreated(schedule);
                }
            }
        });
    }

    @Override
    public void onScheduleUpdated(final Schedule schedule) {
        // The repository's update takes an array, so the single schedule is wrapped as a
        // one-element array.
        ScheduleClient.getInstance().scheduleRepository.updateSchedule(new Schedule[]{schedule});
        post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageReceivedListener list : onMessageReceivedListenerList) {
                    list.onScheduleUpdated(schedule);
                }
            }
        });
    }

    @Override
    public void onScheduleDeleted(final long[] sids) {
        // Deletes every id in sids locally before listeners receive the same array. An empty array
        // still produces one notification round with no ids.
        ScheduleClient.getInstance().scheduleRepository.deleteSchedule(true, sids);
        post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageReceivedListener list : onMessageReceivedListenerList) {
                    list.onScheduleDeleted(sids);
                }
            }
        });
    }

    @Override
    public void onNewNoteCreated(final Note note) {
        ScheduleClient.getInstance().noteRepository.insertNote(0L, note);
        post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageReceivedListener list : onMessageReceivedListenerList) {
                    list.onNewNoteCreated(note);
                }
            }
        });
    }

    @Override
    public void onNoteUpdated(final Note note) {
        // The note is saved first. After that, its group reference is replaced with the copy
        // loaded from the repository by id, so listeners receive the stored group rather than the
        // one that came with the message.
        ScheduleClient.getInstance().noteRepository.updateNote(new Note[]{note});
        NoteGroup group = note.getGroup();
        // A note without a group skips the reload and is passed on with a null group.
        if (group != null) {
            note.setGroup(ScheduleClient.getInstance().noteRepository.loadNoteGroupById(group.getId()));
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageReceivedListener list : onMessageReceivedListenerList) {
                    list.onNoteUpdated(note);
                }
            }
        });
    }

    @Override
    public void onNoteDeleted(final long[] nids) {
        ScheduleClient.getInstance().noteRepository.deleteNote(true, nids);
        post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageReceivedListener list : onMessageReceivedListenerList) {
                    list.onNoteDeleted(nids);
                }
            }
        });
    }

    @Override
    public void onNewNoteGroupCreated(final NoteGroup noteGroup) {
        ScheduleClient.getInstance().noteRepository.insertNoteGroup(0L, noteGroup);
        post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageReceivedListener list : onMessageReceivedListenerList) {
                    list.onNewNoteGroupCreated(noteGroup);
                }
            }
        });
    }

    @Override
    public void onNoteGroupUpdated(final NoteGroup noteGroup) {
        // Unlike the other updates, the group is passed singly with a leading 0L argument,
        // matching the insert call's shape.
        ScheduleClient.getInstance().noteRepository.updateNoteGroup(0L, noteGroup);
        post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageReceivedListener list : onMessageReceivedListenerList) {
                    list.onNoteGroupUpdated(noteGroup);
                }
            }
        });
    }

    @Override
    public void onNoteGroupDeleted(final long gid, final long flag) {
        // The argument order differs from this method's parameters: the repository receives 0L,
        // then flag, then gid, while listeners receive gid, then flag.
        ScheduleClient.getInstance().noteRepository.deleteNoteGroup(0L, flag, gid);
        post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageReceivedListener list : onMessageReceivedListenerList) {
                    list.onNoteGroupDeleted(gid, flag);
                }
            }
        });
    }
}
