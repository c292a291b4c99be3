/*
 * Tests CallbackHandler's routing of JSON replies to the callbacks registered under their
 * imcbseqid. A Callback or ResultCallback is registered per sequence id. handle() then parses the
 * reply, picks the outcome by imcbtype and the ret object, and calls the matching callback once.
 * Every callback appends what it receives to got, so the tests check order and payloads by index.
 */
package com.zalmevel.teams.schedule.callback;

import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallbackHandlerTest {

    /** What reached the registered callbacks, in order. */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        // init is given the application before any reply is handled.
        CallbackHandler.init(RuntimeEnvironment.getApplication());
    }

    private void expectDone(long seq) {
        CallbackHandler.registerCallback(seq, new Callback() {
            @Override
            public void onSuccess() {
                got.add("ok");
            }

            @Override
            public void onError(ErrorMsg error) {
                got.add(error);
            }
        });
    }

    private void expectResult(long seq) {
        CallbackHandler.registerCallback(seq, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                got.add(result);
            }

            @Override
            public void onError(ErrorMsg error) {
                got.add(error);
            }
        });
    }

    private ErrorMsg errorAt(int i) {
        return (ErrorMsg) got.get(i);
    }

    @Test
    public void repliesReachTheirCallbackOnce() {
        expectDone(11);
        expectDone(12);
        // Only seq 12 is answered, so seq 11's callback stays waiting and got holds exactly one
        // entry.
        CallbackHandler.handle("{\"imcbtype\":3002,\"imcbseqid\":12,\"ret\":{\"ret\":0}}");
        assertEquals(1, got.size());
        assertEquals("ok", got.get(0));
        // taken out on the first reply: a repeat finds nothing
        CallbackHandler.handle("{\"imcbtype\":3002,\"imcbseqid\":12,\"ret\":{\"ret\":0}}");
        assertEquals(1, got.size());
        assertNull(CallbackHandler.getCallback(12));
        // an unknown reply type leaves the waiting callback registered
        CallbackHandler.handle("{\"imcbtype\":99999,\"imcbseqid\":11}");
        // The earlier reply for seq 11 had type 99999, which matches no handling, so its callback
        // must still be registered.
        assertTrue(CallbackHandler.getCallback(11) != null);

        expectResult(13);
        // For type 3000, the reply's sid reaches onSuccess as a long, so a value this large must
        // arrive intact rather than cut to an int.
        CallbackHandler.handle("{\"imcbtype\":3000,\"imcbseqid\":13,\"ret\":{\"ret\":0},\"sid\":583465225562299}");
        assertEquals(583465225562299L, got.get(1));

        expectResult(14);
        // For type 3006, the data object becomes a Schedule. Seconds are turned into milliseconds,
        // so end 1700000600 becomes 1_700_000_600_000.
        CallbackHandler.handle("{\"imcbtype\":3006,\"imcbseqid\":14,\"ret\":{\"ret\":0},"
                + "\"data\":{\"sid\":8,\"name\":\"评审\",\"time\":{\"start\":1700000000,\"end\":1700000600}}}");
        Schedule schedule = (Schedule) got.get(2);
        assertEquals(8L, schedule.getId());
        assertEquals("评审", schedule.getName());
        assertEquals(1_700_000_600_000L, schedule.getEndTime());
    }

    @Test
    public void errorMessagesComeFromTheReplyOrTheErrorTable() {
        expectDone(21);
        // When ret_msg is present, it is passed through as the message with code 1103.
        CallbackHandler.handle("{\"imcbtype\":3004,\"imcbseqid\":21,\"ret\":{\"ret\":1103,\"ret_msg\":\"服务端原文\"}}");
        expectDone(22);
        // With the same code and no ret_msg, the message comes from the error table instead, as
        // checked for errorAt(1).
        CallbackHandler.handle("{\"imcbtype\":3004,\"imcbseqid\":22,\"ret\":{\"ret\":1103}}");
        expectDone(23);
        // Code 4242 keeps its number, and the test expects no message text for it.
        CallbackHandler.handle("{\"imcbtype\":3004,\"imcbseqid\":23,\"ret\":{\"ret\":4242}}");
        expectDone(24);
        // With no ret object at all, the reply becomes code -1 with the table's parse-error
        // message.
        CallbackHandler.handle("{\"imcbtype\":3004,\"imcbseqid\":24}");
        expectResult(25);
        // An error reply to a ResultCallback goes to its onError, here with the table text for
        // code 1110.
        CallbackHandler.handle("{\"imcbtype\":3006,\"imcbseqid\":25,\"ret\":{\"ret\":1110}}");

        assertEquals(5, got.size());
        assertEquals(1103, errorAt(0).getErrorCode());
        assertEquals("服务端原文", errorAt(0).getErrorMsg());
        assertEquals("账号已在其他设备登录", errorAt(1).getErrorMsg());
        assertEquals(4242, errorAt(2).getErrorCode());
        assertEquals("", errorAt(2).getErrorMsg());
        assertEquals(-1, errorAt(3).getErrorCode());
        assertEquals("内部解析错误！", errorAt(3).getErrorMsg());
        assertEquals("账号已在其他设备登录，当前设备被迫下线", errorAt(4).getErrorMsg());
    }
}
