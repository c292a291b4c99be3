/*
 * Routes JSON callback strings to parsers chosen by their integer "imcbtype" code, and serves
 * error text read from a bundled asset. init must run first. It loads error_code.json into
 * errorMap and fills parserArrayMap, and before that handle finds no parser for any code. handle
 * then parses each incoming string, looks up the parser for its code and delegates to it.
 * Separately, a static long-keyed map holds callback objects that callers register and later fetch
 * or remove by a hash value. All state is static, so one set of maps is shared by the whole
 * process.
 */
package com.zalmevel.teams.schedule.callback;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zalmevel.teams.schedule.callback.parser.BatchCreateCallbackParser;
import com.zalmevel.teams.schedule.callback.parser.BeForceLogoutParser;
import com.zalmevel.teams.schedule.callback.parser.CallbackParser;
import com.zalmevel.teams.schedule.callback.parser.CreateNoteCallbackParser;
import com.zalmevel.teams.schedule.callback.parser.CreateNoteGroupCallbackParser;
import com.zalmevel.teams.schedule.callback.parser.CreateScheduleCallbackParser;
import com.zalmevel.teams.schedule.callback.parser.GetNoteCallbackParser;
import com.zalmevel.teams.schedule.callback.parser.GetNoteGroupCallbackParser;
import com.zalmevel.teams.schedule.callback.parser.GetScheduleCallbackParser;
import com.zalmevel.teams.schedule.callback.parser.LoginCallbackParser;
import com.zalmevel.teams.schedule.callback.parser.LogoutCallbackParser;
import com.zalmevel.teams.schedule.callback.parser.NotifyNewNoteGroupParser;
import com.zalmevel.teams.schedule.callback.parser.NotifyNewNoteParser;
import com.zalmevel.teams.schedule.callback.parser.NotifyNewScheduleParser;
import com.zalmevel.teams.schedule.callback.parser.NotifyNoteDeletedParser;
import com.zalmevel.teams.schedule.callback.parser.NotifyNoteGroupDeletedParser;
import com.zalmevel.teams.schedule.callback.parser.NotifyNoteGroupUpdatedParser;
import com.zalmevel.teams.schedule.callback.parser.NotifyNoteUpdatedParser;
import com.zalmevel.teams.schedule.callback.parser.NotifyScheduleDeletedParser;
import com.zalmevel.teams.schedule.callback.parser.NotifyScheduleUpdatedParser;
import com.zalmevel.teams.schedule.callback.parser.SimpleCallbackParser;
import com.zalmevel.teams.schedule.callback.parser.SyncNoteGroupsCallbackParser;
import com.zalmevel.teams.schedule.callback.parser.SyncNotesCallbackParser;
import com.zalmevel.teams.schedule.callback.parser.SyncSchedulesCallbackParser;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.LogUtils;
import com.zalmevel.teams.schedule.util.WLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

//回调处理类
public class CallbackHandler {
    private static final String TAG = CallbackHandler.class.getSimpleName();
    /**
     * Maps each callback code to the parser that handles it. One parser instance may serve several
     * codes, and a code may be mapped to null, which handle treats the same as an absent code.
     */
    private static final ArrayMap<Integer, CallbackParser> parserArrayMap = new ArrayMap<>();
    /**
     * Maps error codes to messages from error_code.json. It holds only entries with a non-zero
     * code and a non-empty message.
     */
    private static final SparseArray<String> errorMap = new SparseArray<>();
    /**
     * Holds callback objects keyed by the long value callers pass to registerCallback. Entries
     * stay until unregisterCallback removes them.
     */
    private static final LongSparseArray<Object> mIpcCallbackProxyMap = new LongSparseArray<>();

