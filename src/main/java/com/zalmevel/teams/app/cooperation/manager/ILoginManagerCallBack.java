/*
 * Login result callbacks, each tagged with the request id it answers: token success or failure, WX
 * user info, and third-party account results carrying user info, a failure, or a next-step code.
 * getCallbackId identifies the listener.
 */
package com.zalmevel.teams.app.cooperation.manager;

import com.zalmevel.teams.app.cooperation.Module.UserInfoVo;
import com.zalmevel.teams.app.cooperation.Module.WXUserInfoVo;

/**
 * 数据交互结果回调接口。
 *
 */
public interface ILoginManagerCallBack {
    public long getCallbackId();

    public void getAccessTokenSuccess(long requestId, String accessToken, String openId);//获取令牌访问成功

    public void getAccessTokenFaile(long requestId);

    public void getWXUserInfo(long requestId, WXUserInfoVo vo);

    public void thirdAccountReturnUserInfo(long requestId, UserInfoVo userInfo);

    public void thirdAccountReturnFaile(long requestId);

    public void thirdAccountReturn(long requestId, int nextStep);

}
