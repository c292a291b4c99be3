/*
 * Plain, non-abstract base for in-process callbacks on the creation, update and deletion of
 * schedules, notes and note groups. Each method has an empty body, so a subclass overrides only
 * the events it needs and the rest do nothing. Deletions pass their ids as a long array, and a
 * group deletion passes two longs.
 */
package com.zalmevel.teams.schedule.listener;

import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.Schedule;

public class OnMessageReceivedListener {

    /**
     * 日程监听器 回调方法
     */
    public void onNewScheduleCreated(Schedule schedule){
        
    }
    
    public void onScheduleUpdated(Schedule schedule){
        
    }
    
    public void onScheduleDeleted(long[] ids){
        
    }
    
    /**
     * 便签监听器 回调方法
     */
    public void onNewNoteCreated(Note note){
        
    }
    
    public void onNoteUpdated(Note note){
        
    }
    
    public void onNoteDeleted(long[] ids){
        
    }
    
    public void onNewNoteGroupCreated(NoteGroup group){
        
    }
    
    public void onNoteGroupUpdated(NoteGroup group){
        
    }
    
    public void onNoteGroupDeleted(long firstId,long secondId){
        
    }
}
