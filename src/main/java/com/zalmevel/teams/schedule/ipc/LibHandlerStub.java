/*
 * Serves most IHandler binder calls by forwarding them to the client returned by
 * NativeClient.getInstance(). Calls that return a value hand back the client's result directly.
 * Where the interface supplies a remote callback, it is wrapped in a local Callback,
 * ResultCallback or LoginCallback. Each wrapper method relays one outcome to the remote method of
 * the same meaning and catches RemoteException, printing it, so a callback the remote side can no
 * longer receive is dropped without the exception reaching the client. The only state is that
 * client and the service Context kept for initImClient.
 */
package com.zalmevel.teams.schedule.ipc;

import android.content.Context;
import android.os.RemoteException;

import com.zalmevel.teams.schedule.IBatchCreateCallback;
import com.zalmevel.teams.schedule.ICallback;
import com.zalmevel.teams.schedule.IConnectionStatusListener;
import com.zalmevel.teams.schedule.IHandler;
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
import com.zalmevel.teams.schedule.callback.Callback;
import com.zalmevel.teams.schedule.callback.LoginCallback;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.core.NativeClient;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.ForceLoginInfo;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.OrdinaryUser;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleFilter;
import com.zalmevel.teams.schedule.ipc.result.SyncAllNoteResult;
import com.zalmevel.teams.schedule.ipc.result.SyncAllScheduleResult;
import com.zalmevel.teams.schedule.json.BatchRetData;

import java.util.List;

public class LibHandlerStub extends IHandler.Stub {

    private NativeClient mClient;
    private Context mContext;

    /**
     * Package-private, so the stub can only be built inside this package; CoreService passes
     * itself. The client is fetched once here and used by every later call on this stub.
     */
    LibHandlerStub(Context context) {
        this.mContext = context;
        mClient = NativeClient.getInstance();
    }

    @Override
    public long GetSeqId() {
        return mClient.GetSeqId();
    }

    @Override
    public void loadLibrary(String path) {
        mClient.loadLibrary(path);
    }

    /**
     * Puts the stored service Context in front of the caller's three strings, since a Context
     * cannot be passed across the binder.
     */
    @Override
    public boolean initImClient(String persoName, String cachePath, String deviceId) {
        return mClient.initImClient(mContext, persoName, cachePath, deviceId);
    }

    /**
     * The message-id getters return the client's strings unchanged.
     */
    @Override
    public String getCliMsgId() {
        return mClient.GetCliMsgId();
    }

    @Override
    public String getMaxMsgId() {
        return mClient.GetMaxMsgId();
    }

    @Override
    public String getMinMsgId() {
        return mClient.GetMinMsgId();
    }

    @Override
    public boolean isConnected() {
        return mClient.IsConnected();
    }

    @Override
    public void onAppNetworkChange(long lastCnvRespTime, String str1, String str2, String str3, String str4, long lastNoteRespTime) {
        mClient.OnAppNetworkChange(lastCnvRespTime, str1, str2, str3, str4, lastNoteRespTime);
    }

    /**
     * The configuration calls in this group return the client's boolean unchanged.
     */
    @Override
    public boolean setDebug(boolean isDebug) {
        return mClient.setDebug(isDebug);
    }

    @Override
    public boolean setHttpHost(String httpHost) {
        return mClient.SetHttpHost(httpHost);
    }

    @Override
    public boolean setImServerAddr(String serverName, String strAddrList) {
        return mClient.SetImServerAddr(serverName, strAddrList);
    }

    @Override
    public boolean getStatus(String deviceId) {
        return mClient.GetStatus(deviceId);
    }

