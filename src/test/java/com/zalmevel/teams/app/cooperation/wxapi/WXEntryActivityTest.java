/*
 * Checks how WXEntryActivity refuses. Started without a WeChat request, it finishes at once with
 * the illegal-parameter toast. For each of four SendAuth error codes, onResp shows its own message
 * and finishes. The codes and messages arrays are parallel and matched by index.
 */
package com.zalmevel.teams.app.cooperation.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalmevel.teams.app.cooperation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void onlyWeChatMayOpenItAndRefusalsAreExplained() {
        // Opened by anything but WeChat (never installed here): the parameters are refused.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Setup runs the full start path, and by its end the activity is already finishing.
        assertTrue(entry.isFinishing());
        assertEquals(entry.getString(R.string.sch_login_wx_illegal_parameter), ShadowToast.getTextOfLatestToast());

        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_BAN,
                BaseResp.ErrCode.ERR_UNSUPPORT};
        int[] messages = {R.string.sch_login_wx_cancel, R.string.sch_login_wx_denied, R.string.sch_login_wx_error,
                R.string.sch_login_wx_return};
        for (int i = 0; i < codes.length; i++) {
            // Only create is run; onResp is then called by hand with a built response.
            WXEntryActivity answered = Robolectric.buildActivity(WXEntryActivity.class).create().get();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = codes[i];
            // Every round sets the same state value, so only the error code differs between
            // rounds.
            resp.state = "eteams_cooperation_login";
            answered.onResp(resp);
            assertEquals(answered.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(answered.isFinishing());
        }
    }
}