    /**
     * Call this once before handle or getErrorMsgFromCode. Calling it again reloads the error
     * codes and re-puts every parser, and the new instances replace the old ones.
     */
    public static void init(Context context) {
        getErrorCodeFromJson(context);
        // A single SimpleCallbackParser is reused for all six plain update and delete result
        // codes. LOGIN and FORCE_LOGIN likewise share one LoginCallbackParser.
        SimpleCallbackParser simpleCallbackParser = new SimpleCallbackParser();
        LoginCallbackParser loginCallbackParser = new LoginCallbackParser();

        parserArrayMap.put(ICallbackCode.CODE_LOGIN, loginCallbackParser);
        parserArrayMap.put(ICallbackCode.CODE_LOGOUT, new LogoutCallbackParser());
        parserArrayMap.put(ICallbackCode.CODE_FORCE_LOGIN, loginCallbackParser);
        parserArrayMap.put(ICallbackCode.NOTIFY_FORCE_LOGOUT, new BeForceLogoutParser());
        parserArrayMap.put(ICallbackCode.CODE_CREATE_SCHEDULE, new CreateScheduleCallbackParser());
        parserArrayMap.put(ICallbackCode.NOTIFY_NEW_SCHEDULE, new NotifyNewScheduleParser());
        parserArrayMap.put(ICallbackCode.CODE_UPDATE_SCHEDULE, simpleCallbackParser);
        parserArrayMap.put(ICallbackCode.NOTIFY_UPDATE_SCHEDULE, new NotifyScheduleUpdatedParser());
        parserArrayMap.put(ICallbackCode.CODE_DELETE_SCHEDULE, simpleCallbackParser);
        parserArrayMap.put(ICallbackCode.NOTIFY_SCHEDULE_DELETE, new NotifyScheduleDeletedParser());
        parserArrayMap.put(ICallbackCode.CODE_GET_SCHEDULE, new GetScheduleCallbackParser());
        // SYNC_SCHEDULE, and SYNC_NOTE further down, are stored with a null parser. A callback
        // carrying either code is logged as having no parser.
        parserArrayMap.put(ICallbackCode.CODE_SYNC_SCHEDULE, null);
        parserArrayMap.put(ICallbackCode.CODE_SYNC_ALL_SCHEDULE, new SyncSchedulesCallbackParser());
        parserArrayMap.put(ICallbackCode.CODE_CREATE_NOTE, new CreateNoteCallbackParser());
        parserArrayMap.put(ICallbackCode.NOTIFY_CREATE_NOTE, new NotifyNewNoteParser());
        parserArrayMap.put(ICallbackCode.CODE_UPDATE_NOTE, simpleCallbackParser);
        parserArrayMap.put(ICallbackCode.NOTIFY_UPDATE_NOTE, new NotifyNoteUpdatedParser());
        parserArrayMap.put(ICallbackCode.CODE_DEL_NOTE, simpleCallbackParser);
        parserArrayMap.put(ICallbackCode.NOTIFY_DEL_NOTE, new NotifyNoteDeletedParser());
        parserArrayMap.put(ICallbackCode.CODE_GET_NOTE, new GetNoteCallbackParser());
        parserArrayMap.put(ICallbackCode.CODE_CREATE_NOTE_GROUP, new CreateNoteGroupCallbackParser());
        parserArrayMap.put(ICallbackCode.NOTIFY_CREATE_NOTE_GROUP, new NotifyNewNoteGroupParser());
        parserArrayMap.put(ICallbackCode.CODE_UPDATE_NOTE_GROUP, simpleCallbackParser);
        parserArrayMap.put(ICallbackCode.NOTIFY_UPDATE_NOTE_GROUP, new NotifyNoteGroupUpdatedParser());
        parserArrayMap.put(ICallbackCode.CODE_DELETE_NOTE_GROUP, simpleCallbackParser);
        parserArrayMap.put(ICallbackCode.NOTIFY_DELETE_NOTE_GROUP, new NotifyNoteGroupDeletedParser());
        parserArrayMap.put(ICallbackCode.CODE_GET_NOTE_GROUP, new GetNoteGroupCallbackParser());
        parserArrayMap.put(ICallbackCode.CODE_SYNC_NOTE_GROUP, new SyncNoteGroupsCallbackParser());
        parserArrayMap.put(ICallbackCode.CODE_SYNC_NOTE, null);
        parserArrayMap.put(ICallbackCode.CODE_SYNC_ALL_NOTE, new SyncNotesCallbackParser());

        // A single batch parser handles the create results and the notifications for both
        // schedules and notes, four codes in all.
        BatchCreateCallbackParser batchCreateCallbackParser = new BatchCreateCallbackParser();
        parserArrayMap.put(ICallbackCode.CODE_BATCH_CREATE_SCHEDULE, batchCreateCallbackParser);
        parserArrayMap.put(ICallbackCode.NOTIFY_BATCH_CREATE_SCHEDULE, batchCreateCallbackParser);
        parserArrayMap.put(ICallbackCode.CODE_BATCH_CREATE_NOTE, batchCreateCallbackParser);
        parserArrayMap.put(ICallbackCode.NOTIFY_BATCH_CREATE_NOTE, batchCreateCallbackParser);
    }

    /**
     * IM 回调处理函数
     *
     * @param callback 回调
     */
    public static void handle(String callback) {
        // Null or empty input returns at once, without attempting to parse JSON.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(callback);
            // A JSON object without "imcbtype" is dropped without any log.
            if (jsonObject.has("imcbtype")) {
                int cbCode = jsonObject.getInt("imcbtype");
                // The int code is autoboxed to an Integer key. For example, {"imcbtype":3002}
                // selects the shared simpleCallbackParser, while 3007 finds null and reaches the
                // error log.
                CallbackParser callbackParser = parserArrayMap.get(cbCode);
                if (callbackParser == null) {
                    WLog.e(TAG, "回调码：" + cbCode + " 找不到 CallbackParser");
                } else {
                    callbackParser.parse(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is registered under hashCode.
     */
    public static Object getCallback(long hashCode) {
        return mIpcCallbackProxyMap.get(hashCode);
    }

    /**
     * Registering again with the same key replaces the earlier object. The logged size is the
     * count before this insertion.
     */
    public static void registerCallback(long hashCode, Object cb) {
        LogUtils.d("---- registerCallback, size: %d ----", mIpcCallbackProxyMap.size());
        mIpcCallbackProxyMap.put(hashCode, cb);
    }

    /**
     * Removing a key that is not present does nothing. The logged size is the count before
     * removal.
     */
    public static void unregisterCallback(long hashCode) {
        LogUtils.d("---- unregisterCallback, size: %d ----", mIpcCallbackProxyMap.size());
        mIpcCallbackProxyMap.delete(hashCode);
    }

    private static void getErrorCodeFromJson(Context context) {
        AssetManager assets = context.getAssets();
        InputStream is;
        try {
            is = assets.open("error_code.json");
            // The buffer is sized from available() and decoded as UTF-8, and the result is parsed
            // by GsonUtil into a list of ErrorMsg.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            String json = new String(buffer, "utf-8");
            is.close();
            List<ErrorMsg> infoList = GsonUtil.getObjects(json, ErrorMsg.class);
            for (ErrorMsg info : infoList) {
                // Entries with code 0 or an empty message are skipped. If a code appears twice,
                // the later message overwrites the earlier one.
                if (info.getErrorCode() != 0 && !TextUtils.isEmpty(info.getErrorMsg())) {
                    errorMap.put(info.getErrorCode(), info.getErrorMsg());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for any code not loaded, including 0, since code-0 entries are never stored.
     */
    public static String getErrorMsgFromCode(int errorCode) {
        return errorMap.get(errorCode);
    }
}
