/*
 * End-to-end Robolectric tests of ScheduleClient against the host test server and
 * ShadowScheduleEngine. These cover login and first sync, create/update/delete round trips,
 * changes pushed from other devices, attachment upload and download, and the error paths. Each
 * test logs in through login(), which answers the merge dialog when one appears. Each SDK call is
 * awaited through Results, which idles the paused main looper until the reply lands. Server state
 * is seeded and inspected through ShadowScheduleEngine, keyed by UID and Kind. Local state is read
 * back through the client's own getters and its noteRepository.
 */
package com.zalmevel.teams.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalmevel.teams.host.HostHttpServer;
import com.zalmevel.teams.host.ShadowScheduleEngine;
import com.zalmevel.teams.host.ShadowScheduleEngine.Kind;
import com.zalmevel.teams.schedule.callback.Callback;
import com.zalmevel.teams.schedule.callback.LoginAndSyncDataCallback;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.http.BaseRequest;
import com.zalmevel.teams.schedule.http.BaseResponse;
import com.zalmevel.teams.schedule.http.HTTPRequestKey;
import com.zalmevel.teams.schedule.http.HttpFileDelegate;
import com.zalmevel.teams.schedule.http.HttpRequestUtil;
import com.zalmevel.teams.schedule.util.AppUtils;
import com.zalmevel.teams.schedule.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleClientSyncTest {

    private static final String UID = "20001";
    private static final String TICKET = "ticket-20001";

    private Context context;
    private Activity activity;
    private ScheduleClient client;

    @Before
    public void setUp() {
        // Registers UID with TICKET on the host server, so login(TICKET, …) is accepted while any
        // other ticket, such as the one in refusedTicketReachesLoginImFailed, is refused.
        HostHttpServer.addAccount(UID, TICKET);
        context = RuntimeEnvironment.getApplication();
        client = ScheduleClient.getInstance();
        // LoginAndSyncDataCallback is constructed with an activity, so a live one is created for
        // login() to pass in.
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void loginSyncsServerRowsAndSendsVisitorWork() throws Exception {
        // With a page size of 2, the three seeded schedules come back in two pages (2 + 1), so the
        // sync has to follow paging to see all of them.
        ShadowScheduleEngine.setPageSize(2);
        long[] serverSchedules = new long[3];
        for (int i = 0; i < 3; i++) {
            serverSchedules[i] = ShadowScheduleEngine.seed(UID, Kind.SCHEDULE, scheduleJson("周会" + i));
        }
        long group = ShadowScheduleEngine.seed(UID, Kind.GROUP, "{\"name\":\"工作\",\"color\":\"255\",\"sort\":1,\"display\":1}");
        // The note's gid is the server id returned for the seeded group, so after the sync the
        // note's group must resolve to that same id.
        long note = ShadowScheduleEngine.seed(UID, Kind.NOTE, "{\"name\":\"带伞\",\"content\":\"下雨\",\"status\":0,\"gid\":" + group + "}");
        // another device holds the session: the login goes through the forced login
        ShadowScheduleEngine.loginElsewhere(UID);

        // This schedule is created while still a visitor, before login, with local id 42. Logging
        // in with merge=true should send it up to the server.
        Schedule visitorWork = new Schedule();
        visitorWork.setId(42L);
        visitorWork.setName("写周报");
        visitorWork.setStartTime(1_700_000_000_000L);
        visitorWork.setEndTime(1_700_003_600_000L);
        Results<Void> created = new Results<>();
        client.createSchedule(visitorWork, created.done);
        created.get();

        assertNull(login(TICKET, true));
        assertTrue(client.isConnected());

        List<Schedule> local = allSchedules();
        for (int i = 0; i < 3; i++) {
            assertEquals("周会" + i, find(local, serverSchedules[i]).getName());
        }
        Schedule sent = findByName(local, "写周报");
        // After the merge the visitor schedule carries a server-assigned id instead of its local
        // 42.
        assertNotEquals(42L, sent.getId());
        assertEquals("写周报", ShadowScheduleEngine.row(UID, Kind.SCHEDULE, sent.getId()).getString("name"));
        // Local times are in milliseconds and the server stores seconds: 1_700_000_000_000 ms
        // becomes start 1_700_000_000.
        assertEquals(1_700_000_000L, ShadowScheduleEngine.row(UID, Kind.SCHEDULE, sent.getId()).getJSONObject("time").getLong("start"));

        Note syncedNote = null;
        for (Note n : allNotes()) {
            if (n.getId() == note) {
                syncedNote = n;
            }
        }
        assertEquals("下雨", syncedNote.getContent());
        assertEquals(group, syncedNote.getGroup().getId());
        Results<List<NoteGroup>> groups = new Results<>();
        client.getAllNoteGroup(groups.callback);
        assertEquals("工作", groups.get().get(0).getName());
        // The group was seeded with color "255" as a string, and it reads back locally as the int
        // 255.
        assertEquals(255, groups.get().get(0).getColor());
    }

    @Test
    public void changesRoundTripAndPushesLandUntilLogout() throws Exception {
        assertNull(login(TICKET, false));

        // a schedule: created, updated by mask, read back from the server by id, deleted
        final Schedule schedule = new Schedule();
        // The current time is used only as a temporary local id. createSchedule replaces it with
        // the server id, which is why sid is read after the call.
        schedule.setId(System.currentTimeMillis());
        schedule.setName("开会");
        schedule.setContent("三楼");
        schedule.setStartTime(1_700_000_000_000L);
        schedule.setEndTime(1_700_003_600_000L);
        call(r -> client.createSchedule(schedule, r.done));
        long sid = schedule.getId();
        assertEquals("开会", ShadowScheduleEngine.row(UID, Kind.SCHEDULE, sid).getString("name"));
        schedule.setName("开周会");
        schedule.setContent("四楼");
        call(r -> client.updateSchedule_Name(schedule, r.done));
        JSONObject row = ShadowScheduleEngine.row(UID, Kind.SCHEDULE, sid);
        assertEquals("开周会", row.getString("name"));
        // updateSchedule_Name sends only the name, so the server keeps the old content even though
        // the object's content was changed locally.
        assertEquals("三楼", row.getString("content"));
        assertEquals("开周会", this.<Schedule>call(r -> client.getScheduleById(sid, r.callback)).getName());
        call(r -> client.deleteSchedule(schedule, r.done));
        assertNull(ShadowScheduleEngine.row(UID, Kind.SCHEDULE, sid));
        // Deletion also removes the local row, not just the server row.
        assertNull(client.loadScheduleById(sid));

        // a note: created, finished, read back, deleted
        final Note note = new Note();
        note.setId(System.currentTimeMillis());
        note.setName("买菜");
        call(r -> client.createNote(note, r.done));
        long nid = note.getId();
        note.setFinish(true);
        call(r -> client.updateNote_Status(note, r.done));
        // A note marked finished is stored on the server with status 2.
        assertEquals(2, ShadowScheduleEngine.row(UID, Kind.NOTE, nid).getInt("status"));
        assertTrue(this.<Note>call(r -> client.getNoteById(nid, r.callback)).isFinish());
        call(r -> client.deleteNote(note, r.done));
        assertNull(ShadowScheduleEngine.row(UID, Kind.NOTE, nid));

        // a note group: created, renamed, read back, deleted with its notes
        final NoteGroup group = new NoteGroup();
        group.setId(System.currentTimeMillis());
        group.setName("家");
        // a note already filed under the group's local id follows the group to its server id
        final Note filed = new Note();
        // The note gets a local id one above the group's, so the two ids differ. Its group is the
        // group object while that object still holds its local id.
        filed.setId(group.getId() + 1);
        filed.setName("扫地");
        filed.setGroup(group);
        call(r -> client.createNote(filed, r.done));
        call(r -> client.createNoteGroup(group, r.done));
        long gid = group.getId();
        // Creating the group re-points notes filed under its local id to the new server id gid.
        assertEquals(gid, localNote(filed.getId()).getGroup().getId());
        group.setName("家务");
        call(r -> client.updateNoteGroup(group, r.done));
        assertEquals("家务", this.<NoteGroup>call(r -> client.getNoteGroupById(gid, r.callback)).getName());
        call(r -> client.deleteNoteGroup(gid, 1L, r.done));
        assertNull(ShadowScheduleEngine.row(UID, Kind.GROUP, gid));

        // another device's changes reach the local database
        long pushed = ShadowScheduleEngine.pushSave(UID, Kind.SCHEDULE, scheduleJson("出差"));
        // Pushes from another device arrive asynchronously, so each step polls the local database
        // rather than awaiting a callback.
        Results.idleUntil(() -> client.loadScheduleById(pushed) != null);
        // The pushed update is the server row with only its name changed, so the local copy must
        // reflect the change and not a new row.
        JSONObject changed = ShadowScheduleEngine.row(UID, Kind.SCHEDULE, pushed).put("name", "出差上海");
        ShadowScheduleEngine.pushSave(UID, Kind.SCHEDULE, changed.toString());
        Results.idleUntil(() -> "出差上海".equals(client.loadScheduleById(pushed).getName()));
        long pushedNote = ShadowScheduleEngine.pushSave(UID, Kind.NOTE, "{\"name\":\"取快递\",\"status\":0,\"gid\":0}");
        Results.idleUntil(() -> localNote(pushedNote) != null);
        long pushedGroup = ShadowScheduleEngine.pushSave(UID, Kind.GROUP, "{\"name\":\"旅行\",\"color\":\"7\",\"sort\":2,\"display\":1}");
        Results.idleUntil(() -> localGroup(pushedGroup) != null);
        ShadowScheduleEngine.pushDelete(UID, Kind.SCHEDULE, pushed, 0);
        Results.idleUntil(() -> client.loadScheduleById(pushed) == null);

        call(r -> client.logout(r.done));
        assertTrue(SharedPreferencesUtil.isVisitor());
        assertFalse(client.isConnected());
        // After logout the client is back in visitor mode and not connected, and synced rows such
        // as the pushed note are gone from the local database.
        assertNull(localNote(pushedNote));
    }

    @Test
    public void attachmentGoesUpAndComesBackWithTheSameBytes() throws Exception {
        assertNull(login(TICKET, false));
        // A varying byte pattern makes any shifted or truncated copy fail the comparison. For
        // example, i = 9 gives 279, which casts to the byte 23.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        long localId = System.currentTimeMillis();
        // The bytes are written to the path AppUtils gives for this attachment id, which is where
        // the SDK reads the file to upload.
        Files.write(AppUtils.getAttachmentFile(context, localId).toPath(), bytes);
        Attachment attachment = new Attachment();
        attachment.setId(localId);
        attachment.setName("voice.amr");
        attachment.setType("audio/amr");
        attachment.setSize(bytes.length);
        final Note note = new Note();
        note.setId(localId + 1);
        note.setName("录音");
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        note.setAttachmentList(attachments);
        call(r -> client.createNote(note, r.done));

        // uploaded, then the note's files are sent again under the server's attachment id
        final long[] fid = new long[1];
        Results.idleUntil(() -> {
            JSONObject row = ShadowScheduleEngine.row(UID, Kind.NOTE, note.getId());
            // Reads the fid of the row's first file, or 0 while no files are listed. It waits
            // until that fid is set and differs from localId, meaning the server's attachment id
            // has replaced the local one.
            fid[0] = row.optJSONArray("files") == null ? 0 : row.optJSONArray("files").optJSONObject(0).optLong("fid");
            return fid[0] != 0 && fid[0] != localId;
        });

        final CountDownLatch downloaded = new CountDownLatch(1);
        final BaseResponse[] response = new BaseResponse[1];
        BaseRequest request = new BaseRequest();
        request.requestMODE = HttpRequestUtil.REQUEST_MODE_DOWNLAOD_GET;
        request.requestLEVEL = HttpRequestUtil.HIGH_LEVEL;
        // The download is fetched by the server fid polled above, not by the local id.
        request.requestURL = HTTPRequestKey.getFileHost() + "remotedownload/" + fid[0] + "/true";
        request.downloadDir = AppUtils.getDownloadDir(context);
        request.mFileDelegate = new HttpFileDelegate() {
            @Override
            public void reciveHttpRespondInfo(BaseResponse r) {
                response[0] = r;
                downloaded.countDown();
            }

            @Override
            public void onProgress(long requestId, long total, long current, int percent) {
            }
        };
        HttpRequestUtil.shareInstance().request(request, context);
        // The latch is released only from reciveHttpRespondInfo, and idleUntil keeps the main
        // looper running so that reply can be delivered.
        Results.idleUntil(downloaded);
        assertEquals(200, response[0].resultCode);
        File file = new File(response[0].filePath);
        // The downloaded file keeps the attachment's name, and its bytes must match the uploaded
        // array exactly.
        assertEquals("voice.amr", file.getName());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void refusedTicketReachesLoginImFailed() {
        ErrorMsg error = login("stolen-ticket", false);
        assertNotNull(error);
        // A ticket the host server does not know ends in loginImFailed with GET_IM_TOKEN_ERROR,
        // and no connection is made.
        assertEquals(ErrorMsg.GET_IM_TOKEN_ERROR.getErrorCode(), error.getErrorCode());
        assertFalse(client.isConnected());
    }

    @Test
    public void renamingAGroupAnotherDeviceDeletedReportsTheError() {
        assertNull(login(TICKET, false));
        final NoteGroup group = new NoteGroup();
        group.setId(System.currentTimeMillis());
        group.setName("家");
        call(r -> client.createNoteGroup(group, r.done));
        // Another device deletes the group on the server, so the later rename of the stale local
        // copy must reach onError.
        ShadowScheduleEngine.pushDelete(UID, Kind.GROUP, group.getId(), 0);
        group.setName("家务");
        Results<Void> renamed = new Results<>();
        client.updateNoteGroup(group, renamed.done);
        assertNotNull(renamed.error());
    }

    @Test
    public void syncWithoutASessionReportsTheErrorAndNoSuccess() {
        assertNull(login(TICKET, false));
        call(r -> client.logout(r.done));
        final List<String> replies = new ArrayList<>();
        // Sync is called after logout, so there is no session. Replies are collected in a list so
        // the test can check that onSuccess never fires as well as that onError does.
        client.syncLocalData(new Callback() {
            @Override
            public void onSuccess() {
                replies.add("success");
            }

            @Override
            public void onError(ErrorMsg error) {
                replies.add("error");
            }
        });
        // the work thread takes calls in turn: this reply comes after the sync's
        Results<List<NoteGroup>> groups = new Results<>();
        client.getAllNoteGroup(groups.callback);
        groups.get();
        assertTrue(replies.contains("error"));
        assertFalse(replies.contains("success"));
    }

    private interface Call<T> {
        void run(Results<T> results);
    }

    /**
     * Runs one SDK call with a fresh Results and blocks until its reply. It returns the value, or
     * fails the test if the call reports an error or times out.
     */
    private <T> T call(Call<T> call) {
        Results<T> results = new Results<>();
        call.run(results);
        return results.get();
    }

    /** Logs in as the app does; answers the merge question when one is expected. */
    private ErrorMsg login(String ticket, boolean merge) {
        // done is released only by syncDataSuccess or loginImFailed. syncDataFailed records its
        // error without releasing done.
        final CountDownLatch done = new CountDownLatch(1);
        final ErrorMsg[] failure = new ErrorMsg[1];
        final boolean[] asked = new boolean[1];
        client.loginImAndSyncData("1.2.0", ticket, UID, new LoginAndSyncDataCallback(activity) {
            @Override
            public void syncDataSuccess() {
                done.countDown();
            }

            @Override
            public void loginImSuccess() {
            }

            @Override
            public void loginImFailed(ErrorMsg error) {
                failure[0] = error;
                done.countDown();
            }

            @Override
            public void syncDataFailed(ErrorMsg error) {
                failure[0] = error;
            }
        });
        // Login either finishes or stops at the merge question, so the loop waits for whichever
        // comes first.
        Results.idleUntil(() -> done.getCount() == 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            // The positive button accepts the merge of visitor data and the negative button
            // refuses it. Without a dialog, nothing is clicked.
            dialog.getButton(merge ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        Results.idleUntil(done);
        // Returns null on success, otherwise the error passed to loginImFailed or syncDataFailed.
        return failure[0];
    }

    private static String scheduleJson(String name) {
        // Times in the JSON are in seconds, matching what the server rows hold, as checked in the
        // login-sync test.
        return "{\"time\":{\"flag\":0,\"start\":1700000000,\"end\":1700003600},\"name\":\"" + name
                + "\",\"status\":0,\"flag\":0,\"update_tm\":1700000000,\"create_tm\":1700000000}";
    }

    private List<Schedule> allSchedules() {
        Results<List<Schedule>> schedules = new Results<>();
        client.getAllSchedule(schedules.callback);
        return schedules.get();
    }

    private List<Note> allNotes() {
        Results<List<Note>> notes = new Results<>();
        client.getAllNote(notes.callback);
        return notes.get();
    }

    private Note localNote(long id) {
        // Reads the repository directly instead of going through a callback, so it can be polled
        // inside idleUntil conditions.
        for (Note note : client.noteRepository.loadAllNote()) {
            if (note.getId() == id) {
                return note;
            }
        }
        return null;
    }

    private NoteGroup localGroup(long id) {
        for (NoteGroup group : client.noteRepository.loadAllNoteGroup()) {
            if (group.getId() == id) {
                return group;
            }
        }
        return null;
    }

    private static Schedule find(List<Schedule> schedules, long id) {
        for (Schedule s : schedules) {
            if (s.getId() == id) {
                return s;
            }
        }
        // A missing schedule fails the test with its id rather than returning null.
        throw new AssertionError("no schedule " + id);
    }

    private static Schedule findByName(List<Schedule> schedules, String name) {
        for (Schedule s : schedules) {
            if (name.equals(s.getName())) {
                return s;
            }
        }
        throw new AssertionError("no schedule " + name);
    }
}
