package com.zalmevel.teams.app.cooperation.manager;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalmevel.teams.app.cooperation.Module.ScheduleParams;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * ScheduleManager against the parse service stand-in (HostParseService) over HTTPS.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleManagerTest {

    /** Records the one reply a request gets: "params", "memo" or "fail". */
    private static class Reply extends BaseScheduleCallback {
        CountDownLatch latch = new CountDownLatch(1);
        String kind;
        long id;
        ScheduleParams params;

        @Override
        public void onGetScheduleParamsSuccess(long requestId, ScheduleParams scheduleParams) {
            done("params", requestId);
            params = scheduleParams;
        }

        @Override
        public void onGetMemoSuccess(long requestId) {
            done("memo", requestId);
        }

        @Override
        public void onGetDataFail(long requestId, String msg) {
            assertNotNull(msg);
            done("fail", requestId);
        }

        private void done(String what, long requestId) {
            kind = what;
            id = requestId;
            latch.countDown();
        }
    }

    private static Reply ask(String text) {
        ScheduleManager manager = ScheduleManager.getInstance(RuntimeEnvironment.getApplication());
        Reply reply = new Reply();
        manager.regScheduleManageCallback(reply);
        manager.getScheduleTimeAndRepeat(reply.getCallbackId(), text);
        Results.idleUntil(reply.latch);
        manager.unRegScheduleManageCallback(reply);
        return reply;
    }

    @Test
    public void timeTextGivesParamsAndPlainTextAMemo() {
        Reply timed = ask("明天下午3点半开会");
        assertEquals("params", timed.kind);
        assertEquals(timed.getCallbackId(), timed.id);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 1);
        expected.set(Calendar.HOUR_OF_DAY, 15);
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), Utilty.getTimeFromTimeStr(timed.params.getParams().getStartTime()));
        assertEquals("0-2,2-7", timed.params.getParams().getOffset());
        assertEquals("明天下午3点半开会", timed.params.getText());
        assertNull(Utilty.getRepeatParam(timed.params).getTime());

        Reply weekly = ask("每周一9:00到10:30例会");
        assertEquals("09:00_10:30", Utilty.getRepeatParam(weekly.params).getTime());
        assertEquals("1", weekly.params.getParams().getRepeat().getDay());

        Reply memo = ask("买牛奶");
        assertEquals("memo", memo.kind);
        assertEquals(memo.getCallbackId(), memo.id);
    }

    @Test
    public void refusedOrUnsentRequestFails() {
        // the service refuses an empty text (400)
        Reply refused = ask("");
        assertEquals("fail", refused.kind);
        assertEquals(refused.getCallbackId(), refused.id);
        // no network: the request is never sent
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("fail", ask("明天开会").kind);
    }
}
