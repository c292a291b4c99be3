/*
 * Gives do-nothing bodies for every login callback, so a subclass overrides only the results it
 * cares about. Each instance gets a callback id when it is constructed.
 */
package com.zalmevel.teams.app.cooperation.manager;

import com.zalmevel.teams.app.cooperation.Module.UserInfoVo;
import com.zalmevel.teams.app.cooperation.Module.WXUserInfoVo;
import com.zalmevel.teams.schedule.util.IdGenerator;
import com.zalmevel.teams.schedule.util.LongIdGenerator;

public class BaseLoginManagerCallBack implements ILoginManagerCallBack {

    /**
     * A new generator is built for every instance, and field initializers run before the
     * constructor body, so the id at construction comes from this instance's own generator rather
     * than a shared one.
     */
    IdGenerator<Long> idGenerator = new LongIdGenerator();

    private long callbackId;

    public BaseLoginManagerCallBack() {
        this.callbackId = idGenerator.generate();
    }

    @Override
    public long getCallbackId() {
        return callbackId;
    }

    public void getAccessTokenFaile(long requestId) {

    }

    public void getWXUserInfo(long requestId, WXUserInfoVo vo) {

    }

    public void thirdAccountReturnUserInfo(long requestId, UserInfoVo userInfo) {

    }

    public void thirdAccountReturnFaile(long requestId) {

    }

    public void thirdAccountReturn(long requestId, int nextStep) {

    }

    @Override
    public void getAccessTokenSuccess(long requestId, String accessToken, String openId) {

    }
}
