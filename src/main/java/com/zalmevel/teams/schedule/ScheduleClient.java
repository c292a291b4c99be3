/*
 * Gives the app one client for schedules, notes and note groups, backed by a local database and by
 * CoreService, which is reached through the IHandler binder interface. Each write is stored in its
 * repository first, tagged with an OperationRecord value. Unless cacheRequest keeps the write
 * local, it is then sent over IPC, and the local row is rewritten or removed once the service
 * confirms. Rows that stay pending are sent again by the retrieveUnsynced methods after a login.
 * All work runs in order on one HandlerThread, and every result passes through a CallbackWrapper,
 * whose cancel suppresses it. init must run in the main process before any other call.
 */
package com.zalmevel.teams.schedule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zalmevel.teams.schedule.callback.Callback;
import com.zalmevel.teams.schedule.callback.CallbackWrapper;
import com.zalmevel.teams.schedule.callback.ConnectionStatusListener;
import com.zalmevel.teams.schedule.callback.IProgressCallback;
import com.zalmevel.teams.schedule.callback.LoginAndSyncDataCallback;
import com.zalmevel.teams.schedule.callback.MainHandler;
import com.zalmevel.teams.schedule.callback.ProgressCallback;
import com.zalmevel.teams.schedule.callback.Provider;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.callback.StatusListener;
import com.zalmevel.teams.schedule.callback.UILoginCallback;
import com.zalmevel.teams.schedule.constants.ConnectionStatus;
import com.zalmevel.teams.schedule.db.AttachmentRepository;
import com.zalmevel.teams.schedule.db.NoteRepository;
import com.zalmevel.teams.schedule.db.OperationRecord;
import com.zalmevel.teams.schedule.db.ScheduleDatabase;
import com.zalmevel.teams.schedule.db.ScheduleRepository;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.ForceLoginInfo;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.OrdinaryUser;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleFilter;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;
import com.zalmevel.teams.schedule.entity.AttachmentEntity;
import com.zalmevel.teams.schedule.entity.NoteEntity;
import com.zalmevel.teams.schedule.entity.NoteGroupEntity;
import com.zalmevel.teams.schedule.entity.NoteWithAllData;
import com.zalmevel.teams.schedule.entity.RemindEntity;
import com.zalmevel.teams.schedule.entity.RepeatExclusionEntity;
import com.zalmevel.teams.schedule.entity.ScheduleEntity;
import com.zalmevel.teams.schedule.entity.ScheduleWithAllData;
import com.zalmevel.teams.schedule.entity.mapper.DomainDataMapper;
import com.zalmevel.teams.schedule.entity.mapper.EntityDomainMapper;
import com.zalmevel.teams.schedule.http.BaseRequest;
import com.zalmevel.teams.schedule.http.BaseResponse;
import com.zalmevel.teams.schedule.http.HTTPRequestKey;
import com.zalmevel.teams.schedule.http.HttpRequestDelegate;
import com.zalmevel.teams.schedule.http.HttpRequestUtil;
import com.zalmevel.teams.schedule.http.Request_Type;
import com.zalmevel.teams.schedule.ipc.CoreService;
import com.zalmevel.teams.schedule.ipc.result.SyncAllNoteResult;
import com.zalmevel.teams.schedule.ipc.result.SyncAllScheduleResult;
import com.zalmevel.teams.schedule.json.BatchRetData;
import com.zalmevel.teams.schedule.json.NoteData;
import com.zalmevel.teams.schedule.json.ScheduleData;
import com.zalmevel.teams.schedule.listener.OnMessageReceivedListener;
import com.zalmevel.teams.schedule.receiver.ConnectChangeReceiver;
import com.zalmevel.teams.schedule.util.AppUtils;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.SharedPreferencesUtil;
import com.zalmevel.teams.schedule.util.SystemUtils;
import com.zalmevel.teams.schedule.util.WLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide client. Only the instance built by SingletonHolder is set up by init, because
 * initSDK is private and is called only from init. Any other instance has no context, no work
 * thread and no repositories.
 */
public class ScheduleClient {
    public static final String TAG = "ScheduleClient";

    /**
     * Binding callbacks for CoreService. onServiceConnected is the only place where mLibHandler
     * gets a value and where the current mCountDownLatch is released. reconnectIpc blocks on that
     * latch.
     */
    private ServiceConnection mAidlConnection;
    /**
     * Linked to the service binder after each connection. When the hosting process dies it clears
     * mLibHandler, reports DISCONNECTED and starts a new bind at once.
     */
    private IBinder.DeathRecipient mBinderPoolDeathRecipient;
    /**
     * Handler on the single IPC_WORK thread created in initSDK. Posted tasks run one at a time, so
     * a blocking wait in reconnectIpc (up to 5 s), in login (up to 5 s for the token) or in
     * syncLocalData (up to 10 s) holds back every task posted after it.
     */
    private Handler mWorkHandler;
    /**
     * Service proxy. It is null before the first connection and again after binderDied.
     * runOnWorkThread and login test it to decide whether to rebind first.
     */
    private IHandler mLibHandler;
    /**
     * One-shot gate for a single bind attempt. initBindService replaces it with a fresh count of 1
     * on every bind, and onServiceConnected counts down whichever latch is current at that moment.
     */
    private CountDownLatch mCountDownLatch;

    /**
     * Set at most once by createNotificationChannel. A non-null value means the channel has
     * already been handed to the NotificationManager.
     */
    private NotificationChannel mNotificationChannel;
    /**
     * deviceId
     */
    private String mDeviceId;
    /**
     * 程序版本号
     */
    private String appVersion = "";
    /**
     * Last ticket passed to login. reLogin sends it again. Until a login has stored one, it is
     * null and reLogin fails the parameter check.
     */
    private String ticket;
    /**
     * Sent with every onAppNetworkChange call. Nothing in this class changes it from "0".
     */
    private String login_gcid = "0";
    /**
     * Current user id. initSDK loads it from preferences, and both login and the onUserInfo
     * callback overwrite it, the latter with the server's uid. An empty value makes
     * checkLoginStatus fail, and cacheRequest then keeps every operation local.
     */
    private String login_uid;
    /**
     * Sent as cid with the token request, the IPC login and network changes. checkLoginStatus
     * requires it to be non-empty, but nothing here changes it.
     */
    private String login_cid = "10001";
    /**
     * Login status that reLogin passes on. loginImAndSyncData passes the literal 1 instead, and
     * this field is never reassigned.
     */
    private int mLoginStatus = 1;
    /**
     * Application context set by initSDK. It stays null when init runs outside the main process,
     * so several methods test it before use.
     */
    private Context mContext;
    /**
     * Built in the constructor from sReceiveMessageListeners. initReceiver registers it with the
     * service after each connection.
     */
    private final ReceiveMessageListener mReceiveMessageListener;
    /**
     * Registered by registerReconnectIntentFilter for connectivity changes, the "action_reconnect"
     * action and user-present events.
     */
    private ConnectChangeReceiver mConnectChangeReceiver;
    /**
     * Central status holder. This class pushes CONNECTING, CONNECTED, DISCONNECTED and the
     * kicked-offline state into it, and after initReceiver the service reports through it too.
     * login reads it to refuse a second attempt while one is CONNECTING.
     */
    private final StatusListener mStatusListener;
    /**
     * Plain ArrayList with no locking. Registering the same listener twice keeps two entries.
     */
    private List<OnMessageReceivedListener> sReceiveMessageListeners;
    /**
     * Relative path appended to the IM host read from preferences in getImTokenSync.
     */
    private static final String API_URL_GET_IM_TOKEN = "imApi/user/queryToken";

