/*
 * Host stand-in (Robolectric shadow) for the native sync engine behind
 * com.zalmevel.teams.schedule.core.ScheduleEngine, whose prebuilt library cannot be had here.
 * It plays engine and sync server at once: per-user stores of schedules, notes and note groups
 * (the JSON the SDK sends), server ids, an update counter per user for paged sync, login against
 * the tokens HostHttpServer issued, and replies on one worker thread through the object and
 * method given to SetPublicCallback. Tests and runs seed rows and make "another device" push.
 */
package com.zalmevel.teams.host;

import com.zalmevel.teams.schedule.core.ScheduleEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@Implements(ScheduleEngine.class)
public class ShadowScheduleEngine {

    /** The three record kinds: id key, push codes (new / updated / deleted), field mask bits. */
    public enum Kind {
        SCHEDULE("sid", 3001, 3003, 3005, new String[]{null, "name", "time", "status", "content", "remind_obj",
                "nid", "flag", "update_tm", "create_tm", "repeat_obj", "users", "files", "addr_obj", "commit", "source"}),
        NOTE("nid", 4001, 4003, 4005, new String[]{null, "name", "status", "content", "sid", "update_tm",
                "create_tm", "files", "gid", "cli_nid"}),
        GROUP("gid", 4008, 4010, 4012, new String[0]);

        final String idKey;
        final int pushNew;
        final int pushUpdated;
        final int pushDeleted;
        /** Field of mask bit i (1 << i). */
        final String[] maskFields;

        Kind(String idKey, int pushNew, int pushUpdated, int pushDeleted, String[] maskFields) {
            this.idKey = idKey;
            this.pushNew = pushNew;
            this.pushUpdated = pushUpdated;
            this.pushDeleted = pushDeleted;
            this.maskFields = maskFields;
        }
    }

    /** Server ids start far above local ids (current time in ms) and below the seed ids. */
    static final long FIRST_ID = 1L << 56;
    static final int NOT_LOGGED_IN = 10001;
    static final int TOKEN_REFUSED = 10010;
    static final int ELSEWHERE = 1103;
    static final int NOT_FOUND = 20001;
    static final int BAD_REQUEST = 20002;

    private static final Object lock = new Object();
    private static final AtomicLong seqIds = new AtomicLong();
    private static final Map<String, UserStore> users = new HashMap<>();
    /** Users some other device is logged in as (a login then needs ForceLoginIm). */
    private static final List<String> onlineElsewhere = new ArrayList<>();
    /** Logins answered 1103: seq → {cid, uid}. */
    private static final Map<Long, String[]> pendingLogins = new HashMap<>();
    private static ExecutorService worker;
    private static Object callbackTarget;
    private static String callbackMethod;
    private static String sessionUid;
    private static volatile String httpHost;
    private static long nextId = FIRST_ID;
    static int pageSize = 50;

    private static final class Row {
        JSONObject data;
        long uc;
        boolean deleted;
    }

    private static final class UserStore {
        long uc;
        final Map<Kind, TreeMap<Long, Row>> rows = new EnumMap<>(Kind.class);

        TreeMap<Long, Row> of(Kind kind) {
            TreeMap<Long, Row> map = rows.get(kind);
            if (map == null) {
                map = new TreeMap<>();
                rows.put(kind, map);
            }
            return map;
        }

        Row live(Kind kind, long id) {
            Row row = of(kind).get(id);
            return row == null || row.deleted ? null : row;
        }
    }

