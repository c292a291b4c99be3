/*
 * Wraps the single native schedule engine in one process-wide client that sends schedule, note and
 * notebook requests and routes their later answers back to callers. initImClient must run first:
 * it sets up CallbackHandler, prepares the app directory and, if the engine accepts the init,
 * registers this object as the engine's result sink. Most request methods draw a sequence id from
 * the engine, register the caller's callback under that id, then send the id with the request, so
 * the result string that later reaches IMPublicCallback can be matched to it. Connection and
 * message listeners live in static fields shared by every user of the client.
 */
package com.zalmevel.teams.schedule.core;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.teams.schedule.IConnectionStatusListener;
import com.zalmevel.teams.schedule.IReceiveMessageListener;
import com.zalmevel.teams.schedule.callback.Callback;
import com.zalmevel.teams.schedule.callback.CallbackHandler;
import com.zalmevel.teams.schedule.callback.LoginCallback;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.ipc.result.SyncAllNoteResult;
import com.zalmevel.teams.schedule.ipc.result.SyncAllScheduleResult;
import com.zalmevel.teams.schedule.json.BatchRetData;
import com.zalmevel.teams.schedule.json.NoteGroupData;
import com.zalmevel.teams.schedule.listener.FakeConnectStatusListener;
import com.zalmevel.teams.schedule.listener.FakeMessageListener;
import com.zalmevel.teams.schedule.util.AppUtils;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.WLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class NativeClient {
    public static final String TAG = "NativeClient";

    /**
     * Engine singleton fetched once in the constructor; every native call in this class goes
     * through it.
     */
    private ScheduleEngine nativeObj;
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed client.
     */
    private static volatile NativeClient client;
    /**
     * Static, so one listener is shared process-wide; reads go through the static getters, which
     * never return null.
     */
    private static IConnectionStatusListener mIConnectionStatusListener;
    private static IReceiveMessageListener mIReceiveMessageListener;


    private NativeClient() {
        this.nativeObj = ScheduleEngine.getInstance();
    }

    public static NativeClient getInstance() {
        // The first check skips locking once the client exists; the second, inside the lock, stops
        // two threads that both saw null from each building a client.
        if (client == null) {
            synchronized (NativeClient.class) {
                if (client == null) {
                    client = new NativeClient();
                }
            }
        }
        return client;
    }

    /**
     * 加载业务的so动态库
     *
     * @param logicLibPath 业务动态库so 路径
     */
    public void loadLibrary(String logicLibPath) {
        // Loads a further library by file path, in addition to the one the engine class loads when
        // it is first initialized.
        nativeObj.loadLibrary(logicLibPath);
    }

    /**
     * 功能：初始化 ImCli库，注册回调并设置数据库路径
     *
     * @param context
     * @param appKey
     * @param uid    null 没登录的情况
     * @param cid    null 没登录的情况
     * @return 始终返回 true
     */
    public boolean initImClient(Context context, String appKey, String uid, String cid) {
        // CallbackHandler is set up before anything can register a callback in it.
        CallbackHandler.init(context);
        File dir = new File(AppUtils.getAppDir(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The app directory path, created just above if it was missing, is handed to the engine as
        // its db_path argument.
        String path = dir.getPath();
        boolean isSuccess = nativeObj.InitImClient(appKey, DEV_TYPE, uid, getExtraInfo(), "ANDROID", path, cid);
        // Registering this instance together with the name IMPublicCallback gives the engine a
        // Java entry point for its responses; both this step and the database path below run only
        // when the engine accepted the init.
        if (isSuccess) {
            // 设置回调
            nativeObj.SetPublicCallback(this, "IMPublicCallback");
        }
        if (isSuccess)
            nativeObj.SetDataBasePath("data/data/" + context.getPackageName());
        return true;
    }

    /**
     * Json extra 例子 ：
     * <p>
     * {"n":"HUAWEI-RY-AL00","m":"RY-AL00","v":"8.0.0"}
     *
     * @return 设备信息json，出错时为空串
     */
    private String getExtraInfo() {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            // Avoids writing the manufacturer twice: with manufacturer M1 and model X2 the name is
            // "M1-X2", while a model "M1 X2" already contains M1 and is used alone. The contains
            // check is case-sensitive.
            if (android.os.Build.MODEL.contains(android.os.Build.MANUFACTURER)) {
                jsonObject.put("n", android.os.Build.MODEL);
            } else {
                jsonObject.put("n", (android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL));
            }
            jsonObject.put("m", android.os.Build.MODEL);
            jsonObject.put("v", (android.os.Build.VERSION.RELEASE));
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject != null ? jsonObject.toString() : "";
    }

    /**
     * 获取一个不重复的系列号
     */
    public long GetSeqId() {
        return nativeObj.GetSeqId();
    }

    /**
     * 获取客户端的发送消息的标识
     *
     * @return 消息标识
     */
    public String GetCliMsgId() {
        return nativeObj.GetCliMsgId();
    }

    /**
     * 这接口要在连接Im后使用才有数据  获取当前的servId  即 id 字典序最高的值
     *
     * @return 字符串
     */
    public String GetMaxMsgId() {
        return nativeObj.GetMaxMsgId();
    }

    /**
     * 这接口要在连接Im后使用才有数据  获取当前的servId  即 id 字典序最低的值
     *
     * @return 字符串
     */
    public String GetMinMsgId() {
        return nativeObj.GetMinMsgId();
    }

    /**
     * 判断与服务器是否保持有连接
     *
     * @return 是否有连接
     */
    public boolean IsConnected() {
        return nativeObj.IsConnected();
    }

    /**
     * 功能：客户端网络状态变化
     */
    public void OnAppNetworkChange(long eNType, String ip, String port, String username, String passwd, long eAuthType) {
        // A fresh sequence id is drawn, but no callback is registered under it, so no caller waits
        // on an answer to this call.
        long seqId = nativeObj.GetSeqId();
        nativeObj.OnAppNetworkChange(eNType, seqId, ip, port, username, passwd, eAuthType);
    }

    /**
     * 调试：设置是否打印日志
     *
     * @param showLog
     */
    public boolean setDebug(boolean showLog) {
        boolean isSuccess = nativeObj.ShowLog(showLog);
        WLog.i(TAG, "setDebug:" + isSuccess);
        return isSuccess;
    }

    public boolean SetImServerAddr(String host, String port) {
        boolean isSuccess = nativeObj.SetImServerAddr(host, port);
        if (isSuccess) {
            WLog.v(TAG, "IM服务器地址设置成功");
        } else {
            WLog.e(TAG, "IM服务器地址设置失败");
        }
        return isSuccess;
    }

    /**
     * 设置主站
     *
     * @param host 地址
     * @return 是否成功
     */
    public boolean SetHttpHost(String host) {
        return nativeObj.SetHttpHost(host);
    }


    /**
     * Im 当前状态的拉取
     */
    public boolean GetStatus(String host) {
        // As in OnAppNetworkChange, the id is used without a registered callback; only the
        // engine's immediate answer is logged and returned.
        long GetSeqId = nativeObj.GetSeqId();
        boolean isSuccess = nativeObj.GetStatus(GetSeqId, host);
        if (isSuccess) {
            WLog.v(TAG, "IM状态拉取成功");
        } else {
            WLog.e(TAG, "IM状态拉取失败");
        }
        return isSuccess;
    }

    /**
     * 登录Im 需要在initImClient 之后调用
     *
     * @param gcid          ： 与 host 不能同时为空
     * @param host          ： 与 gcid 不能同时为空
     * @param token         ： 可以传入null,或者长度大于0。
     * @param eOrg_type     ： 1 user，2 group
     * @param network_codes ： 可以传入null,或者长度大于0。
     */
    public void LoginIm(String gcid, String host, String token, long eOrg_type, String network_codes, LoginCallback callback) {

        // TextUtils.isEmpty treats null and "" alike, so the call is rejected only when both gcid
        // and host are null or empty; either one alone is enough.
        if (TextUtils.isEmpty(gcid) && TextUtils.isEmpty(host)) {
            throw new IllegalArgumentException("gcid 或 uid 或 uid 参数异常");
        }
        long seq_id = nativeObj.GetSeqId();
        // Registered before the engine call so the callback is already in place when an answer
        // carrying this id is handled.
        CallbackHandler.registerCallback(seq_id, callback);
        // The login outcome reaches the caller only through callback: a call the engine refuses
        // gets no answer, so it is reported here.
        boolean isSuccess = nativeObj.LoginIm(seq_id, gcid, host, token, eOrg_type, network_codes);
        WLog.i(TAG, "LoginIm:" + isSuccess);
        if (!isSuccess) {
            CallbackHandler.unregisterCallback(seq_id);
            callback.onError(ErrorMsg.MSG_SEND_FAIL);
        }
    }

    /**
     * 登出Im 需要在initImClient 之后调用
     *
     * @return 是否成功
     */
    public boolean LogoutIm() {
        // Only the engine's immediate answer is returned; no callback is tied to this sequence id.
        long seqId = nativeObj.GetSeqId();
        boolean isSuccess = nativeObj.LogoutIm(seqId);
        WLog.i(TAG, "LogoutIm:" + isSuccess);
        return isSuccess;
    }

    /**
     * 强行登入聊天ImCli
     *
     * @return 是否成功
     */
    public boolean ForceLoginIm() {
        long seqId = nativeObj.GetSeqId();
        boolean isSuccess = nativeObj.ForceLoginIm(seqId);
        WLog.i(TAG, "ForceLoginIm:" + isSuccess);
        return isSuccess;
    }

    /**
     * 已废弃，始终返回 false
     */
    @Deprecated
    public boolean SyncSchedule(long id, long version, String schedule) {
        return false;
    }

    /**
     * 1.1.创建日程
     * <p>
     * ＊@Param：json：json字符串
     * ＊Json 例子：{"trigger_time":"2015-11-3
     * 16:30:00","title":"我是title","content":"某人创建同步日程","repeat_type":2}
     * ＊@Return：true
     * ＊@Return：false
     */
    public boolean CreateSchedule(String json, ResultCallback<Long> cb) {
        long seqId = nativeObj.GetSeqId();
        // Same pattern as every request below: the id from GetSeqId keys cb in CallbackHandler,
        // and the engine gets that same id, so the result string later passed to IMPublicCallback
        // reaches cb. The returned boolean is the engine's answer to the call itself, not the
        // outcome of the request.
        CallbackHandler.registerCallback(seqId, cb);
        return nativeObj.CreateSchedule(seqId, json);
    }


    /**
     * 1.1.1 批量创建日程
     * ＊@Param：json：json字符串 (json 必须可以json对象解析)
     * ＊json ：格式：[request, request, request]  request:看create 详情
     * ＊@Return：true
     * ＊@Return：false
     */
    public boolean BatchCreateSchedule(String json, ResultCallback<List<BatchRetData>> cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        return nativeObj.BatchCreateSchedule(seqId, json);
    }

    /**
     * 功能：修改日程
     * ＊@Param：scheduleId 日程id
     * ＊@Param：json：json字符串
     * ＊json例子：{"trigger_time":"2015-11-3
     * 16:30:00","title":"我是title","content":"某人创建同步日程","repeat_type":2}
     * ＊@Return：true
     * ＊@Return：false
     */
    public boolean UpdateSchedule(long scheduleId, String json, Callback cb) {
        long seq_id = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seq_id, cb);
        return nativeObj.UpdateSchedule(seq_id, scheduleId, json);
    }

    /**
     * 功能：删除日程
     * ＊@Param：scheduleId 日程id数组，以 [1, 2, 3] 的形式传给底层
     * ＊@Return：true
     * ＊@Return：false
     */
    public boolean DelSchedule(long[] scheduleId, Callback cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        // Arrays.toString renders {1, 2, 3} as "[1, 2, 3]" and an empty array as "[]"; a null
        // array becomes the string "null".
        return nativeObj.DelSchedule(seqId, Arrays.toString(scheduleId));
    }

    /**
     * 获取日程
     * <p>
     * ＊@Param scheduleId：日程id
     */
    public boolean GetSchedule(long scheduleId, ResultCallback<Schedule> cb) {
        long seq_id = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seq_id, cb);
        // The id travels as decimal text, e.g. 42 becomes "42".
        return nativeObj.GetSchedule(seq_id, scheduleId + "");
    }

    /**
     * 同步所有日程
     * ＊@Param：GetSeqId 为 -1 时自动获取系列号
     * ＊@Return：true
     * ＊@Return：false
     */
    public boolean SyncAllSchedule(long GetSeqId, long version, long token, ResultCallback<SyncAllScheduleResult> cb) {
        // -1 means draw a new id; any other value is used unchanged as both the engine sequence id
        // and the callback key.
        long seqId = GetSeqId == -1 ? nativeObj.GetSeqId() : GetSeqId;
        CallbackHandler.registerCallback(seqId, cb);
        // The token is sent as decimal text, e.g. 7 becomes "7".
        return nativeObj.SyncAllSchedule(seqId, version, token + "");
    }

    /**
     * 2.1.创建笔记
     * ＊@Param：json 格式 {"sub_id":1,"title":"title","content":"content"}
     */
    public boolean createNote(String json, ResultCallback<Long> cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        return nativeObj.CreateNote(seqId, json);
    }

    /**
     * 2.1.1.批量创建笔记
     * ＊@Param：json 格式 [request, request, request]  request:看create 详情
     * ＊@Return：true
     * ＊@Return：false
     */
    public boolean BatchCreateNote(String json, ResultCallback<List<BatchRetData>> cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        return nativeObj.BatchCreateNote(seqId, json);
    }

    /**
     * ＊功能：2.2.修改笔记
     * ＊@Param：noteId 笔记id
     * ＊@Param：content：json字符串
     */
    public boolean updateNote(long noteId, String content, Callback cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        return nativeObj.UpdateNote(seqId, noteId, content);
    }

    /**
     * ＊功能：2.3.删除笔记
     * ＊@Param：noteIds 笔记id数组，以 [1, 2, 3] 的形式传给底层
     */
    public boolean delNote(long[] noteIds, Callback cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        // Same list form as DelSchedule: ids {5, 9} are sent as "[5, 9]".
        return nativeObj.DelNote(seqId, Arrays.toString(noteIds));
    }

    /**
     * ＊功能：2.4.获取笔记
     * ＊@Param：instanceId 笔记id
     * <p>
     * ＊@Return：true
     * ＊@Return：false
     */
    public boolean getNote(long instanceId, ResultCallback<Note> cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        return nativeObj.GetNote(seqId, instanceId + "");
    }


    /**
     * ＊功能：2.5.创建笔记本
     * ＊@Param：noteGroup 笔记本，取 name、color、sort 转成json
     * ＊@Return：true
     * ＊@Return：false
     */
    public boolean createNoteGroup(NoteGroup noteGroup, ResultCallback<Long> cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        // Only name, color and sort are copied. Color goes through String.valueOf, so a color of 3
        // is stored as the string "3" in the JSON that GsonUtil produces.
        NoteGroupData data = new NoteGroupData();
        data.name = noteGroup.getName();
        data.color = String.valueOf(noteGroup.getColor());
        data.sort = noteGroup.getSort();
        return nativeObj.CreateNoteGroup(seqId, GsonUtil.toJson(data));
    }

    /**
     * ＊功能：2.6.修改笔记本
     * ＊@Param：json：json字符串, 格式{"group_id":1,"name":"默认笔记本","color":0,"is_official":0}
     * ＊@Return：true
     * ＊@Return：false
     */
    public boolean updateNoteGroup(String json, Callback cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        return nativeObj.UpdateNoteGroup(seqId, json);
    }

    /**
     * ＊功能：2.7.删除笔记本
     * ＊@Param：instanceId 被删除的笔记本id
     * ＊@Param：version 版本
     * ＊@Return：true
     * ＊@Return：false
     */
    public boolean delNoteGroup(long instanceId, long version, Callback cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        // The group id is sent as decimal text; the version is passed through as a number.
        return nativeObj.DelNoteGroup(seqId, instanceId + "", version);
    }

    /**
     * ＊功能：2.8.获取笔记本
     * ＊@Param：instanceId 笔记本id
     * ＊@Return：true
     * ＊@Return：false
     */
    public boolean getNoteGroup(long instanceId, ResultCallback<NoteGroup> cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        return nativeObj.GetNoteGroup(seqId, instanceId + "");
    }

    /**
     * ＊获取所有笔记本
     */
    public boolean syncNoteGroup(ResultCallback<List<NoteGroup>> cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        return nativeObj.SyncNoteGroup(seqId);
    }

    /**
     * ＊功能：同步笔记返回结果
     *
     * @param Ver 需要向服务器请求的所有版本
     */
    public boolean syncNote(long id, long Ver, String json, ResultCallback<Note> cb) {
        long seqId = nativeObj.GetSeqId();
        CallbackHandler.registerCallback(seqId, cb);
        return nativeObj.SyncNote(seqId, id, Ver, json);
    }

    /**
     * ＊功能：同步所有笔记
     *
     * @param seqId 为 -1 时自动获取系列号
     * @param Ver   需要向服务器请求的版本
     * @param Id    以字符串形式传给底层
     */
    public boolean syncAllNote(long seqId, long Ver, long Id, ResultCallback<SyncAllNoteResult> cb) {
        // Same -1 rule as SyncAllSchedule; Id is sent as decimal text.
        seqId = seqId == -1 ? nativeObj.GetSeqId() : seqId;
        CallbackHandler.registerCallback(seqId, cb);
        return nativeObj.SyncAllNote(seqId, Ver, Id + "");
    }

    /**
     * Im 响应结果的返回
     *
     * @param result
     */
    public void IMPublicCallback(String result) {
        try {
            // Each result string from the engine goes to CallbackHandler.handle. Any exception is
            // caught and printed, so it does not propagate back into the engine that invoked this
            // method.
            CallbackHandler.handle(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null clears the listener; the next getConnectionStatusListener call then installs a
     * fake one.
     */
    public void setConnectionStatusListener(IConnectionStatusListener mIConnectionStatusListener) {
        NativeClient.mIConnectionStatusListener = mIConnectionStatusListener;
    }

    public static IConnectionStatusListener getConnectionStatusListener() {
        // A FakeConnectStatusListener is put in place on first read so callers can use the result
        // without a null check; it stays until the setter replaces it.
        if (mIConnectionStatusListener == null) {
            mIConnectionStatusListener = new FakeConnectStatusListener();
        }
        return mIConnectionStatusListener;
    }

    public void setReceiveMessageListener(IReceiveMessageListener mIReceiveMessageListener) {
        NativeClient.mIReceiveMessageListener = mIReceiveMessageListener;
    }

    public static IReceiveMessageListener getReceiveMessageListener() {
        // Same lazy fallback as the connection listener, using FakeMessageListener.
        if (mIReceiveMessageListener == null) {
            mIReceiveMessageListener = new FakeMessageListener();
        }
        return mIReceiveMessageListener;
    }


    /**
     * Passed to InitImClient as its dev_type argument.
     */
    private static final int DEV_TYPE = 1;// Dev type

}