    /**
     * Only wires callbacks and listeners. Binding, context use and thread creation wait for init.
     */
    public ScheduleClient() {
        mAidlConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mLibHandler is left untouched here; clearing it and rebinding are done in
                // binderDied.
                WLog.e(TAG, "onServiceDisconnected...");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                WLog.d(TAG, "onServiceConnected success!");
                // For a binder from another process, asInterface returns a proxy; for a service in
                // the same process it returns the local object.
                mLibHandler = IHandler.Stub.asInterface(binder);
                // The listeners are set on every new binder, including the one obtained through
                // the rebind after binderDied.
                initReceiver();
                try {
                    // The latch is released only after linkToDeath succeeds. If linkToDeath
                    // throws, a waiting reconnectIpc waits its full 5 seconds, yet it still finds
                    // mLibHandler set and returns true.
                    mLibHandler.asBinder().linkToDeath(mBinderPoolDeathRecipient, 0);
                    mCountDownLatch.countDown();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        mConnectChangeReceiver = new ConnectChangeReceiver();
        mStatusListener = new StatusListener();
        mBinderPoolDeathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                // Unlinks from the dead binder, then nulls the proxy. runOnWorkThread and login
                // then take their reconnect path until onServiceConnected sets it again.
                mLibHandler.asBinder().unlinkToDeath(mBinderPoolDeathRecipient, 0);
                mLibHandler = null;
                mStatusListener.onStatusChange(ConnectionStatus.DISCONNECTED);
                // Starts the new bind immediately with a fresh latch. It does not wait for a
                // caller to need the service.
                initBindService();
            }
        };
        // Created before mReceiveMessageListener, which is built from this list on the next line.
        sReceiveMessageListeners = new ArrayList<>();
        mReceiveMessageListener = new ReceiveMessageListener(sReceiveMessageListeners);
    }

    /**
     * Holder idiom. The JVM initialises this nested class, and so builds the client, on the first
     * call to getInstance or init. Class initialisation guarantees that this happens once, even
     * across threads.
     */
    static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        static ScheduleClient sScheduleClient = new ScheduleClient();
    }

    /**
     * Returns the single instance. It is usable only after init has run in the main process.
     */
    public static ScheduleClient getInstance() {
        return ScheduleClient.SingletonHolder.sScheduleClient;
    }

    /**
     * Count of activities started and not yet stopped. It is updated only by the lifecycle
     * callbacks registered in initSDK, which run on the main thread.
     */
    private  int activityCounter;

    /**
     * Call once, before anything else. initSDK must come first because createNotificationChannel
     * returns early while mContext is still null.
     */
    public static void init(Context context) {
        SingletonHolder.sScheduleClient.initSDK(context);
        SingletonHolder.sScheduleClient.createNotificationChannel();
    }

    /**
     * Sets everything up only when the current process name equals the package name, that is, in
     * the app's main process. In any other process it only logs, and the work handler, context and
     * repositories stay null.
     */
    private void initSDK(Context context) {
        String currentProcessName = SystemUtils.getCurrentProcessName(context);
        String packageName = context.getPackageName();
        // SystemUtils supplies the process name, and a plain string comparison with the package
        // name decides.
        if (TextUtils.equals(currentProcessName, packageName)) {
            // The foreground hook needs an Application to register on. With another Context type
            // the rest still runs, but activity starts never trigger reLogin.
            if (context instanceof Application) {
                ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // A count of 0 means this start brings up the first visible activity, so
                        // onAppBackgroundChanged(true) runs. Example: counter 0, call made,
                        // counter becomes 1; a second start at 1 makes no call.
                        if (activityCounter == 0) {
                            onAppBackgroundChanged(true);
                        }
                        activityCounter++;

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // Tested before the decrement. The stop that takes the counter from 1 to 0
                        // passes false, which onAppBackgroundChanged ignores.
                        if (activityCounter == 1) {
                            onAppBackgroundChanged(false);
                        }
                        activityCounter--;
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                });
            }
            // Preferences are initialised first because initDb and the uid read below both depend
            // on them.
            SharedPreferencesUtil.init(context);
            // A single dedicated thread serves every runOnWorkThread task and the seed import in
            // initDb, so those tasks never run in parallel with each other.
            HandlerThread handlerThread = new HandlerThread("IPC_WORK");
            handlerThread.start();
            mWorkHandler = new Handler(handlerThread.getLooper());
            // Only the application context is kept, so a shorter-lived Context passed to init is
            // not held.
            mContext = context.getApplicationContext();
            scheduleRepository = new ScheduleRepository(mContext);
            noteRepository = new NoteRepository(mContext);
            attachmentRepository = new AttachmentRepository(mContext);
            // Runs after mWorkHandler and the repositories exist, because initDb posts to the
            // handler and writes through the repositories.
            initDb(context);
            // Restores the uid saved by an earlier login. checkLoginStatus and cacheRequest then
            // treat the user as logged in before any new login in this process.
            login_uid = SharedPreferencesUtil.getLoginUid();
            // The result arrives later in onServiceConnected. Until then mLibHandler is null, and
            // work-thread tasks that need it rebind and wait.
            initBindService();
            registerReconnectIntentFilter();
        } else {
            // Nothing else is set in this branch, so later calls that use mWorkHandler or the
            // repositories find them null.
            WLog.e(String.format("SDK should init in main process. %s,    %s", currentProcessName, packageName));
        }
    }

    /**
     * Only true has an effect: if isConnected reports false, it calls reLogin with the stored
     * ticket and uid. Exceptions are printed so that a failed attempt does not escape into the
     * lifecycle callback.
     */
    private void onAppBackgroundChanged(boolean background) {
        try {
            if (background) {
                if (!getInstance().isConnected()) {
                    getInstance().reLogin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Package-visible repositories that invalidateDatabase replaces as a set. Tasks read these
     * fields each time they run, so they pick up the new instances after a swap.
     */
    ScheduleRepository scheduleRepository;
    NoteRepository noteRepository;
    AttachmentRepository attachmentRepository;

    /**
     * On a first run according to preferences, imports the bundled seed notes and schedules once,
     * on the work thread.
     */
    private void initDb(final Context context) {
        if (SharedPreferencesUtil.isFirstTime()) {
            // Posted directly rather than through runOnWorkThread, so the import does not wait for
            // the service.
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    AssetManager assetManager = context.getAssets();
                    try {
                        Calendar today = SystemUtils.getDateCalendar_Today();
                        InputStream noteStream = assetManager.open("init_note.json");
                        // available() is taken as the whole asset size and the asset is read with
                        // one call, so the JSON string comes from that single read.
                        byte[] buffer = new byte[noteStream.available()];
                        noteStream.read(buffer);
                        String notesJson = new String(buffer, "utf-8");
                        noteStream.close();
                        List<Note> notes = GsonUtil.getObjects(notesJson, Note.class);
                        for (Note note: notes) {
                            // Every seed note gets the import time as its creation time.
                            note.setCreateTime(System.currentTimeMillis());
                        }
                        // Seed notes and schedules are stored as CREATE, so they go through the
                        // same pending handling as user-created rows.
                        noteRepository.insertNoteList(OperationRecord.CREATE, notes);

                        InputStream scheduleStream = assetManager.open("init_schedule.json");
                        int size = scheduleStream.available();
                        buffer = new byte[size];
                        scheduleStream.read(buffer);
                        String schedulesJson = new String(buffer, "utf-8");
                        scheduleStream.close();
                        // Gson turns the array into domain objects; the ids in the asset are the
                        // ones ScheduleRepository.initDataIds is later checked against in
                        // updateSchedule.
                        List<Schedule> schedules = GsonUtil.getObjects(schedulesJson, Schedule.class);
                        for (Schedule schedule: schedules) {
                            // Start and end are both set to today's calendar value from
                            // SystemUtils, so seed schedules land on the install day.
                            schedule.setStartTime(today.getTimeInMillis());
                            schedule.setEndTime(today.getTimeInMillis());
                            schedule.setCreateTime(System.currentTimeMillis());
                        }
                        scheduleRepository.insertSchedules(OperationRecord.CREATE, schedules);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Cleared outside the try, so even if an asset cannot be read the import is
                    // not attempted again.
                    SharedPreferencesUtil.clearFirstTimeFlag();
                }
            });
        }
    }

    /**
     * 初始化AIDL服务
     */
    private void initBindService() {
        // Starts one bind attempt. The latch is replaced first, so a count-down from an earlier
        // connection cannot satisfy the wait for this one.
        mCountDownLatch = new CountDownLatch(1);
        Intent intent = new Intent(mContext, CoreService.class);
        try {
            // BIND_AUTO_CREATE starts CoreService if it is not running. An exception here is only
            // printed, and any caller waiting on the latch then times out.
            mContext.bindService(intent, mAidlConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册网络的监听广播
     */
    private void registerReconnectIntentFilter() {
        // Runs once from initSDK. A failure to register is logged and leaves the client without
        // reconnect triggers.
        try {
            IntentFilter intentFilter = new IntentFilter();
            // Connectivity changes, the app's own "action_reconnect" broadcast and
            // ACTION_USER_PRESENT all go to the same receiver.
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction("action_reconnect");
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            // Registered on the application context, and nothing in this class unregisters it.
            mContext.registerReceiver(mConnectChangeReceiver, intentFilter);
        } catch (Exception e) {
            WLog.e(TAG, "registerReconnectIntentFilter failed: " + e.getMessage());
        }
    }

    /**
     * 初始化监听
     */
    private void initReceiver() {
        // Pushes both listeners to the service on each connection. A RemoteException is printed,
        // and the connection is kept anyway.
        try {
            mLibHandler.setConnectionStatusListener(mStatusListener);
            mLibHandler.setReceiveMessageListener(mReceiveMessageListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置连接状态监听器。用于获取连接状态。
     *
     * @param connectionStatusListener 连接状态监听器。
     */
    public void setConnectionStatusListener(ConnectionStatusListener connectionStatusListener) {
        // Only the app-facing listener held inside mStatusListener changes. The object registered
        // with the service stays the same, so this works before or after a connection.
        mStatusListener.setConnectionListener(connectionStatusListener);
    }

    /**
     * 设置监听器。
     *
     * @param receiveMessageListener 监听器。
     */
    public void registerOnReceiveMessageListener(OnMessageReceivedListener receiveMessageListener) {
        // The list is not deduplicated: adding the same listener twice keeps two entries.
        sReceiveMessageListeners.add(receiveMessageListener);
    }

    public void unregisterOnReceiveMessageListener(OnMessageReceivedListener receiveMessageListener) {
        // Removes the first entry equal to the argument, or nothing if none matches.
        sReceiveMessageListeners.remove(receiveMessageListener);
    }

    /**
     * The same object the service reports to, so reading its status here reflects remote updates
     * too.
     */
    public StatusListener getStatusListener() {
        return mStatusListener;
    }

    /**
     * Variant without a callback. If the service cannot be reached, the task is dropped without
     * any report.
     */
    private void runOnWorkThread(final Runnable runnable) {
        runOnWorkThread(runnable, null);
    }

    /**
     * Runs a task on the work thread. For a visitor, or when the service is bound, the task is
     * posted as it is. Otherwise the posted task first rebinds and waits up to 5 seconds, then
     * either runs the task or reports IPC_DISCONNECT to callback.
     */
    private void runOnWorkThread(final Runnable runnable, final Object callback) {
        // A visitor's task can run while mLibHandler is null. The operations handle that because
        // cacheRequest is true for visitors and they test it before touching the service.
        if (SharedPreferencesUtil.isVisitor() || mLibHandler != null) {
            mWorkHandler.post(runnable);
        } else {
            // The reconnect happens inside the posted task, so the blocking wait stays off the
            // caller's thread.
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (reconnectIpc()) {
                        runnable.run();
                    } else {
                        onIpcDisconnect(callback);
                    }
                }
            });
        }
    }

    /**
     * Must run off the main thread: onServiceConnected is delivered on the main thread, and it
     * releases the latch this method blocks on. Returns whether mLibHandler is set after the wait,
     * however the wait ended.
     */
    private boolean reconnectIpc() {
        WLog.e(TAG, "service try to reconnect");
        initBindService();
        boolean success;
        try {
            // The wait ends after 5 seconds or on an interrupt, which is only printed. Either way
            // the outcome is judged by mLibHandler below.
            mCountDownLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mLibHandler != null) {
            success = true;
        } else {
            success = false;
        }
        if (!success) {
            WLog.e(TAG, "service reconnect failed!");
        }
        return success;
    }

    /**
     * Reports IPC_DISCONNECT only for a CallbackWrapper that is not canceled and wraps a Callback
     * or a ResultCallback. A null value, a bare callback or any other type gets no report.
     */
    private void onIpcDisconnect(Object callback) {
        // The instanceof test already excludes null, so the explicit null check changes nothing.
        if (callback != null && callback instanceof CallbackWrapper) {
            CallbackWrapper wrapper = (CallbackWrapper) callback;
            if (!wrapper.isCanceled()) {
                callback = wrapper.getCallback();
                if (callback instanceof Callback) {
                    Callback simpleCallback = (Callback) callback;
                    simpleCallback.onErrorMainThread(ErrorMsg.IPC_DISCONNECT);
                } else if (callback instanceof ResultCallback) {
                    ResultCallback resultCallback = (ResultCallback) callback;
                    resultCallback.onErrorMainThread(ErrorMsg.IPC_DISCONNECT);
                }
            }
        }
    }

    /**
     * Posts to MainHandler. It is used to start the token request and attachment uploads and to
     * deliver some UI callbacks.
     */
    private void runOnMainThread(Runnable r) {
        MainHandler.post(r);
    }

    /**
     * Does nothing while unbound. login calls it with true right after making sure the service is
     * bound.
     */
    public void showLog(final boolean isDebug) {
        if (mLibHandler != null) {
            try {
                mLibHandler.setDebug(isDebug);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否已连接。
     *
     * @return
     */
    public boolean isConnected() {
        // Returns false while unbound or when the remote call throws.
        if (mLibHandler != null) {
            try {
                return mLibHandler.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 当app更改网络时通知sdk。
     *
     * @param networkType 当前网络类型
     */
    public void onAppNetworkChange(final long networkType) {
        // Requires a cid and a uid; with either one empty, the change never reaches the service.
        if (!checkLoginStatus(null)) {
            return;
        }
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The uid fills two argument positions, gcid is the constant "0", and the last
                    // argument is the literal 1.
                    mLibHandler.onAppNetworkChange(networkType, login_gcid,
                            login_uid, login_cid, login_uid, 1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setHttpHost(final String host, final String imHost, final String fileHost) {
        // Stored synchronously, before the work-thread task. getImTokenSync reads the IM host from
        // these preferences, so a request made right after already uses the new value.
        SharedPreferencesUtil.saveHost(host);
        SharedPreferencesUtil.saveImHost(imHost);
        SharedPreferencesUtil.saveFileHost(fileHost);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A visitor's call skips the reconnect, and at start-up it can run before the bind.
                    if (mLibHandler != null || reconnectIpc()) {
                        // Only the main host reaches the service; the IM and file hosts stay in
                        // preferences.
                        mLibHandler.setHttpHost(host);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes the stored uid and swaps in fresh repositories. The login_uid field itself is not
     * changed here.
     */
    public void loginAsVisitor() {
        SharedPreferencesUtil.removeLoginUid();
        invalidateDatabase();
    }

    /**
     * @param path 文件路径
     */
    public void loadLibrary(final String path) {
        // Forwards the path to the service. No wrapper is given, so a failed reconnect is silent.
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mLibHandler.loadLibrary(path);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * UI login entry point. It adapts the LoginAndSyncDataCallback to the internal UILoginCallback
     * and runs syncLocalData once login succeeds. Every adapter method checks the returned
     * wrapper, so cancelling it silences all stages, including sync results. The login status
     * passed here is always 1.
     */
    public CallbackWrapper loginImAndSyncData(final String appVersion, final String ticket, final String uid, final LoginAndSyncDataCallback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        UILoginCallback uiLoginCallback = new UILoginCallback() {
            @Override
            public void mergeVisitorData(Provider<Boolean> provider) {
                if (!wrapper.isCanceled()) {
                    ((LoginAndSyncDataCallback) wrapper.getCallback()).mergeVisitorData(provider);
                }
            }

            @Override
            public void onSuccess() {
                if (!wrapper.isCanceled()) {
                    ((LoginAndSyncDataCallback) wrapper.getCallback()).loginImSuccessMainThread();
                }
                // The sync starts even if the caller has already cancelled; only the callbacks are
                // skipped.
                syncLocalData(new Callback() {
                    @Override
                    public void onSuccess() {
                        if (!wrapper.isCanceled()) {
                            ((LoginAndSyncDataCallback) wrapper.getCallback()).syncDataSuccessMainThread();
                        }
                    }

                    @Override
                    public void onError(ErrorMsg error) {
                        if (!wrapper.isCanceled()) {
                            ((LoginAndSyncDataCallback) wrapper.getCallback()).syncDataFailedMainThread(error);
                        }
                    }
                });
            }

            @Override
            public void onUserInfo(OrdinaryUser ordinaryUser) {
                if (!wrapper.isCanceled()) {
                    ((LoginAndSyncDataCallback) wrapper.getCallback()).onUserInfo(ordinaryUser);
                }
            }

            @Override
            public void onError(ErrorMsg error) {
                if (!wrapper.isCanceled()) {
                    ((LoginAndSyncDataCallback) wrapper.getCallback()).loginImFailedMainThread(error);
                }
            }
        };
        // The wrapper that login returns is discarded. Cancelling goes through the outer wrapper,
        // which the adapter methods above check.
        login(appVersion, ticket, uid, 1, uiLoginCallback);
        return wrapper;
    }

    /**
     * <p>
     * 使用上一次的参数登录
     * </p>
     */
    public void reLogin() {
        // Repeats the last login using the fields that login stored, with no callback.
        login(appVersion, ticket, login_uid, mLoginStatus, null);
    }

    /**
     * Checks the input, records the credentials for reLogin, then runs on the work thread. There
     * it rebinds if needed, initialises the IM client, fetches an IM token over HTTP and logs in
     * through the service. On success it may merge visitor data and then replays pending rows. A
     * failed rebind and a missing token leave the status unchanged, while the other failures set
     * DISCONNECTED or the kicked-offline state.
     */
    private CallbackWrapper login(final String appVersion, final String ticket, final String uid, final int loginStatus, final UILoginCallback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        // mContext is null when init has not run in the main process. That case, an empty ticket
        // and an empty uid are all reported as PARAM_ERROR_MSG.
        if (mContext == null || TextUtils.isEmpty(ticket) || TextUtils.isEmpty(uid)) {
            if (!wrapper.isCanceled()) {
                ((UILoginCallback) wrapper.getCallback()).onErrorMainThread(ErrorMsg.PARAM_ERROR_MSG);
            }
            return wrapper;
        }
        // An attempt already connecting takes priority: this call returns its wrapper and never
        // calls back.
        if (mStatusListener.getConnectionStatus() == ConnectionStatus.CONNECTING) {
            return wrapper;
        }
        // The device id and credentials are stored before any work starts, so reLogin reuses them
        // even if this attempt fails.
        this.mDeviceId = SystemUtils.getImei(mContext);
        this.appVersion = appVersion;
        this.ticket = ticket;
        this.login_uid = uid;
        // Read before saveLoginUid below, so it reflects the stored state from before this call.
        final boolean fromVisitor = SharedPreferencesUtil.isVisitor();
        SharedPreferencesUtil.saveLoginUid(login_uid);
        // Posted directly, not through runOnWorkThread, because the visitor shortcut there would
        // skip the rebind check done here.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed rebind reports IPC_DISCONNECT through onIpcDisconnect and leaves
                    // the connection status as it was.
                    if (mLibHandler == null) {
                        if (!reconnectIpc()) {
                            if (!wrapper.isCanceled()) {
                                onIpcDisconnect(wrapper);
                            }
                            return;
                        }
                    }
                    // Turns on service logging on every login.
                    showLog(true);
                    // A false result sets DISCONNECTED and reports INIT_IM_ERROR; no token is
                    // requested.
                    if (!mLibHandler.initImClient(appVersion, mDeviceId, login_uid)) {
                        mStatusListener.onStatusChange(ConnectionStatus.DISCONNECTED);
                        if (!wrapper.isCanceled()) {
                            ((UILoginCallback) wrapper.getCallback()).onErrorMainThread(ErrorMsg.INIT_IM_ERROR);
                        }
                        return;
                    }
                    // The token crosses threads in this builder: the HTTP callback appends to it,
                    // and the work thread reads it after the latch.
                    final StringBuilder imToken = new StringBuilder();
                    final CountDownLatch latch = new CountDownLatch(1);
                    // The token request is started from the main thread while this work thread
                    // blocks on the latch below.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            getImTokenSync(uid, ticket, login_cid, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String token) {
                                    WLog.d(TAG, "get im token success! --> " + token);
                                    imToken.append(token);
                                    latch.countDown();
                                }

                                @Override
                                public void onError(ErrorMsg error) {
                                    WLog.e(TAG, "get im token failed!");
                                    latch.countDown();
                                }
                            });
                        }
                    });
                    try {
                        // After 5 seconds without a reply the builder is still empty, which is
                        // handled the same way as a failed request.
                        latch.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // An empty token covers both a failed request and a timeout. Either one ends
                    // as GET_IM_TOKEN_ERROR, and the connection status stays as it was.
                    if (TextUtils.isEmpty(imToken)) {
                        if (!wrapper.isCanceled()) {
                            ((UILoginCallback) wrapper.getCallback()).onErrorMainThread(ErrorMsg.GET_IM_TOKEN_ERROR);
                        }
                        return;
                    }
                    // CONNECTING is set only now, after the token arrives. From here on, any other
                    // login call returns early.
                    mStatusListener.onStatusChange(ConnectionStatus.CONNECTING);
                    // The service calls back into this stub on binder threads, which is why the UI
                    // callbacks go through runOnMainThread or the MainThread variants.
                    mLibHandler.login(login_cid, uid, ticket, loginStatus, imToken.toString(), new ILoginCallback.Stub() {
                        @Override
                        public void onSuccess() {
                            mStatusListener.onStatusChange(ConnectionStatus.CONNECTED);
                            // When SharedPreferencesUtil.isLoginFromEteams is true, the
                            // repositories are rebuilt through invalidateDatabase before any merge
                            // or replay.
                            if (SharedPreferencesUtil.isLoginFromEteams()) {
                                invalidateDatabase();
                            }
                            // Visitor data is handled only when the client was a visitor before
                            // this login. The UI decides through the Provider whether to keep that
                            // data.
                            if (fromVisitor) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!wrapper.isCanceled()) {
                                            ((UILoginCallback) wrapper.getCallback()).mergeVisitorData(new Provider<Boolean>() {
                                                @Override
                                                public void onReturn(final Boolean merge) {
                                                    // The merge is posted to the work thread, off the
                                                    // main thread where onReturn is called.
                                                    runOnWorkThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            List<ScheduleEntity> outScheduleEntities = null;
                                                            List<RemindEntity> outRemindEntities = null;
                                                            List<RepeatExclusionEntity> outRepeatExclusionEntities = null;
                                                            List<AttachmentEntity> outAttachments = null;
                                                            List<NoteEntity> outNotes = null;
                                                            List<NoteGroupEntity> outGroups = null;
                                                            // With merge true, every local entity list is read
                                                            // out before the database is invalidated and written
                                                            // into the new one afterwards. With false, the
                                                            // visitor data is left behind with the old database.
                                                            if (merge) {
                                                                outScheduleEntities = scheduleRepository.loadOutAllScheduleEntity();
                                                                outRemindEntities = scheduleRepository.loadOutAllScheduleRemind();
                                                                outRepeatExclusionEntities = scheduleRepository.loadOutAllScheduleRepeatExclusion();
                                                                outAttachments = attachmentRepository.loadOutAllAttachmentEntities();
                                                                outNotes = noteRepository.loadOutAllNoteEntity();
                                                                outGroups = noteRepository.loadOutAllNoteGroupEntity();
                                                            }
                                                            // Runs for every former visitor, whether or not the
                                                            // data is merged, so the account starts from fresh
                                                            // repositories.
                                                            invalidateDatabase();
                                                            if (merge) {
                                                                if (outScheduleEntities != null) {
                                                                    scheduleRepository.insertScheduleEntityList(outScheduleEntities);
                                                                }
                                                                if (outRemindEntities != null) {
                                                                    scheduleRepository.insertScheduleRemindEntityList(outRemindEntities);
                                                                }
                                                                if (outRepeatExclusionEntities != null) {
                                                                    scheduleRepository.insertRepeatExclusionEntityList(outRepeatExclusionEntities);
                                                                }
                                                                if (outAttachments != null) {
                                                                    attachmentRepository.insertAttachmentEntities(outAttachments);
                                                                }
                                                                if (outNotes != null) {
                                                                    noteRepository.insertNoteEntityList(outNotes);
                                                                }
                                                                if (outGroups != null) {
                                                                    noteRepository.insertNoteGroupEntityList(outGroups);
                                                                }
                                                            }
                                                            WLog.d(TAG, "login im success! --> retrieveUnsyncedRequest");
                                                            // Replay runs after the merge, so the merged visitor
                                                            // rows are among those sent to the service.
                                                            retrieveUnsyncedRequest();
                                                            if (!wrapper.isCanceled()) {
                                                                ((UILoginCallback) wrapper.getCallback()).onSuccessMainThread();
                                                            }
                                                        }
                                                    });
                                                }

                                                // Left empty: once the merge prompt is cancelled,
                                                // pending rows are not replayed and onSuccess is
                                                // never reported.
                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // Without visitor data, pending rows are replayed at once and
                                // success is reported.
                                WLog.d(TAG, "login im success! --> retrieveUnsyncedRequest");
                                retrieveUnsyncedRequest();
                                if (!wrapper.isCanceled()) {
                                    ((UILoginCallback) wrapper.getCallback()).onSuccessMainThread();
                                }
                            }
                        }

                        @Override
                        public void onUserInfo(final OrdinaryUser ordinaryUser) {
                            // The server's uid replaces login_uid, so checkLoginStatus and reLogin
                            // use it from now on.
                            login_uid = ordinaryUser.getUser().getUid();
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!wrapper.isCanceled()) {
                                        ((UILoginCallback) wrapper.getCallback()).onUserInfo(ordinaryUser);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail(final ErrorMsg error,
                                           final ForceLoginInfo forceLoginInfo) {
                            // A non-null ForceLoginInfo selects
                            // KICKED_OFFLINE_BY_OTHER_CLIENT_PUSH, otherwise DISCONNECTED is set.
                            // Both values go to onFail on the main thread.
                            if (forceLoginInfo != null) {
                                mStatusListener.onStatusChange(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT_PUSH);
                            } else {
                                mStatusListener.onStatusChange(ConnectionStatus.DISCONNECTED);
                            }
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!wrapper.isCanceled()) {
                                        ((UILoginCallback) wrapper.getCallback()).onFail(error,
                                                forceLoginInfo);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final ErrorMsg error) {
                            // The status is set first, and the error then goes to the UI through
                            // the MainThread variant.
                            mStatusListener.onStatusChange(ConnectionStatus.DISCONNECTED);
                            if (!wrapper.isCanceled()) {
                                ((UILoginCallback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    // A failed IPC call at any step above ends as DISCONNECTED with
                    // IPC_DISCONNECT.
                    e.printStackTrace();
                    mStatusListener.onStatusChange(ConnectionStatus.DISCONNECTED);
                    if (!wrapper.isCanceled()) {
                        ((UILoginCallback) wrapper.getCallback()).onErrorMainThread(ErrorMsg.IPC_DISCONNECT);
                    }
                }
            }
        });
        return wrapper;
    }

    /**
     * 根据uid 获取Im TOken
     * 异步获取。结果在ResultCallback回调
     *
     * @param uid
     * @param callback
     */
    private CallbackWrapper getImTokenSync(final String uid, final String ticket, final String cid, final ResultCallback<String> callback) {
        // Asks the IM host for a token. It returns at once and reports later through the delegate:
        // resultCode 200 passes resultMessage on as the token, and any other code gives
        // GET_IM_TOKEN_ERROR.
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        HttpRequestDelegate delegate = new HttpRequestDelegate() {
            @Override
            public void reciveHttpRespondInfo(BaseResponse response) {
                // Only the code 200 counts as success; the body itself is not checked before being
                // used as the token.
                if (response.resultCode == 200) {
                    if (!wrapper.isCanceled()) {
                        ((ResultCallback) wrapper.getCallback()).onSuccessMainThread(response.resultMessage);
                    }
                } else {
                    if (!wrapper.isCanceled()) {
                        ((ResultCallback) wrapper.getCallback()).onErrorMainThread(ErrorMsg.GET_IM_TOKEN_ERROR);
                    }
                }
            }
        };
        BaseRequest request = new BaseRequest();
        request.delegate = delegate;
        request.requestLEVEL = 0;
        request.requestMODE = "POST_JSON";
        JSONObject data = new JSONObject();
        try {
            data.put("uid", uid);
            data.put("clientType", 1);
            // The sequence id comes from the bound service, so this request needs mLibHandler. If
            // building or sending throws, the stack trace is only printed and neither callback
            // runs, so login waits out its 5-second latch.
            data.put("seq", mLibHandler.GetSeqId() + "");
            data.put("ticket", ticket);
            data.put("cid", cid);
            request.POSTJsonData = data;
            // The host comes from preferences as stored by setHttpHost, and the fixed path is
            // appended directly.
            request.requestURL = SharedPreferencesUtil.getImHost() + API_URL_GET_IM_TOKEN;
            HttpRequestUtil.shareInstance().request(request, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wrapper;
    }

    /**
     * Logs out through the service. Only a true result turns the client back into a visitor, by
     * clearing the stored uid and the database; false reports LOG_OUT_ERROR. A RemoteException is
     * printed without any callback.
     */
    public CallbackWrapper logout(final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // mLibHandler is used without a check, because this task is not a visitor
                    // shortcut unless the user already is a visitor.
                    if (mLibHandler.logout()) {
                        loginAsVisitor();
                        if (!wrapper.isCanceled()) {
                            ((Callback) wrapper.getCallback()).onSuccessMainThread();
                        }
                    } else {
                        if (!wrapper.isCanceled()) {
                            ((Callback) wrapper.getCallback()).onErrorMainThread(ErrorMsg.LOG_OUT_ERROR);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, wrapper);
        return wrapper;
    }

    /**
     * Invalidates the shared database instance, then builds new repositories on mContext, so every
     * later read or write goes through the new repository objects. It is called from
     * loginAsVisitor, from a login where isLoginFromEteams is true, and from the visitor merge.
     */
    private void invalidateDatabase() {
        ScheduleDatabase.invalidateInstance();
        scheduleRepository = new ScheduleRepository(mContext);
        noteRepository = new NoteRepository(mContext);
        attachmentRepository = new AttachmentRepository(mContext);
    }

    /**
     * Passes when cid and uid are both non-empty. Otherwise it reports PARAM_ERROR_MSG to a bare
     * Callback or ResultCallback and returns false. cid starts as "10001" and never changes, so in
     * practice the uid decides.
     */
    private boolean checkLoginStatus(Object callback) {
        if (TextUtils.isEmpty(login_cid) || TextUtils.isEmpty(login_uid)) {
            if (callback != null) {
                if (callback instanceof Callback) {
                    ((Callback) callback).onErrorMainThread(ErrorMsg.PARAM_ERROR_MSG);
                } else if (callback instanceof ResultCallback) {
                    ((ResultCallback) callback).onErrorMainThread(ErrorMsg.PARAM_ERROR_MSG);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Stores the schedule locally as CREATE first, so it survives when the service is out of
     * reach. Unless cacheRequest keeps it local, it then asks the service for an id and moves the
     * local row to that id.
     */
    public CallbackWrapper createSchedule(final Schedule schedule, final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Both times are set on the caller's object before the local insert, so the stored
                // row and the later IPC payload carry the same values.
                schedule.setCreateTime(System.currentTimeMillis());
                schedule.setUpdateTime(System.currentTimeMillis());
                scheduleRepository.insertSchedule(OperationRecord.CREATE, schedule);
                // Local only: the row keeps its CREATE mark, and retrieveUnsyncedSchedule sends it
                // after a later login.
                if (cacheRequest()) {
                    if (!wrapper.isCanceled()) {
                        ((Callback) wrapper.getCallback()).onSuccessMainThread();
                    }
                    return;
                }
                try {
                    // The local id is kept and 0 is sent, so the serialized schedule carries no
                    // client id. Example: local row 1700 goes out with id 0; the service answers
                    // 42, row 1700 is deleted, and the schedule is stored again as 42 with
                    // operation 0L.
                    final long oldId = schedule.getId();
                    schedule.setId(0);
                    mLibHandler.createSchedule(GsonUtil.toJson(DomainDataMapper.getInstance().transformSchedule(schedule)), new IIdCallback.Stub() {
                        @Override
                        public void onSuccess(long sid) {
                            // The old local row is removed before the row under the server id is
                            // inserted.
                            scheduleRepository.deleteSchedule(true, new long[]{oldId});
                            schedule.setId(sid);
                            if (schedule.getScheduleRemind() != null) {
                                schedule.getScheduleRemind().setId(sid);
                            }
                            // 0L is the operation used for rows written after the service has
                            // confirmed them. The remind in memory already has sid, and the next
                            // line moves any stored reminds keyed by oldId to sid.
                            scheduleRepository.insertSchedule(0L, schedule);
                            scheduleRepository.replaceScheduleRemindId(oldId, sid);
                            // Saves the new server id through saveTempScheduleId.
                            SharedPreferencesUtil.saveTempScheduleId(schedule.getId());
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onSuccessMainThread();
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            // The id is restored, but the row inserted as CREATE stays.
                            // retrieveUnsyncedSchedule resends it on a later login.
                            schedule.setId(oldId);
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return wrapper;
    }

    /**
     * True when a change must stay local: the user is a visitor, the cid or uid is missing, or
     * SystemUtils reports no network. Every write checks it after storing locally and before any
     * IPC call, and the read methods use it to choose local data.
     */
    private boolean cacheRequest() {
        return SharedPreferencesUtil.isVisitor() || !checkLoginStatus(null) || !SystemUtils.isNetworkConnected(mContext);
    }

    /**
     * The MASK_NAME value is stored with the pending row and sent with the update.
     */
    public CallbackWrapper updateSchedule_Name(Schedule schedule, Callback callback) {
        return updateSchedule(ScheduleData.MASK_NAME, schedule, callback);
    }

    public CallbackWrapper updateSchedule_TIME(Schedule schedule, Callback callback) {
        return updateSchedule(ScheduleData.MASK_TIME, schedule, callback);
    }

    public CallbackWrapper updateSchedule_FILES(Schedule schedule, Callback callback) {
        return updateSchedule(ScheduleData.MASK_FILES, schedule, callback);
    }

    /**
     * Stores the change locally with the mask encoded in its operation, then sends it with the
     * same mask. Once the service accepts it, attachments decide the final local state. If any is
     * unsynced, the row stays pending as a MASK_FILES update and an upload starts. Otherwise the
     * row is written through the overload without an operation value.
     */
    public CallbackWrapper updateSchedule(final long mask, final Schedule schedule, final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // The update time is set before either branch, so both the moved seed row and a
                // normal row carry it.
                schedule.setUpdateTime(System.currentTimeMillis());
                // Seeded rows are moved to a new local id (the current time) and stored as
                // CREATE, as createSchedule does. oldId keeps the seeded id.
                if (ScheduleRepository.initDataIds.contains(schedule.getId())) { //参照创建逻辑，对初始数据的处理方式相同
                    scheduleRepository.deleteSchedule(true, new long[]{schedule.getId()});
                    schedule.oldId = schedule.getId();
                    schedule.setId(System.currentTimeMillis());
                    schedule.setCreateTime(System.currentTimeMillis());
                    scheduleRepository.insertSchedule(OperationRecord.CREATE, schedule);
                } else {
                    // getUpdateValue packs the mask into the stored operation, and
                    // retrieveUnsyncedSchedule recovers it with getUpdateMask for a later retry.
                    scheduleRepository.updateSchedule(OperationRecord.getUpdateValue(mask), new Schedule[]{schedule});
                }
                // When true, the local write above stands and success is reported without
                // contacting the service.
                if (cacheRequest()) {
                    if (!wrapper.isCanceled()) {
                        ((Callback) wrapper.getCallback()).onSuccessMainThread();
                    }
                    return;
                }
                try {
                    mLibHandler.updateSchedule(mask, GsonUtil.toJson(DomainDataMapper.getInstance().transformSchedule(schedule)), new ICallback.Stub() {
                        @Override
                        public void onSuccess() {
                            List<Attachment> attachments = schedule.getAttachments();
                            // A null or empty list counts as nothing to upload.
                            boolean needUpdateAttachment = attachments != null && !attachments.isEmpty();
                            if (needUpdateAttachment) {
                                boolean uploaded = true;
                                for (Attachment attachment : attachments) {
                                    if (!attachment.isSynced()) {
                                        uploaded = false;
                                        break;
                                    }
                                }
                                if (!uploaded) {
                                    // The row stays pending as a files update, so a later replay
                                    // sends it again and restarts the upload if this chain stops.
                                    scheduleRepository.updateSchedule(OperationRecord.getUpdateValue(ScheduleData.MASK_FILES), new Schedule[]{schedule});
                                    if (canUploadAttachment()) {
                                        // Starts the chain in uploadScheduleAttachments. It
                                        // uploads one attachment, then comes back here through
                                        // updateSchedule_FILES while any attachment is still
                                        // unsynced.
                                        uploadScheduleAttachments(schedule);
                                    }
                                } else {
                                    // All attachments are already synced, so the overload without
                                    // an operation value is used.
                                    scheduleRepository.updateSchedule(new Schedule[]{schedule});
                                }
                            } else {
                                scheduleRepository.updateSchedule(new Schedule[]{schedule});
                            }
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onSuccessMainThread();
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return wrapper;
    }

    /**
     * Copies the list into an array for the varargs form.
     */
    public CallbackWrapper<Callback> deleteSchedule(final List<Schedule> schedules, final Callback callback) {
        return deleteSchedule(callback, schedules.toArray(new Schedule[schedules.size()]));
    }

    public CallbackWrapper<Callback> deleteSchedule(final Schedule schedule, final Callback callback) {
        return deleteSchedule(callback, schedule);
    }

    /**
     * Calls the repository with false first, then asks the service to delete the same ids, and
     * calls the repository again with true once the service confirms. While cacheRequest is true
     * only the first step runs, and retrieveUnsyncedSchedule later sends the ids of rows stored
     * with a DELETE operation.
     */
    public CallbackWrapper<Callback> deleteSchedule(final Callback callback, final Schedule... schedules) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Runs before the cacheRequest check, so the local change happens whether or not
                // the service is reached.
                scheduleRepository.deleteSchedule(false, schedules);
                if (cacheRequest()) {
                    if (!wrapper.isCanceled()) {
                        ((Callback) wrapper.getCallback()).onSuccessMainThread();
                    }
                    return;
                }
                try {
                    // Ids are read from the schedules exactly as they are. A schedule that still
                    // has its local id is sent with that id.
                    long[] sids = new long[schedules.length];
                    for (int i = 0; i < schedules.length; i++) {
                        sids[i] = schedules[i].getId();
                    }
                    mLibHandler.deleteSchedules(sids, new ICallback.Stub() {
                        @Override
                        public void onSuccess() {
                            // The same schedules go through the repository a second time, now with
                            // true, once the service has confirmed.
                            scheduleRepository.deleteSchedule(true, schedules);
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onSuccessMainThread();
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return wrapper;
    }

    /**
     * Reads locally while cacheRequest is true. Otherwise it returns the service's copy without
     * writing it to the local database.
     */
    public CallbackWrapper getScheduleById(final long sid, final ResultCallback<Schedule> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // The local read runs on the work thread, and its result is handed to the
                // MainThread variant.
                if (cacheRequest()) {
                    if (!wrapper.isCanceled()) {
                        ((ResultCallback) wrapper.getCallback()).onSuccessMainThread(scheduleRepository.loadScheduleById(sid));
                    }
                } else {
                    try {
                        mLibHandler.getScheduleById(sid, new IScheduleCallback.Stub() {
                            @Override
                            public void onSuccess(Schedule schedule) {
                                if (!wrapper.isCanceled()) {
                                    ((ResultCallback) wrapper.getCallback()).onSuccessMainThread(schedule);
                                }
                            }

                            @Override
                            public void onError(ErrorMsg error) {
                                if (!wrapper.isCanceled()) {
                                    ((ResultCallback) wrapper.getCallback()).onErrorMainThread(error);
                                }
                            }
                        });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return wrapper;
    }

    /**
     * Always reads local data, even when connected. Local rows are kept current by the other
     * operations and by syncLocalData.
     */
    public CallbackWrapper getAllSchedule(final ResultCallback<List<Schedule>> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (!wrapper.isCanceled()) {
                    ((ResultCallback) wrapper.getCallback()).onSuccessMainThread(scheduleRepository.loadAllSchedules());
                }
            }
        });
        return wrapper;
    }

    /**
     * Notes counterpart of createSchedule: a local CREATE row is stored first, then a server id
     * replaces the local one.
     */
    public CallbackWrapper createNote(final Note note, final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // The creation time is set before the insert, so the pending CREATE row already
                // carries it.
                note.setCreateTime(System.currentTimeMillis());
                note.setUpdateTime(System.currentTimeMillis());
                noteRepository.insertNote(OperationRecord.CREATE, note);
                if (cacheRequest()) {
                    if (!wrapper.isCanceled()) {
                        ((Callback) wrapper.getCallback()).onSuccessMainThread();
                    }
                    return;
                }

                // Read after the local insert, so it is the id under which the CREATE row was
                // stored.
                final long oldId = note.getId();
                note.setId(0);
                try {
                    mLibHandler.createNote(GsonUtil.toJson(DomainDataMapper.getInstance().transformNote(note)), new IIdCallback.Stub() {
                        @Override
                        public void onSuccess(long nid) {
                            // The CREATE row under the local id goes first; the note is stored
                            // again below under nid.
                            noteRepository.deleteNote(true, new long[]{oldId});
                            note.setId(nid);
                            // Attachments are pointed at the server id before the upload, because
                            // uploadAttachment sends refId with each file.
                            if (note.getAttachmentList() != null && !note.getAttachmentList().isEmpty()) {
                                for (Attachment attachment : note.getAttachmentList()) {
                                    attachment.setRefId(nid);
                                }
                                // The upload is only posted to the main thread here; it runs after
                                // this callback has returned.
                                uploadNoteAttachments(note);
                            }
                            // Stored again under the server id with operation 0L.
                            noteRepository.insertNote(0L, note);
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onSuccessMainThread();
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            // The local id is restored on the object; the CREATE row stays for a
                            // later replay.
                            note.setId(oldId);
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return wrapper;
    }

    /**
     * MASK_GID is used for a change of group.
     */
    public CallbackWrapper updateNote_Group(Note note, Callback callback) {
        return updateNote(NoteData.MASK_GID, note, callback);
    }

    public CallbackWrapper updateNote_Status(Note note, Callback callback) {
        return updateNote(NoteData.MASK_STATUS, note, callback);
    }

    public CallbackWrapper updateNote_Files(Note note, Callback callback) {
        return updateNote(NoteData.MASK_FILES, note, callback);
    }

    /**
     * Notes counterpart of updateSchedule. A seeded note gets a new local id and a CREATE mark;
     * any other note is stored with the mask in its operation value. Once the service accepts the
     * change, an unsynced attachment keeps the note pending as a MASK_FILES update and starts the
     * chain in uploadNoteAttachments.
     */
    public CallbackWrapper updateNote(final long mask, final Note note, final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    note.setUpdateTime(System.currentTimeMillis());
                    // Seeded notes are moved to a new local id (the current time) and stored as
                    // CREATE, as createNote does.
                    if (NoteRepository.initDataIds.contains(note.getId())) {
                        noteRepository.deleteNote(true, new long[]{note.getId()});
                        note.setId(System.currentTimeMillis());
                        note.setCreateTime(System.currentTimeMillis());
                        noteRepository.insertNote(OperationRecord.CREATE, note);
                    }else {
                        // The mask is packed into the stored operation, so retrieveUnsyncedNote
                        // can resend it with the same mask.
                        noteRepository.updateNote(OperationRecord.getUpdateValue(mask), new Note[]{note});
                    }
                    if (cacheRequest()) {
                        if (!wrapper.isCanceled()) {
                            ((Callback) wrapper.getCallback()).onSuccessMainThread();
                        }
                        return;
                    }
                    mLibHandler.updateNote(mask, GsonUtil.toJson(DomainDataMapper.getInstance().transformNote(note)), new ICallback.Stub() {
                        @Override
                        public void onSuccess() {
                            // The row is removed with the true flag, and the branches below then
                            // write the note back through updateNote.
                            noteRepository.deleteNote(true, new Note[]{note});
                            List<Attachment> attachments = note.getAttachmentList();
                            boolean needUpdateAttachment = attachments != null && !attachments.isEmpty();
                            if (needUpdateAttachment) {
                                boolean uploaded = true;
                                for (Attachment attachment : attachments) {
                                    if (!attachment.isSynced()) {
                                        uploaded = false;
                                        break;
                                    }
                                }
                                if (!uploaded) {
                                    // Stays pending as a files update until the attachment chain
                                    // has finished.
                                    noteRepository.updateNote(OperationRecord.getUpdateValue(NoteData.MASK_FILES), new Note[]{note});
                                    if (canUploadAttachment()) {
                                        uploadNoteAttachments(note);
                                    }
                                } else {
                                    noteRepository.updateNote(new Note[]{note});
                                }
                            } else {
                                noteRepository.updateNote(new Note[]{note});
                            }
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onSuccessMainThread();
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return wrapper;
    }

    /**
     * List form; it is converted to an array for the varargs overload.
     */
    public CallbackWrapper deleteNote(final List<Note> notes, final Callback callback) {
        return deleteNote(callback, notes.toArray(new Note[notes.size()]));
    }

    public CallbackWrapper deleteNote(final Note note, final Callback callback) {
        return deleteNote(callback, note);
    }

    /**
     * Same three steps as deleteSchedule: the repository call with false, the service delete, then
     * the repository again with true once the service confirms.
     */
    public CallbackWrapper deleteNote(final Callback callback, final Note... notes) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                noteRepository.deleteNote(false, notes);
                if (cacheRequest()) {
                    if (!wrapper.isCanceled()) {
                        ((Callback) wrapper.getCallback()).onSuccessMainThread();
                    }
                    return;
                }
                try {
                    long[] nids = new long[notes.length];
                    for (int i = 0; i < notes.length; i++) {
                        nids[i] = notes[i].getId();
                    }
                    mLibHandler.deleteNotes(nids, new ICallback.Stub() {
                        @Override
                        public void onSuccess() {
                            noteRepository.deleteNote(true, notes);
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onSuccessMainThread();
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return wrapper;
    }

    /**
     * Reads locally while cacheRequest is true. Otherwise the service's copy is written into the
     * local database through updateNote before being returned, unlike getScheduleById.
     */
    public CallbackWrapper getNoteById(final long nid, final ResultCallback<Note> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cacheRequest()) {
                        Note note = noteRepository.loadNoteById(nid);
                        if (!wrapper.isCanceled()) {
                            ((ResultCallback) wrapper.getCallback()).onSuccessMainThread(note);
                        }
                        return;
                    }
                    mLibHandler.getNoteById(nid, new INoteCallback.Stub() {
                        @Override
                        public void onSuccess(Note note) {
                            // The write happens before the UI callback, so a reload right after
                            // sees the server copy.
                            noteRepository.updateNote(new Note[]{note});
                            if (!wrapper.isCanceled()) {
                                ((ResultCallback) wrapper.getCallback()).onSuccessMainThread(note);
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            if (!wrapper.isCanceled()) {
                                ((ResultCallback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return wrapper;
    }

    /**
     * Always local, as getAllSchedule is.
     */
    public CallbackWrapper getAllNote(final ResultCallback<List<Note>> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (!wrapper.isCanceled()) {
                    ((ResultCallback) wrapper.getCallback()).onSuccessMainThread(noteRepository.loadAllNote());
                }
            }
        });
        return wrapper;
    }

    /**
     * Creates the group locally as CREATE and then, when allowed, asks the service for an id. On
     * success the group is stored under the server id, notes move from the old group id to the new
     * one, and the old local row is deleted, in that order.
     */
    public CallbackWrapper createNoteGroup(final NoteGroup noteGroup, final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                noteRepository.insertNoteGroup(OperationRecord.CREATE, noteGroup);
                // oldId is taken after the local insert, so it is the id of the row stored as
                // CREATE. It is used to remove that row once the server id is known.
                final long oldId = noteGroup.getId();
                // Local only: the CREATE row waits for retrieveUnsyncedNoteGroup.
                if (cacheRequest()) {
                    if (!wrapper.isCanceled()) {
                        ((Callback) wrapper.getCallback()).onSuccessMainThread();
                    }
                    return;
                }
                try {
                    // The service receives id 0, and onError puts the local id back.
                    noteGroup.setId(0);
                    mLibHandler.createNoteGroup(noteGroup, new IIdCallback.Stub() {
                        @Override
                        public void onSuccess(long nid) {
                            // The object now carries the server id, so the insert on the next line
                            // stores a second row beside the CREATE row.
                            noteGroup.setId(nid);
                            noteRepository.insertNoteGroup(0L, noteGroup);
                            // Notes still carrying oldId as their group id are moved to nid before
                            // the old group row is removed.
                            noteRepository.updateGroupId(oldId, nid);
                            // Operation 0L with flag 1L is the form used here, and in
                            // retrieveUnsyncedNoteGroup, to drop the replaced local group row.
                            noteRepository.deleteNoteGroup(0L, 1L, oldId);
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onSuccessMainThread();
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            // The local id is put back; the CREATE row stays for the next replay.
                            noteGroup.setId(oldId);
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return wrapper;
    }

    /**
     * Stores the group with operation UPDATE, then sends it. On success the row is written again
     * with 0L.
     */
    public CallbackWrapper updateNoteGroup(final NoteGroup noteGroup, final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                noteRepository.updateNoteGroup(OperationRecord.UPDATE, noteGroup);
                if (cacheRequest()) {
                    if (!wrapper.isCanceled()) {
                        ((Callback) wrapper.getCallback()).onSuccessMainThread();
                    }
                    return;
                }
                try {
                    mLibHandler.updateNoteGroup(GsonUtil.toJson(DomainDataMapper.getInstance().transformNoteGroup(noteGroup)), new ICallback.Stub() {
                        @Override
                        public void onSuccess() {
                            // 0L marks the group as confirmed by the service.
                            noteRepository.updateNoteGroup(0L, noteGroup);
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onSuccessMainThread();
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return wrapper;
    }

    /**
     * The flag is sent to the service and also encoded into the stored operation through
     * getNoteGroupDeleteValue. retrieveUnsyncedNoteGroup reads it back with getNoteGroupDeleteFlag
     * for a retry.
     */
    public CallbackWrapper deleteNoteGroup(final long gid, final long flag, final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // The stored operation carries both the delete and the flag, so a replay can
                // repeat exactly this call.
                noteRepository.deleteNoteGroup(OperationRecord.getNoteGroupDeleteValue(flag), flag, gid);
                if (cacheRequest()) {
                    if (!wrapper.isCanceled()) {
                        ((Callback) wrapper.getCallback()).onSuccessMainThread();
                    }
                    return;
                }
                try {
                    mLibHandler.deleteNoteGroup(gid, flag, new ICallback.Stub() {
                        @Override
                        public void onSuccess() {
                            // The same flag is used with operation 0L once the service confirms.
                            noteRepository.deleteNoteGroup(0L, flag, gid);
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onSuccessMainThread();
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return wrapper;
    }

    /**
     * Reads locally while cacheRequest is true. Otherwise the server copy is stored with operation
     * 0L and then returned.
     */
    public CallbackWrapper getNoteGroupById(final long gid, final ResultCallback<NoteGroup> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (cacheRequest()) {
                    if (!wrapper.isCanceled()) {
                        ((ResultCallback) wrapper.getCallback()).onSuccessMainThread(noteRepository.loadNoteGroupById(gid));
                    }
                    return;
                }
                try {
                    mLibHandler.getNoteGroupById(gid, new INoteGroupCallback.Stub() {
                        @Override
                        public void onSuccess(NoteGroup noteGroup) {
                            // Insert rather than update, so a group missing locally is added as
                            // well.
                            noteRepository.insertNoteGroup(0L, noteGroup);
                            if (!wrapper.isCanceled()) {
                                ((ResultCallback) wrapper.getCallback()).onSuccessMainThread(noteGroup);
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            if (!wrapper.isCanceled()) {
                                ((ResultCallback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return wrapper;
    }

    /**
     * Always local.
     */
    public CallbackWrapper getAllNoteGroup(final ResultCallback<List<NoteGroup>> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                List<NoteGroup> noteGroups = noteRepository.loadAllNoteGroup();
                if (!wrapper.isCanceled()) {
                    ((ResultCallback) wrapper.getCallback()).onSuccessMainThread(noteGroups);
                }
            }
        });
        return wrapper;
    }

    /**
     * 同步本地数据
     *
     * @param callback
     */
    public CallbackWrapper syncLocalData(final Callback callback) {
        // Pulls schedules, notes and note groups from the service as three parallel streams and
        // stores everything locally with operation 0L. Schedules and notes arrive in pages: each
        // page is written, then the next is requested through the same stub until a result has end
        // set, and then the uc value is saved for the next sync. Note groups arrive as one list
        // that replaces the local table.
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // There are three streams, so the work thread waits for three count-downs, for
                    // at most 10 seconds. The latch only bounds that wait; success is decided by
                    // pending and failed.
                    final CountDownLatch latch = new CountDownLatch(3);
                    final AtomicBoolean failed = new AtomicBoolean(false);
                    final AtomicInteger pending = new AtomicInteger(3);
                    // Counts finished streams. Success is reported only by the call that brings
                    // pending to 0 while no stream has failed. Example: groups finish (3 to 2),
                    // schedules end (2 to 1), notes end (1 to 0), so onSuccessMainThread runs
                    // once. Had notes failed, pending would stay at 1 and only the error would be
                    // reported.
                    final Runnable syncDone = new Runnable() {
                        @Override
                        public void run() {
                            if (pending.decrementAndGet() == 0 && !failed.get() && !wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onSuccessMainThread();
                            }
                        }
                    };
                    ISyncAllScheduleCallback.Stub scheduleSyncCallback = new ISyncAllScheduleCallback.Stub() {
                        @Override
                        public void onSuccess(SyncAllScheduleResult result) {
                            // Each page is written as it arrives, so pages already received stay
                            // stored even if a later page fails.
                            scheduleRepository.insertSchedules(0L, result.scheduleList);
                            if (result.end) {
                                // Saved only after the last page, so an interrupted paging run
                                // restarts from the previous uc.
                                SharedPreferencesUtil.saveScheduleCliUc(result.uc);
                                latch.countDown();
                                syncDone.run();
                            } else {
                                try {
                                    // this is the same stub, so the next page comes back into this
                                    // onSuccess.
                                    mLibHandler.syncAllSchedulePage(
                                            result.seqId, result.sid, SharedPreferencesUtil.getScheduleCliUc(), this);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            // Each failing stream sets failed and reports its own error, while the
                            // other streams keep storing what they receive.
                            failed.set(true);
                            latch.countDown();
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    };
                    // The three requests are started one after another without waiting; their
                    // replies can arrive in any order.
                    mLibHandler.syncAllSchedule(SharedPreferencesUtil.getScheduleCliUc(), scheduleSyncCallback);
                    ISyncAllNoteCallback.Stub noteSyncCallback = new ISyncAllNoteCallback.Stub() {
                        @Override
                        public void onSuccess(SyncAllNoteResult result) {
                            noteRepository.insertNoteList(0L, result.noteList);
                            if (result.end) {
                                SharedPreferencesUtil.saveNoteCliUc(result.uc);
                                latch.countDown();
                                syncDone.run();
                            } else {
                                try {
                                    mLibHandler.syncAllNotePage(result.seqId, result.nid, SharedPreferencesUtil.getNoteCliUc(), this);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            failed.set(true);
                            latch.countDown();
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    };
                    // Notes use their own stored uc, saved separately from the schedule value.
                    mLibHandler.syncAllNote(SharedPreferencesUtil.getNoteCliUc(), noteSyncCallback);
                    // Groups come as one list with no paging, so a single onSuccess finishes this
                    // stream.
                    mLibHandler.syncNoteGroup(new INoteGroupListCallback.Stub() {
                        @Override
                        public void onSuccess(List<NoteGroup> noteGroups) {
                            // The local group table is emptied first, then refilled with the
                            // service's list.
                            noteRepository.truncateNoteGroup();
                            noteRepository.insertNoteGroupList(0L, noteGroups);
                            latch.countDown();
                            syncDone.run();
                        }

                        @Override
                        public void onError(ErrorMsg error) {
                            failed.set(true);
                            latch.countDown();
                            if (!wrapper.isCanceled()) {
                                ((Callback) wrapper.getCallback()).onErrorMainThread(error);
                            }
                        }
                    });
                    // Returns after three count-downs or 10 seconds. Callbacks that arrive later
                    // still write to the repositories and can still report.
                    latch.await(10, TimeUnit.SECONDS);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        return wrapper;
    }

    /**
     * Local filtered query. The wrapper is passed to runOnWorkThread, so a failed rebind reports
     * IPC_DISCONNECT instead of dropping the call.
     */
    public CallbackWrapper findSchedules(final ScheduleFilter filter, final ResultCallback<List<Schedule>> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper(callback);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (!wrapper.isCanceled()) {
                    ((ResultCallback) wrapper.getCallback()).onSuccessMainThread(scheduleRepository.findSchedules(filter));
                }
            }
        }, wrapper);
        return wrapper;
    }


    /**
     * Posted to the work thread. updateOldNoteOrSchedule calls it after an upload, with the
     * attachment already carrying its server id.
     */
    public void replaceNoteAttachment(final long oldId, final Attachment attachment) {
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                noteRepository.replaceAttachment(oldId, attachment);
            }
        });
    }

    /**
     * Schedule counterpart, also posted to the work thread.
     */
    public void replaceScheduleAttachment(final long oldId, final Attachment attachment) {
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                scheduleRepository.replaceAttachment(oldId, attachment);
            }
        });
    }


    /**
     * Runs on the caller's thread and relies on initSDK having set scheduleRepository. Unlike
     * loadScheduleById, it has no null check.
     */
    public void insertScheduleRemindList(List<ScheduleRemind> list) {
        scheduleRepository.insertRemind(list);
    }

    /**
     * Runs directly on the caller's thread.
     */
    public void deleteScheduleRemind(long id) {
        scheduleRepository.deleteScheduleRemind(id);
    }

    /**
     * Runs on the caller's thread; the repository decides which reminder counts as the front one.
     */
    public ScheduleRemind getFrontScheduleRemind() {
        return scheduleRepository.getFrontScheduleRemind();
    }


    /**
     * A variant of the front-reminder lookup, also run on the caller's thread.
     */
    public ScheduleRemind getFrontScheduleRemindByStartTime() {
        return scheduleRepository.getFrontScheduleRemindByStartTime();
    }

    /**
     * Returns null when init has not created the repository, as in a process other than the main
     * one.
     */
    public Schedule loadScheduleById(long id) {
        if (scheduleRepository != null) {
            return scheduleRepository.loadScheduleById(id);
        }
        return null;
    }


    /**
     * An empty result becomes null, so callers must handle null rather than an empty list.
     */
    public List<ScheduleRemind> loadOutAllScheduleRemind() {
        if (scheduleRepository != null) {
            List<RemindEntity> remindEntityList = scheduleRepository.loadOutAllScheduleRemind();
            if (remindEntityList != null && !remindEntityList.isEmpty()) {
                return EntityDomainMapper.getInstance().transformRemindEntities(remindEntityList);
            }
        }
        return null;
    }

    /**
     * Null when the repository is missing; otherwise whatever the repository finds for that id.
     */
    public ScheduleRemind loadScheduleRemindById(long id) {
        if (scheduleRepository != null) {
            return scheduleRepository.loadScheduleRemindById(id);
        }
        return null;
    }

    /**
     * Posts the three replays to the work thread in this order, so their local reads run one after
     * another. Their service replies can arrive in any order.
     */
    public void retrieveUnsyncedRequest() {
        retrieveUnsyncedSchedule();
        retrieveUnsyncedNote();
        retrieveUnsyncedNoteGroup();
    }

    /**
     * 上传未同步的日程信息
     */
    public void retrieveUnsyncedSchedule() {
        // Collects every pending schedule row and replays it: deletes as one batch, creates as one
        // batch, and updates one by one with their stored masks. Successful replies rewrite the
        // local rows; errors are ignored, and the rows stay pending for the next replay.
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the work thread, so this read is in order with writes made by other
                // tasks.
                List<ScheduleWithAllData> unsyncedSchedules = scheduleRepository.loadUnsyncedSchedules();
                final List<Long> deleteIds = new ArrayList<>();
                final List<Schedule> newSchedules = new ArrayList<>();
                final List<Schedule> updateSchedules = new ArrayList<>();
                // Parallel to updateSchedules: index i holds the mask of the schedule at index i.
                final List<Long> updateFlags = new ArrayList<>();
                for (ScheduleWithAllData scheduleWithAllData : unsyncedSchedules) {
                    ScheduleEntity entity = scheduleWithAllData.scheduleEntity;
                    // Rows are sorted by OperationRecord.getOperation. Any other value is skipped.
                    long operation = OperationRecord.getOperation(entity.operation);
                    if (operation == OperationRecord.DELETE) {
                        WLog.d(TAG, "retry delete sch " + entity.id);
                        deleteIds.add(entity.id);
                    } else if (operation == OperationRecord.CREATE) {
                        WLog.d(TAG, "retry create sch " + entity.id);
                        newSchedules.add(EntityDomainMapper.getInstance().transformScheduleEntity(scheduleWithAllData));
                    } else if (operation == OperationRecord.UPDATE) {
                        WLog.d(TAG, "retry update sch " + entity.id);
                        updateSchedules.add(EntityDomainMapper.getInstance().transformScheduleEntity(scheduleWithAllData));
                        updateFlags.add(OperationRecord.getUpdateMask(entity.operation));
                    }
                }
                try {
                    // Empty groups are skipped, so no IPC call is made for them.
                    if (!deleteIds.isEmpty()) {
                        WLog.d(TAG, "batch delete sch size: " + deleteIds.size());
                        final long[] sids = new long[deleteIds.size()];
                        for (int i = 0; i < sids.length; i++) {
                            sids[i] = deleteIds.get(i);
                        }
                        mLibHandler.deleteSchedules(sids, new ICallback.Stub() {
                            @Override
                            public void onSuccess() {
                                // The same id array that was sent is used for the local call with
                                // true.
                                scheduleRepository.deleteSchedule(true, sids);
                            }

                            @Override
                            public void onError(ErrorMsg error) {
                            }
                        });
                    }
                    if (!newSchedules.isEmpty()) {
                        WLog.d(TAG, "batch create sch size: " + newSchedules.size());
                        List<ScheduleData> scheduleDatas = DomainDataMapper.getInstance().transformScheduleList(newSchedules);
                        for (ScheduleData scheduleData : scheduleDatas) {
                            // The local id is copied to cli_sid so the service can echo it back as
                            // cli_oid, which matches each result to its local row.
                            scheduleData.cli_sid = scheduleData.sid;
                        }
                        mLibHandler.batchCreateSchedule(GsonUtil.toJson(scheduleDatas), new IBatchCreateCallback.Stub() {
                            @Override
                            public void onSuccess(List<BatchRetData> ret) {
                                try {
                                    // Maps client id to server id for entries whose ret is 0.
                                    // Example: local ids 5 and 6 are sent; ret holds {cli_oid 5,
                                    // oid 42, ret 0} and {cli_oid 6, ret non-zero}. Only 5 is
                                    // replaced by 42, and 6 stays a CREATE row for the next
                                    // replay.
                                    ArrayMap<Long, Long> map = new ArrayMap<>();
                                    for (BatchRetData retData : ret) {
                                        if (retData.ret == 0) {
                                            map.put(retData.cli_oid, retData.oid);
                                        }
                                    }
                                    List<Long> deleteIds = new ArrayList<>();
                                    List<Schedule> insertSchedules = new ArrayList<>();
                                    for (Schedule schedule : newSchedules) {
                                        // Only matched schedules are moved; unmatched ones keep
                                        // their local row untouched.
                                        if (map.get(schedule.getId()) != null) {
                                            deleteIds.add(schedule.getId());
                                            schedule.setId(map.get(schedule.getId()));
                                            schedule.setOperation(0L);
                                            List<Attachment> attachments = schedule.getAttachments();
                                            if (attachments != null && !attachments.isEmpty()) {
                                                for (Attachment attachment : attachments) {
                                                    attachment.setRefId(schedule.getId());
                                                }
                                                // With attachments the row is stored as a pending
                                                // files update instead of 0L, and only such rows
                                                // start the upload below.
                                                schedule.setOperation(OperationRecord.getUpdateValue(ScheduleData.MASK_FILES));
                                            }
                                            insertSchedules.add(schedule);
                                        }
                                    }
                                    long[] sids = new long[deleteIds.size()];
                                    for (int i = 0; i < sids.length; i++) {
                                        sids[i] = deleteIds.get(i);
                                    }
                                    // All old local rows are removed before the rows under server
                                    // ids are inserted.
                                    scheduleRepository.deleteSchedule(true, sids);
                                    for (Schedule schedule : insertSchedules) {
                                        scheduleRepository.insertSchedule(schedule.getOperation(), schedule);
                                        // A non-zero operation here can only be the files update
                                        // set above.
                                        if (canUploadAttachment() && schedule.getOperation() != 0L) {
                                            uploadScheduleAttachments(schedule);
                                        }
                                    }
                                    if (mContext != null) {
                                        // Tells the app, restricted to its own package, that the
                                        // schedule list changed.
                                        Intent intent = new Intent("ACTION_REFRESH_SCHEDULE_LIST");
                                        intent.setPackage(mContext.getPackageName());
                                        mContext.sendBroadcast(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(ErrorMsg error) {

                            }
                        });
                    }
                    // Each update is sent separately with the mask read from its stored operation.
                    // On success the row is rewritten and the attachment chain starts for any
                    // unsynced file.
                    if (!updateSchedules.isEmpty()) {
                        for (int i = 0; i < updateSchedules.size(); i++) {
                            WLog.d(TAG, "batch update sch size: " + updateSchedules.size());
                            final Schedule schedule = updateSchedules.get(i);
                            mLibHandler.updateSchedule(updateFlags.get(i), GsonUtil.toJson(DomainDataMapper.getInstance().transformSchedule(schedule)), new ICallback.Stub() {
                                @Override
                                public void onSuccess() {
                                    // Written with the overload without an operation value, before
                                    // any upload starts.
                                    scheduleRepository.updateSchedule(new Schedule[]{schedule});
                                    if (canUploadAttachment()) {
                                        uploadScheduleAttachments(schedule);
                                    }
                                }

                                @Override
                                public void onError(ErrorMsg error) {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including one from the mapping, ends the whole replay of this
                    // task, and the remaining groups wait for the next one.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads one attachment per call, the first unsynced one in list order. After that upload
     * succeeds, updateSchedule_FILES sends the schedule again, and its success handler calls back
     * here while another attachment is unsynced. Example: with [A synced, B, C], the chain uploads
     * B, then C, and then the schedule is written with no pending operation.
     */
    private void uploadScheduleAttachments(final Schedule schedule) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final List<Attachment> attachments = schedule.getAttachments();
                if (attachments != null && !attachments.isEmpty()) {
                    WLog.d(TAG, "ready to upload sch attachment, size: " + attachments.size());
                    for (int i = 0; i < attachments.size(); i++) {
                        final Attachment attachment = attachments.get(i);
                        if (!attachment.isSynced()) {
                            final long oldId = attachment.getId();
                            WLog.d(TAG, "ready to upload sch attachment " + oldId);
                            // Marked synced before sending, so the next call in the chain picks
                            // the following attachment.
                            attachment.setSynced(true);
                            uploadAttachment(attachment, schedule, new ProgressCallback() {
                                @Override
                                public void onSuccess() {
                                    WLog.d(TAG, "sch attachment " + attachment.getId() + " success! old id is " + oldId);
                                    // A null callback is passed; this call exists to drive the
                                    // chain and to store the new attachment state.
                                    updateSchedule_FILES(schedule, null);
                                }
                            });
                            // Stops after starting one upload; the rest wait for the chain.
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes the file from the attachment's local path, parsed as a URI, or, when the path is
     * empty, from the app's attachment file named by its id. It posts the file with refId and name
     * to the file host's upload endpoint. oldObject travels as requestObj and later decides which
     * repository is updated.
     */
    public void uploadAttachment(final Attachment attachment, final Object oldObject, final IProgressCallback callback) {
        File f;
        if (TextUtils.isEmpty(attachment.getLocalPath())) {
            f = AppUtils.getAttachmentFile(mContext, attachment.getId());
        } else {
            // Only the path part of the URI is used for the File.
            Uri fileUri = Uri.parse(attachment.getLocalPath());
            f = new File(fileUri.getPath());
        }
        BaseRequest request = new BaseRequest();
        HttpRequestDelegate delegate = new HttpRequestDelegate() {
            @Override
            public void reciveHttpRespondInfo(BaseResponse response) {
                // A null response is ignored, and the callback is not told.
                if (response == null) {
                    return;
                }
                String jsonStr = response.resultMessage;
                try {
                    JSONObject resultObj = null;
                    if (!TextUtils.isEmpty(jsonStr)) {
                        resultObj = new JSONObject(jsonStr);
                    }
                    // Only upload responses are handled; any other request type falls through.
                    switch (response.type) {
                        case REQUEST_TYPE_UPLOADATTACHMENT:
                            parseUploadAttachment(resultObj, attachment, oldObject, callback);
                            break;

                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is reported to the callback as an error.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(new Throwable("数据格式错误"));
                    }
                }
            }
        };
        request.delegate = delegate;
        request.requestLEVEL = 0;
        // Kept on the request as well, while the delegate above closes over the same object.
        request.requestObj = oldObject;
        request.uploadPath = f.getPath();
        request.requestMODE = "UPLOAD_GET";
        request.type = Request_Type.REQUEST_TYPE_UPLOADATTACHMENT;
        Map<String, String> data = new HashMap<>();
        try {
            // refId is the note or schedule id set before the upload, such as the server id
            // assigned in createNote.
            data.put("refId", String.valueOf(attachment.getRefId()));
            data.put("name", attachment.getName());
            request.POSTData = data;
            // The file host comes from HTTPRequestKey, not from the preference read used for the
            // IM host.
            request.requestURL = HTTPRequestKey.getFileHost() + "upload";
            HttpRequestUtil.shareInstance().request(request, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 解析上传附件
     *
     * @param jsonObject
     */
    private void parseUploadAttachment(final JSONObject jsonObject, final Attachment attachment, final Object refObject, final IProgressCallback callback) {
        // Handles a parsed upload reply. On success the attachment takes the server id and is
        // marked synced, the local rows and file are updated, and then the callback is told. A
        // null object returns without a callback; a missing flag or fileObj reports an error.
        if (jsonObject == null) {
            return;
        }
        try {
            // org.json getString coerces a boolean true to "true", so both a boolean and a string
            // value pass.
            if (jsonObject.has("success") && "true".equals(jsonObject.getString("success"))) {
                if (jsonObject.has("fileObj")) {
                    String fileObjString = jsonObject.getJSONObject("fileObj").toString();
                    Attachment remote = GsonUtil.getObject(fileObjString, Attachment.class);
                    // The client-side id, needed to rename the stored file and to find the
                    // attachment row.
                    final long oldId = attachment.getId();
                    attachment.setSynced(true);
                    attachment.setId(remote.getId());
                    // Runs before the callback, so the local rows already hold the server id when
                    // the upload chain continues.
                    updateOldNoteOrSchedule(attachment, oldId, refObject);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onError(new Throwable("数据格式错误"));
                }
            } else if (callback != null) {
                callback.onError(new Throwable("数据格式错误"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * 附件上传成功后更新对应的日程/笔记
     *
     * @param attachment
     * @param oldId
     */
    private void updateOldNoteOrSchedule(Attachment attachment, long oldId, Object refObject) {
        // With no reference object nothing changes, not even the file name. Otherwise the stored
        // file is renamed from the old id to the new one, the matching note or schedule attachment
        // is replaced, and a package-local broadcast carries both ids and the object.
        if (refObject == null) {
            return;
        }
        // Renamed on the calling thread, while the repository change is posted to the work thread.
        AppUtils.renameAttachmentFile(mContext, oldId, attachment.getId());
        if (refObject instanceof Note) {
            replaceNoteAttachment(oldId, attachment);
        } else if (refObject instanceof Schedule) {
            replaceScheduleAttachment(oldId, attachment);
        }
        Intent intent = new Intent("ACTION_ATTACHMENT_UPLOAD_SUCCESS");
        intent.putExtra("EXTRA_ATTACHMENT_OLD_ID", oldId);
        intent.putExtra("EXTRA_ATTACHMENT_NEW_ID", attachment.getId());
        // The cast requires refObject to implement Parcelable, and it runs before the mContext
        // check.
        intent.putExtra("EXTRA_ATTACHMENT_REF_OBJ", (Parcelable) refObject);
        if (mContext != null) {
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
        WLog.d(TAG, "upload success, id is " + attachment.getId() + " old id is " + oldId);
    }

    /**
     * 上传未同步的笔记信息
     */
    private void retrieveUnsyncedNote() {
        // Notes counterpart of retrieveUnsyncedSchedule: one batch delete, one batch create
        // matched through cli_nid, and single updates with their stored masks.
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                List<NoteWithAllData> unsyncedNotes = noteRepository.loadUnsyncedNotes();
                final List<Long> deleteNoteIds = new ArrayList<>();
                final List<Note> newNotes = new ArrayList<>();
                final List<Note> updateNotes = new ArrayList<>();
                final List<Long> updateFlags = new ArrayList<>();
                for (NoteWithAllData note : unsyncedNotes) {
                    NoteEntity noteEntity = note.noteEntity;
                    // Same grouping as for schedules.
                    long operation = OperationRecord.getOperation(noteEntity.operation);
                    if (operation == OperationRecord.DELETE) {
                        deleteNoteIds.add(noteEntity.id);
                        WLog.d(TAG, "retry delete note " + noteEntity.id);
                    } else if (operation == OperationRecord.CREATE) {
                        WLog.d(TAG, "retry create note " + noteEntity.id);
                        newNotes.add(EntityDomainMapper.getInstance().transformNoteWithAllData(note));
                    } else if (operation == OperationRecord.UPDATE) {
                        WLog.d(TAG, "retry update note " + noteEntity.id);
                        updateNotes.add(EntityDomainMapper.getInstance().transformNoteWithAllData(note));
                        updateFlags.add(OperationRecord.getUpdateMask(noteEntity.operation));
                    }
                }
                try {
                    if (!deleteNoteIds.isEmpty()) {
                        WLog.d(TAG, "batch delete note size: " + deleteNoteIds.size());
                        final long[] nids = new long[deleteNoteIds.size()];
                        for (int i = 0; i < nids.length; i++) {
                            nids[i] = deleteNoteIds.get(i);
                        }
                        mLibHandler.deleteNotes(nids, new ICallback.Stub() {
                            @Override
                            public void onSuccess() {
                                // The same nids that were sent are used for the local call with
                                // true.
                                noteRepository.deleteNote(true, nids);
                            }

                            @Override
                            public void onError(ErrorMsg error) {
                            }
                        });
                    }
                    if (!newNotes.isEmpty()) {
                        WLog.d(TAG, "batch create note size: " + newNotes.size());
                        List<NoteData> noteData = DomainDataMapper.getInstance().transformNoteList(newNotes);
                        for (NoteData data : noteData) {
                            // The same echo as for schedules: the local id travels as cli_nid and
                            // comes back as cli_oid.
                            data.cli_nid = data.nid;
                        }
                        mLibHandler.batchCreateNote(GsonUtil.toJson(noteData), new IBatchCreateCallback.Stub() {
                            @Override
                            public void onSuccess(List<BatchRetData> ret) {
                                // Only entries with ret 0 enter the map; other notes stay as
                                // CREATE rows.
                                ArrayMap<Long, Long> map = new ArrayMap<>();
                                for (BatchRetData retData : ret) {
                                    if (retData.ret == 0) {
                                        map.put(retData.cli_oid, retData.oid);
                                    }
                                }
                                List<Long> deleteNoteIds = new ArrayList<>();
                                List<Note> insertNotes = new ArrayList<>();
                                for (Note note : newNotes) {
                                    if (map.get(note.getId()) != null) {
                                        deleteNoteIds.add(note.getId());
                                        note.setId(map.get(note.getId()));
                                        note.setOperation(0L);
                                        List<Attachment> attachments = note.getAttachmentList();
                                        if (attachments != null && !attachments.isEmpty()) {
                                            for (Attachment attachment : attachments) {
                                                attachment.setRefId(note.getId());
                                            }
                                            // A note with attachments gets a pending files update
                                            // instead of 0L, which also gates the upload below.
                                            note.setOperation(OperationRecord.getUpdateValue(NoteData.MASK_FILES));
                                        }
                                        insertNotes.add(note);
                                    }
                                }
                                long[] nids = new long[deleteNoteIds.size()];
                                for (int i = 0; i < nids.length; i++) {
                                    nids[i] = deleteNoteIds.get(i);
                                }
                                // Old local rows go first, then the notes are inserted under their
                                // server ids.
                                noteRepository.deleteNote(true, nids);
                                for (Note note : insertNotes) {
                                    noteRepository.insertNote(note.getOperation(), note);
                                    if (canUploadAttachment() && note.getOperation() != 0L) {
                                        uploadNoteAttachments(note);
                                    }
                                }
                                // Package-local refresh broadcast for the note list.
                                if (mContext != null) {
                                    Intent intent = new Intent("ACTION_REFRESH_NOTE_LIST");
                                    intent.setPackage(mContext.getPackageName());
                                    mContext.sendBroadcast(intent);
                                }
                            }

                            @Override
                            public void onError(ErrorMsg error) {

                            }
                        });
                    }
                    if (!updateNotes.isEmpty()) {
                        for (int i = 0; i < updateNotes.size(); i++) {
                            WLog.d(TAG, "batch update note size: " + updateNotes.size());
                            final Note note = updateNotes.get(i);
                            // updateFlags.get(i) is the mask stored for updateNotes.get(i).
                            mLibHandler.updateNote(updateFlags.get(i), GsonUtil.toJson(DomainDataMapper.getInstance().transformNote(note)), new ICallback.Stub() {
                                @Override
                                public void onSuccess() {
                                    noteRepository.updateNote(new Note[]{note});
                                    if (canUploadAttachment()) {
                                        uploadNoteAttachments(note);
                                    }
                                }

                                @Override
                                public void onError(ErrorMsg error) {

                                }
                            });
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same one-at-a-time chain as uploadScheduleAttachments. Each success calls updateNote_Files,
     * whose success path calls back here while an attachment is still unsynced.
     */
    private void uploadNoteAttachments(final Note note) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final List<Attachment> attachments = note.getAttachmentList();
                if (attachments != null && !attachments.isEmpty()) {
                    WLog.d(TAG, "ready to upload note attachment, size: " + attachments.size());
                    for (int i = 0; i < attachments.size(); i++) {
                        final Attachment attachment = attachments.get(i);
                        if (!attachment.isSynced()) {
                            final long oldId = attachment.getId();
                            WLog.d(TAG, "ready to upload note attachment " + oldId);
                            attachment.setSynced(true);
                            uploadAttachment(attachment, note, new ProgressCallback() {
                                @Override
                                public void onSuccess() {
                                    WLog.d(TAG, "note attachment " + attachment.getId() + " success! old id is " + oldId);
                                    // A null callback is passed; the call drives the chain.
                                    updateNote_Files(note, null);
                                }
                            });
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 上传未同步的笔记组信息
     */
    public void retrieveUnsyncedNoteGroup() {
        // Replays pending group rows with one service call each. Deletes use the flag decoded from
        // the stored operation. Creates swap the local id for the server id, as createNoteGroup
        // does. Updates are rewritten with 0L on success.
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                List<NoteGroupEntity> unsyncedGroup = noteRepository.loadUnsyncedGroup();
                final List<Long> deleteGroupIds = new ArrayList<>();
                // Parallel to deleteGroupIds, index by index.
                final List<Long> flags = new ArrayList<>();
                final List<NoteGroup> newGroups = new ArrayList<>();
                final List<NoteGroup> updateGroups = new ArrayList<>();
                for (NoteGroupEntity group : unsyncedGroup) {
                    long operation = OperationRecord.getOperation(group.operation);
                    if (operation == OperationRecord.DELETE) {
                        deleteGroupIds.add(group.id);
                        // The flag comes back out of the same operation value that deleteNoteGroup
                        // stored.
                        flags.add(OperationRecord.getNoteGroupDeleteFlag(group.operation));
                        WLog.d(TAG, "retry delete note group " + group.id);
                    } else if (operation == OperationRecord.CREATE) {
                        newGroups.add(EntityDomainMapper.getInstance().transformNoteGroupEntity(group));
                        WLog.d(TAG, "retry create note group " + group.id);
                    } else if (operation == OperationRecord.UPDATE) {
                        updateGroups.add(EntityDomainMapper.getInstance().transformNoteGroupEntity(group));
                        WLog.d(TAG, "retry update note group " + group.id);
                    }
                }
                try {
                    if (!deleteGroupIds.isEmpty()) {
                        WLog.d(TAG, "batch delete note group size: " + deleteGroupIds.size());
                        for (int i = 0; i < deleteGroupIds.size(); i++) {
                            final long id = deleteGroupIds.get(i);
                            final long flag = flags.get(i);
                            // Each group is deleted with its own call and its own flag.
                            mLibHandler.deleteNoteGroup(id, flag, new ICallback.Stub() {
                                @Override
                                public void onSuccess() {
                                    noteRepository.deleteNoteGroup(0L, flag, id);
                                }

                                @Override
                                public void onError(ErrorMsg error) {

                                }
                            });
                        }
                    }
                    if (!newGroups.isEmpty()) {
                        WLog.d(TAG, "batch create note group size: " + newGroups.size());
                        for (int i = 0; i < newGroups.size(); i++) {
                            final NoteGroup group = newGroups.get(i);
                            // Local id, needed to move notes and remove the old row once the
                            // server id is known.
                            final long old = group.getId();
                            mLibHandler.createNoteGroup(group, new IIdCallback.Stub() {
                                @Override
                                public void onSuccess(long nid) {
                                    group.setId(nid);
                                    noteRepository.insertNoteGroup(0L, group);
                                    // Notes move to the new group id before the old row is removed
                                    // on the next line.
                                    noteRepository.updateGroupId(old, nid);
                                    noteRepository.deleteNoteGroup(0L, 1L, old);

                                }

                                @Override
                                public void onError(ErrorMsg error) {

                                }
                            });
                        }
                    }
                    if (!updateGroups.isEmpty()) {
                        WLog.d(TAG, "batch update note group size: " + updateGroups.size());
                        for (int i = 0; i < updateGroups.size(); i++) {
                            final NoteGroup group = updateGroups.get(i);
                            // Sent as JSON, while createNoteGroup passes the object itself.
                            mLibHandler.updateNoteGroup(GsonUtil.toJson(DomainDataMapper.getInstance().transformNoteGroup(group)), new ICallback.Stub() {
                                @Override
                                public void onSuccess() {
                                    noteRepository.updateNoteGroup(0L, group);
                                }

                                @Override
                                public void onError(ErrorMsg error) {

                                }
                            });
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Needs mContext, so it does nothing when initSDK has not run in the main process. It
     * registers, once per client, one high-importance channel with vibration under the id
     * "NOTIFICATION_CHANNEL_DEFAULT".
     */
    private void createNotificationChannel() {
        if (mContext == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The field is assigned before the manager call, so a second call is skipped even
                // if the manager was null.
                if (mNotificationChannel == null) {
                    // Create the NotificationChannel, but only on API 26+ because
                    // the NotificationChannel class is new and not in the support library
                    String channelName = mContext.getString(R.string.sch_cooperate);
                    mNotificationChannel = new NotificationChannel("NOTIFICATION_CHANNEL_DEFAULT", channelName, NotificationManager.IMPORTANCE_HIGH);
                    mNotificationChannel.enableVibration(true);
                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mNotificationChannel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getScheduleRemindTitle() {
        // Falls back to a built-in text when no context is set.
        return mContext != null ? mContext.getString(R.string.sch_lib_message_has_remind) : "您有一条安排提醒";
    }

    /**
     * Returns the same day at 08:00:00 in the default time zone, with milliseconds left unchanged.
     * Example: 14:35:20.250 becomes 08:00:00.250 of that day, and a time before 08:00 moves
     * forward to 08:00.
     */
    public long getDayInitial(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns true, so every branch guarded by it starts uploads.
     */
    private boolean canUploadAttachment() {
        return true;
    }
}
