package com.zalmevel.teams.schedule;

import com.zalmevel.teams.schedule.IBatchCreateCallback;
import com.zalmevel.teams.schedule.ICallback;
import com.zalmevel.teams.schedule.IConnectionStatusListener;
import com.zalmevel.teams.schedule.IIdCallback;
import com.zalmevel.teams.schedule.ILoginCallback;
import com.zalmevel.teams.schedule.INoteCallback;
import com.zalmevel.teams.schedule.INoteGroupCallback;
import com.zalmevel.teams.schedule.INoteGroupListCallback;
import com.zalmevel.teams.schedule.INoteListCallback;
import com.zalmevel.teams.schedule.IReceiveMessageListener;
import com.zalmevel.teams.schedule.IScheduleCallback;
import com.zalmevel.teams.schedule.IScheduleListCallback;
import com.zalmevel.teams.schedule.ISyncAllNoteCallback;
import com.zalmevel.teams.schedule.ISyncAllScheduleCallback;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.ScheduleFilter;

interface IHandler {
    long GetSeqId();
    void loadLibrary(String path);
    boolean initImClient(String persoName, String cachePath, String deviceId);
    String getCliMsgId();
    String getMaxMsgId();
    String getMinMsgId();
    boolean isConnected();
    void onAppNetworkChange(long lastCnvRespTime, String str1, String str2, String str3, String str4, long lastNoteRespTime);
    boolean setDebug(boolean isDebug);
    boolean setHttpHost(String httpHost);
    boolean setImServerAddr(String serverName, String strAddrList);
    boolean getStatus(String deviceId);
    void login(String userId, String accessToken, String clientId, int appId, String device, ILoginCallback loginCallback);
    boolean logout();
    boolean forceLogin();
    void setConnectionStatusListener(IConnectionStatusListener listener);
    void setReceiveMessageListener(IReceiveMessageListener listener);

    void createSchedule(String scheduleJson, IIdCallback callback);
    void batchCreateSchedule(String batchCreateScheduleJson, IBatchCreateCallback callback);
    void updateSchedule(long lScheduleId, String scheduleJson, ICallback callback);
    void deleteSchedules(in long[] lIds, ICallback callback);
    void getScheduleById(long lScheduleId, IScheduleCallback callback);
    void syncAllSchedule(long updateTime, ISyncAllScheduleCallback callback);
    void syncAllSchedulePage(long lBaseId, long lLastPage, long updateTime, ISyncAllScheduleCallback callback);
    void syncSchedule(in ScheduleFilter filter, IScheduleListCallback callback);

    void createNote(String noteJson, IIdCallback callback);
    void batchCreateNote(String batchCreateNoteJson, IBatchCreateCallback callback);
    void updateNote(long lNoteId, String noteJson, ICallback callback);
    void deleteNotes(in long[] lIds, ICallback callback);
    void getNoteById(long lNoteId, INoteCallback callback);
    void syncNote(in ScheduleFilter filter, INoteListCallback callback);
    void syncAllNote(long updateTime, ISyncAllNoteCallback callback);
    void syncAllNotePage(long lBaseId, long lLastPage, long updateTime, ISyncAllNoteCallback callback);

    void createNoteGroup(in NoteGroup group, IIdCallback callback);
    void updateNoteGroup(String groupJson, ICallback callback);
    void deleteNoteGroup(long groupId, long updateTime, ICallback callback);
    void getNoteGroupById(long groupId, INoteGroupCallback callback);
    void syncNoteGroup(INoteGroupListCallback callback);
}