    private interface Work {
        JSONObject answer(UserStore store) throws JSONException;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Stops the worker and forgets every user, session and callback (before each test). */
    static void reset() {
        ExecutorService old;
        synchronized (lock) {
            old = worker;
            worker = null;
            users.clear();
            onlineElsewhere.clear();
            pendingLogins.clear();
            callbackTarget = null;
            callbackMethod = null;
            sessionUid = null;
            httpHost = null;
            nextId = FIRST_ID;
            pageSize = 50;
            seqIds.set(0);
        }
        if (old != null) {
            old.shutdownNow();
            try {
                old.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ---- static API for tests and runs: the server side as other devices see it ----

    /** Stores a row the server already holds for uid (no push); returns its server id. */
    public static long seed(String uid, Kind kind, String json) {
        synchronized (lock) {
            try {
                return create(store(uid), kind, new JSONObject(json));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** Another device creates (no id) or replaces (with id) a row; uid's session gets the push. */
    public static long pushSave(String uid, Kind kind, String json) {
        JSONObject push = new JSONObject();
        long id;
        synchronized (lock) {
            try {
                JSONObject data = new JSONObject(json);
                UserStore store = store(uid);
                id = data.optLong(kind.idKey);
                Row row = store.live(kind, id);
                if (row == null) {
                    id = create(store, kind, data);
                    push.put("imcbtype", kind.pushNew).put(kind.idKey, id).put("user", uid);
                } else {
                    row.data = data;
                    touch(store, row);
                    push.put("imcbtype", kind.pushUpdated).put(kind.idKey, id);
                    if (kind == Kind.GROUP) {
                        push.put("ng", new JSONObject(data.toString()));
                    }
                }
                push.put("ret", ok());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        pushTo(uid, push);
        return id;
    }

    /** Another device deletes a row (flag: what becomes of a group's notes, 0 keep, 1 delete). */
    public static void pushDelete(String uid, Kind kind, long id, long flag) {
        JSONObject push = new JSONObject();
        synchronized (lock) {
            try {
                delete(store(uid), kind, id, flag);
                push.put("imcbtype", kind.pushDeleted).put("ret", ok());
                if (kind == Kind.GROUP) {
                    push.put("gid", id).put("flag", flag);
                } else {
                    push.put(kind.idKey, new JSONArray().put(id));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        pushTo(uid, push);
    }

    /** Marks uid as logged in on another device: the next login is answered 1103. */
    public static void loginElsewhere(String uid) {
        synchronized (lock) {
            onlineElsewhere.add(uid);
        }
    }

    /** The server's copy of a row, or null when it has none (or it was deleted). */
    public static JSONObject row(String uid, Kind kind, long id) {
        synchronized (lock) {
            Row row = store(uid).live(kind, id);
            try {
                return row == null ? null : new JSONObject(row.data.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The live rows of a kind, in id order. */
    public static List<JSONObject> rows(String uid, Kind kind) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (lock) {
            for (Long id : store(uid).of(kind).keySet()) {
                JSONObject row = row(uid, kind, id);
                if (row != null) {
                    list.add(row);
                }
            }
        }
        return list;
    }

    /** Rows per sync page; small values make the client page. */
    public static void setPageSize(int size) {
        synchronized (lock) {
            pageSize = size;
        }
    }

    // ---- session ----

    @Implementation
    protected boolean SetPublicCallback(Object obj, String method) {
        synchronized (lock) {
            callbackTarget = obj;
            callbackMethod = method;
        }
        return true;
    }

    @Implementation
    protected long GetSeqId() {
        return seqIds.incrementAndGet();
    }

    @Implementation
    protected boolean InitImClient(String appKey, long devType, String devId, String extraInfo,
                                   String appVersion, String dbPath, String uid) {
        return uid != null && !uid.isEmpty();
    }

    @Implementation
    protected boolean SetDataBasePath(String path) {
        return true;
    }

    @Implementation
    protected boolean ShowLog(boolean show) {
        return true;
    }

    @Implementation
    protected boolean SetHttpHost(String host) {
        httpHost = host;
        return host != null && host.startsWith("https://");
    }

    /** The web host the app last gave the engine. */
    public static String httpHost() {
        return httpHost;
    }

    @Implementation
    protected boolean SetImServerAddr(String ip, String port) {
        return true;
    }

    @Implementation
    protected String GetCliMsgId() {
        return String.valueOf(seqIds.incrementAndGet());
    }

    /** No messages are kept, so there is no highest or lowest message id. */
    @Implementation
    protected String GetMaxMsgId() {
        return "";
    }

    @Implementation
    protected String GetMinMsgId() {
        return "";
    }

    @Implementation
    protected boolean IsConnected() {
        synchronized (lock) {
            return sessionUid != null;
        }
    }

    @Implementation
    protected boolean GetStatus(long seqId, String host) {
        return IsConnected();
    }

    @Implementation
    protected void OnAppNetworkChange(long netType, long seqId, String address, String port,
                                      String userName, String password, long code) {
    }

    /** host carries the uid, token the ticket and network_codes the IM token (see NativeClient). */
    @Implementation
    protected boolean LoginIm(final long seq, final String gcid, final String uid, final String ticket,
                              long orgType, final String imToken) {
        post(() -> {
            JSONObject reply = new JSONObject();
            synchronized (lock) {
                if (!HostHttpServer.tokenIssued(uid, ticket, imToken)) {
                    error(reply, TOKEN_REFUSED, "登录凭证无效");
                } else if (onlineElsewhere.contains(uid)) {
                    pendingLogins.put(seq, new String[]{gcid, uid});
                    error(reply, ELSEWHERE, "已在其他设备登录");
                } else {
                    signIn(reply, gcid, uid);
                }
            }
            deliver(reply, 1000, seq);
        });
        return true;
    }

    /** Takes over a login answered 1103 under the same seq. */
    @Implementation
    protected boolean ForceLoginIm(final long seq) {
        post(() -> {
            JSONObject reply = new JSONObject();
            synchronized (lock) {
                String[] login = pendingLogins.remove(seq);
                if (login == null) {
                    error(reply, BAD_REQUEST, "没有待登录的请求");
                } else {
                    onlineElsewhere.remove(login[1]);
                    signIn(reply, login[0], login[1]);
                }
            }
            deliver(reply, 1004, seq);
        });
        return true;
    }

    @Implementation
    protected boolean LogoutIm(long seq) {
        synchronized (lock) {
            if (sessionUid == null) {
                return false;
            }
            sessionUid = null;
        }
        post(() -> deliver(new JSONObject(), 1001, seq));
        return true;
    }

    // ---- schedules ----

    @Implementation
    protected boolean CreateSchedule(long seq, String json) {
        return answer(3000, seq, store -> created(Kind.SCHEDULE, create(store, Kind.SCHEDULE, new JSONObject(json))));
    }

    @Implementation
    protected boolean BatchCreateSchedule(long seq, String json) {
        return answer(3009, seq, store -> batchCreate(store, Kind.SCHEDULE, "cli_sid", new JSONArray(json)));
    }

    /** mask: the fields to take (ScheduleData.MASK_*); the id is the json's sid. */
    @Implementation
    protected boolean UpdateSchedule(long seq, long mask, String json) {
        return answer(3002, seq, store -> update(store, Kind.SCHEDULE, mask, new JSONObject(json)));
    }

    @Implementation
    protected boolean DelSchedule(long seq, String ids) {
        return answer(3004, seq, store -> deleteAll(store, Kind.SCHEDULE, new JSONArray(ids)));
    }

    @Implementation
    protected boolean GetSchedule(long seq, String id) {
        return answer(3006, seq, store -> get(store, Kind.SCHEDULE, Long.parseLong(id.trim())));
    }

    /** version: the client's update counter; json: the last sid of the previous page ("0" first). */
    @Implementation
    protected boolean SyncAllSchedule(long seq, long version, String json) {
        return answer(3008, seq, store -> page(store, Kind.SCHEDULE, version, Long.parseLong(json.trim())));
    }

    // ---- notes ----

    @Implementation
    protected boolean CreateNote(long seq, String json) {
        return answer(4000, seq, store -> created(Kind.NOTE, create(store, Kind.NOTE, new JSONObject(json))));
    }

    @Implementation
    protected boolean BatchCreateNote(long seq, String json) {
        return answer(4017, seq, store -> batchCreate(store, Kind.NOTE, "cli_nid", new JSONArray(json)));
    }

    @Implementation
    protected boolean UpdateNote(long seq, long mask, String json) {
        return answer(4002, seq, store -> update(store, Kind.NOTE, mask, new JSONObject(json)));
    }

    @Implementation
    protected boolean DelNote(long seq, String ids) {
        return answer(4004, seq, store -> deleteAll(store, Kind.NOTE, new JSONArray(ids)));
    }

    @Implementation
    protected boolean GetNote(long seq, String id) {
        return answer(4006, seq, store -> get(store, Kind.NOTE, Long.parseLong(id.trim())));
    }

    @Implementation
    protected boolean SyncAllNote(long seq, long version, String json) {
        return answer(4016, seq, store -> page(store, Kind.NOTE, version, Long.parseLong(json.trim())));
    }

    // ---- note groups ----

    @Implementation
    protected boolean CreateNoteGroup(long seq, String json) {
        return answer(4007, seq, store -> created(Kind.GROUP, create(store, Kind.GROUP, new JSONObject(json))));
    }

    /** No mask: the group's fields are replaced. */
    @Implementation
    protected boolean UpdateNoteGroup(long seq, String json) {
        return answer(4009, seq, store -> update(store, Kind.GROUP, -1L, new JSONObject(json)));
    }

    /** flag (named version by the SDK): 0 moves the group's notes to no group, 1 deletes them. */
    @Implementation
    protected boolean DelNoteGroup(long seq, String groupId, long flag) {
        return answer(4011, seq, store -> delete(store, Kind.GROUP, Long.parseLong(groupId.trim()), flag)
                ? new JSONObject() : error(new JSONObject(), NOT_FOUND, "笔记本不存在"));
    }

    @Implementation
    protected boolean GetNoteGroup(long seq, String groupId) {
        return answer(4013, seq, store -> get(store, Kind.GROUP, Long.parseLong(groupId.trim())));
    }

    @Implementation
    protected boolean SyncNoteGroup(long seq) {
        return answer(4014, seq, store -> {
            JSONArray datas = new JSONArray();
            for (Row row : store.of(Kind.GROUP).values()) {
                if (!row.deleted) {
                    datas.put(row.data);
                }
            }
            return new JSONObject().put("datas", datas);
        });
    }

    // ---- the server's rules ----

    private static long create(UserStore store, Kind kind, JSONObject data) throws JSONException {
        long id = nextId++;
        data.put(kind.idKey, id);
        Row row = new Row();
        row.data = data;
        store.of(kind).put(id, row);
        touch(store, row);
        return id;
    }

    private static JSONObject created(Kind kind, long id) throws JSONException {
        return new JSONObject().put(kind.idKey, id);
    }

    private static JSONObject batchCreate(UserStore store, Kind kind, String cliKey, JSONArray items) throws JSONException {
        JSONArray datas = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            long cliId = item.optLong(cliKey, item.optLong(kind.idKey));
            long id = create(store, kind, item);
            datas.put(new JSONObject().put("oid", id).put("ret", 0).put("cli_oid", cliId));
        }
        return new JSONObject().put("datas", datas);
    }

    /** Takes the fields of the mask's bits (a field left out of the json is cleared). */
    private static JSONObject update(UserStore store, Kind kind, long mask, JSONObject changes) throws JSONException {
        Row row = store.live(kind, changes.optLong(kind.idKey));
        if (row == null) {
            return error(new JSONObject(), NOT_FOUND, "记录不存在");
        }
        if (kind == Kind.GROUP) {
            row.data = changes;
        } else {
            for (int bit = 1; bit < kind.maskFields.length; bit++) {
                String field = kind.maskFields[bit];
                if ((mask & (1L << bit)) != 0 || field.equals("update_tm")) {
                    if (changes.has(field)) {
                        row.data.put(field, changes.get(field));
                    } else {
                        row.data.remove(field);
                    }
                }
            }
        }
        touch(store, row);
        return new JSONObject();
    }

    private static JSONObject deleteAll(UserStore store, Kind kind, JSONArray ids) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            delete(store, kind, ids.getLong(i), 0);
        }
        return new JSONObject();
    }

    /** Records leave a tombstone (status 1) for sync; a group takes its notes along or frees them. */
    private static boolean delete(UserStore store, Kind kind, long id, long flag) throws JSONException {
        Row row = store.live(kind, id);
        if (row == null) {
            return false;
        }
        row.deleted = true;
        row.data = new JSONObject().put(kind.idKey, id).put("status", 1);
        touch(store, row);
        if (kind == Kind.GROUP) {
            for (Row note : store.of(Kind.NOTE).values()) {
                if (!note.deleted && note.data.optLong("gid") == id) {
                    if (flag == 1) {
                        delete(store, Kind.NOTE, note.data.getLong("nid"), 0);
                    } else {
                        note.data.put("gid", 0);
                        touch(store, note);
                    }
                }
            }
        }
        return true;
    }

    private static JSONObject get(UserStore store, Kind kind, long id) throws JSONException {
        Row row = store.live(kind, id);
        return row == null ? error(new JSONObject(), NOT_FOUND, "记录不存在") : new JSONObject().put("data", row.data);
    }

    /**
     * Rows changed after the client's counter, by id after the previous page's last id. Tombstones
     * go with the last page: the client ends paging at a page holding none but tombstones.
     */
    private static JSONObject page(UserStore store, Kind kind, long version, long afterId) throws JSONException {
        JSONArray datas = new JSONArray();
        boolean more = false;
        for (Row row : store.of(kind).tailMap(afterId, false).values()) {
            if (row.uc > version && !row.deleted) {
                if (datas.length() == pageSize) {
                    more = true;
                    break;
                }
                datas.put(row.data);
            }
        }
        if (!more) {
            for (Row row : store.of(kind).values()) {
                if (row.uc > version && row.deleted) {
                    datas.put(row.data);
                }
            }
        }
        return new JSONObject().put("datas", datas).put("end_flag", more ? 1 : 0).put("ser_uc", store.uc);
    }

    private static void touch(UserStore store, Row row) {
        row.uc = ++store.uc;
    }

    private static void signIn(JSONObject reply, String cid, String uid) {
        sessionUid = uid;
        try {
            reply.put("cid", cid).put("uid", uid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static UserStore store(String uid) {
        UserStore store = users.get(uid);
        if (store == null) {
            store = new UserStore();
            users.put(uid, store);
        }
        return store;
    }

    // ---- replies ----

    /** Answers a request of the logged-in user on the worker thread. */
    private static boolean answer(final int code, final long seq, final Work work) {
        post(() -> {
            JSONObject reply;
            synchronized (lock) {
                try {
                    reply = sessionUid == null
                            ? error(new JSONObject(), NOT_LOGGED_IN, "未登录") : work.answer(store(sessionUid));
                    // a copy, so rows changed later do not change the reply
                    reply = new JSONObject(reply.toString());
                } catch (JSONException | NumberFormatException e) {
                    reply = error(new JSONObject(), BAD_REQUEST, "请求格式错误");
                }
            }
            deliver(reply, code, seq);
        });
        return true;
    }

    private static JSONObject error(JSONObject reply, int code, String message) {
        try {
            return reply.put("ret", new JSONObject().put("ret", code).put("ret_msg", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ret", 0);
    }

    private static void pushTo(String uid, final JSONObject push) {
        synchronized (lock) {
            if (!uid.equals(sessionUid)) {
                return;
            }
        }
        post(() -> deliver(push, push.optInt("imcbtype"), 0));
    }

    /** Envelope and delivery; seq 0 (pushes) is left out. */
    private static void deliver(JSONObject reply, int code, long seq) {
        Object target;
        String method;
        synchronized (lock) {
            target = callbackTarget;
            method = callbackMethod;
        }
        try {
            reply.put("imcbtype", code);
            if (seq != 0) {
                reply.put("imcbseqid", seq);
            }
            if (!reply.has("ret")) {
                reply.put("ret", ok());
            }
            if (target != null) {
                target.getClass().getMethod(method, String.class).invoke(target, reply.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void post(Runnable task) {
        synchronized (lock) {
            if (worker == null) {
                worker = Executors.newSingleThreadExecutor(r -> {
                    Thread thread = new Thread(r, "engine-stand-in");
                    thread.setDaemon(true);
                    return thread;
                });
            }
            worker.execute(task);
        }
    }
}
