package com.zalmevel.teams.schedule.callback;

/**
 * Values of the "imcbtype" field in callback messages and the keys of the CallbackHandler parser
 * table. CODE_ marks the reply to a request and NOTIFY_ marks a pushed notice. The 1000 range
 * covers login and session, 1600 covers connection, 3000 covers schedules and 4000 covers notes.
 */
public interface ICallbackCode {
    int CODE_LOGIN = 1000; //登录回调
    int CODE_LOGOUT = 1001; //登出回调
    int BatchGetStatus = 1002;
    int NOTIFY_UserStatusChangeNotice = 1003;
    int CODE_FORCE_LOGIN = 1004; //强制登录回调
    int NOTIFY_FORCE_LOGOUT = 1005; //被强制退出回调
    int KickedOutTeam = 1006; //被踢出团队
    int GetSdkInfo = 1007;// SDK 信息
    int SetMobileDevInfo = 1008; // 设置设备信息
    int UploadAppLog = 1009; // 上传 Log
    int SetStatusChange = 1010;// 动态设置员工在线状态SetStatusChange
    int SetDevStatus = 1011;//动态设置设备在线状态
    int GetOffLineType = 1012;// 返回用户登录状态
    int NOTIFY_ServerCloseConnectNotice = 1013;//服务器关闭链接通知
    int NOTIFY_SetDevLogoutNotice = 1014;//设置设备离线通知

    // 连接成功
    int NOTIFY_SdkReConnectSuccess = 1601;
    // 连接失败
    int NOTIFY_SdkReConnectFailed = 1602;
    //没网链接或其他情况
    int NOTIFY_SdkLostConnection = 1600;


    int CODE_CREATE_SCHEDULE = 3000; //创建日程回调
    int NOTIFY_NEW_SCHEDULE = 3001; //新日程 通知
    int CODE_UPDATE_SCHEDULE = 3002; //日程更新 回调
    int NOTIFY_UPDATE_SCHEDULE = 3003;//日程更新 通知
    int CODE_DELETE_SCHEDULE = 3004;// 删除日程
    int NOTIFY_SCHEDULE_DELETE = 3005;// 通知删除日程
    int CODE_GET_SCHEDULE = 3006; // 获取日程
    int CODE_SYNC_SCHEDULE = 3007;
    int CODE_SYNC_ALL_SCHEDULE = 3008; //全量同步日程
    int CODE_BATCH_CREATE_SCHEDULE = 3009;// 批量创建
    int NOTIFY_BATCH_CREATE_SCHEDULE = 3010;// 通知批量创建


    int CODE_CREATE_NOTE = 4000;// 创建便签
    int NOTIFY_CREATE_NOTE = 4001;//通知便签
    int CODE_UPDATE_NOTE = 4002;// 修改便签
    int NOTIFY_UPDATE_NOTE = 4003;// 通知便签
    int CODE_DEL_NOTE = 4004;// 删除便签
    int NOTIFY_DEL_NOTE = 4005;// 通知删除便签
    int CODE_GET_NOTE = 4006;//获取便签
    int CODE_CREATE_NOTE_GROUP = 4007;//创建便签组
    int NOTIFY_CREATE_NOTE_GROUP = 4008;
    int CODE_UPDATE_NOTE_GROUP = 4009;
    int NOTIFY_UPDATE_NOTE_GROUP = 4010;
    int CODE_DELETE_NOTE_GROUP = 4011;
    int NOTIFY_DELETE_NOTE_GROUP = 4012;
    int CODE_GET_NOTE_GROUP = 4013;
    int CODE_SYNC_NOTE_GROUP = 4014;
    int CODE_SYNC_NOTE = 4015;
    int CODE_SYNC_ALL_NOTE = 4016;
    int CODE_BATCH_CREATE_NOTE = 4017;
    int NOTIFY_BATCH_CREATE_NOTE = 4018;
}