    /**
     * The client reports the result through the LoginCallback: onSuccess, onUserInfo, onFail with
     * its ForceLoginInfo, or onError. Each of these is relayed one-for-one to the remote
     * ILoginCallback.
     */
    @Override
    public void login(String userId, String accessToken, String clientId, int appId, String device, final ILoginCallback loginCallback) {
        mClient.LoginIm(userId, accessToken, clientId, appId, device, new LoginCallback() {
            @Override
            public void onSuccess() {
                try {
                    // If the remote process is gone, the RemoteException is caught and printed
                    // here. This login outcome then goes nowhere else.
                    loginCallback.onSuccess();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUserInfo(OrdinaryUser user) {
                try {
                    loginCallback.onUserInfo(user);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ErrorMsg errorMsg, ForceLoginInfo forceLoginInfo) {
                try {
                    loginCallback.onFail(errorMsg, forceLoginInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    loginCallback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * logout and forceLogin return the client's result directly, with no callback involved.
     */
    @Override
    public boolean logout() {
        return mClient.LogoutIm();
    }

    @Override
    public boolean forceLogin() {
        return mClient.ForceLoginIm();
    }

    /**
     * The listener is handed over as the binder interface itself, not wrapped. So, unlike the
     * callbacks in this class, any RemoteException from it is left to NativeClient.
     */
    @Override
    public void setConnectionStatusListener(IConnectionStatusListener listener) {
        mClient.setConnectionStatusListener(listener);
    }

    @Override
    public void setReceiveMessageListener(IReceiveMessageListener listener) {
        mClient.setReceiveMessageListener(listener);
    }

    /**
     * The create, update and delete calls below follow one pattern: onSuccess and onError map to
     * the remote methods of the same name. Create calls relay the new id the client reports.
     */
    @Override
    public void createSchedule(String scheduleJson, final IIdCallback createScheduleCallback) {
        mClient.CreateSchedule(scheduleJson, new ResultCallback<Long>() {

            @Override
            public void onSuccess(Long resultL) {
                try {
                    createScheduleCallback.onSuccess(resultL);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    createScheduleCallback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * All per-item results of a batch arrive as one list of BatchRetData and are relayed in a
     * single onSuccess call.
     */
    @Override
    public void batchCreateSchedule(String batchCreateScheduleJson, final IBatchCreateCallback batchCreateCallback) {
        mClient.BatchCreateSchedule(batchCreateScheduleJson, new ResultCallback<List<BatchRetData>>() {
            @Override
            public void onSuccess(List<BatchRetData> result) {
                try {
                    batchCreateCallback.onSuccess(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    batchCreateCallback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The id travels apart from the JSON body, and success carries no value.
     */
    @Override
    public void updateSchedule(long lScheduleId, String scheduleJson, final ICallback callback) {
        mClient.UpdateSchedule(lScheduleId, scheduleJson, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    callback.onSuccess();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    callback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The whole id array goes to the client in one call, and a single Callback receives its
     * outcome.
     */
    @Override
    public void deleteSchedules(long[] lIds, final ICallback callback) {
        mClient.DelSchedule(lIds, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    callback.onSuccess();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    callback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void getScheduleById(long lScheduleId, final IScheduleCallback scheduleCallback) {
        mClient.GetSchedule(lScheduleId, new ResultCallback<Schedule>() {
            @Override
            public void onSuccess(Schedule result) {
                try {
                    scheduleCallback.onSuccess(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    scheduleCallback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts a paged sync from the beginning, with base id -1 and last page 0. For example,
     * syncAllSchedule(500, cb) becomes syncAllSchedulePage(-1, 0, 500, cb).
     */
    @Override
    public void syncAllSchedule(long updateTime, ISyncAllScheduleCallback syncAllScheduleCallback) {
        syncAllSchedulePage(-1, 0l, updateTime, syncAllScheduleCallback);
    }

    /**
     * The arguments are reordered: this method takes base id, last page and update time, while
     * NativeClient.SyncAllSchedule receives base id, update time and last page. So
     * syncAllSchedulePage(7, 2, 500, cb) calls SyncAllSchedule(7, 500, 2, ...). Each page result
     * is relayed whole, and no further page is requested here.
     */
    @Override
    public void syncAllSchedulePage(long lBaseId, long lLastPage, long updateTime, final ISyncAllScheduleCallback syncAllScheduleCallback) {
        mClient.SyncAllSchedule(lBaseId, updateTime, lLastPage, new ResultCallback<SyncAllScheduleResult>() {
            @Override
            public void onSuccess(SyncAllScheduleResult result) {
                try {
                    syncAllScheduleCallback.onSuccess(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    syncAllScheduleCallback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    @Deprecated
    public void syncSchedule(ScheduleFilter filter, IScheduleListCallback syncScheduleCallback) {}

    /**
     * Notes use the same IIdCallback as schedules, and the new note's id is relayed from
     * onSuccess.
     */
    @Override
    public void createNote(String noteJson, final IIdCallback createScheduleCallback) {
        mClient.createNote(noteJson, new ResultCallback<Long>() {
            @Override
            public void onSuccess(Long note) {
                try {
                    createScheduleCallback.onSuccess(note);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    createScheduleCallback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same batch relay as batchCreateSchedule, but sent to the client's BatchCreateNote.
     */
    @Override
    public void batchCreateNote(String batchCreateNoteJson, final IBatchCreateCallback batchCreateCallback) {
        mClient.BatchCreateNote(batchCreateNoteJson, new ResultCallback<List<BatchRetData>>() {
            @Override
            public void onSuccess(List<BatchRetData> result) {
                try {
                    batchCreateCallback.onSuccess(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    batchCreateCallback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void updateNote(long lNoteId, String noteJson, final ICallback callback) {
        mClient.updateNote(lNoteId, noteJson, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    callback.onSuccess();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    callback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The whole id array is handed to delNote in one call.
     */
    @Override
    public void deleteNotes(long[] lIds, final ICallback callback) {
        mClient.delNote(lIds, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    callback.onSuccess();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    callback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The Note the client returns is passed unchanged to the remote onSuccess.
     */
    @Override
    public void getNoteById(long lNoteId, final INoteCallback noteCallback) {
        mClient.getNote(lNoteId, new ResultCallback<Note>() {
            @Override
            public void onSuccess(Note result) {
                try {
                    noteCallback.onSuccess(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    noteCallback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void syncNote(ScheduleFilter filter, INoteListCallback syncNoteCallback) {}

    /**
     * Same start point as syncAllSchedule: syncAllNote(t, cb) becomes syncAllNotePage(-1, 0, t,
     * cb).
     */
    @Override
    public void syncAllNote(long updateTime, ISyncAllNoteCallback syncAllNoteCallback) {
        syncAllNotePage(-1l, 0l, updateTime, syncAllNoteCallback);
    }

    /**
     * Same argument reorder as the schedule version: the client's syncAllNote takes base id,
     * update time and last page.
     */
    @Override
    public void syncAllNotePage(long lBaseId, long lLastPage, long updateTime, final ISyncAllNoteCallback syncAllNoteCallback) {
        mClient.syncAllNote(lBaseId, updateTime, lLastPage, new ResultCallback<SyncAllNoteResult>() {
            @Override
            public void onSuccess(SyncAllNoteResult result) {
                try {
                    syncAllNoteCallback.onSuccess(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    syncAllNoteCallback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creation passes a NoteGroup object through to the client, whereas updateNoteGroup takes a
     * JSON string. The new group's id is relayed.
     */
    @Override
    public void createNoteGroup(NoteGroup group, final IIdCallback createNoteGroupCallback) {
        mClient.createNoteGroup(group, new ResultCallback<Long>() {
            @Override
            public void onSuccess(Long group) {
                try {
                    createNoteGroupCallback.onSuccess(group);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    createNoteGroupCallback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void updateNoteGroup(String groupJson, final ICallback callback) {
        mClient.updateNoteGroup(groupJson, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    callback.onSuccess();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    callback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the group id together with an update time, and both reach the client unchanged.
     */
    @Override
    public void deleteNoteGroup(long groupId, long updateTime, final ICallback callback) {
        mClient.delNoteGroup(groupId, updateTime, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    callback.onSuccess();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    callback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void getNoteGroupById(long groupId, final INoteGroupCallback callback) {
        mClient.getNoteGroup(groupId, new ResultCallback<NoteGroup>() {
            @Override
            public void onSuccess(NoteGroup result) {
                try {
                    callback.onSuccess(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    callback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes no filter or page: the client's whole group list is relayed in a single onSuccess
     * call.
     */
    @Override
    public void syncNoteGroup(final INoteGroupListCallback callback) {
        mClient.syncNoteGroup(new ResultCallback<List<NoteGroup>>() {
            @Override
            public void onSuccess(List<NoteGroup> result) {
                try {
                    callback.onSuccess(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    callback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
