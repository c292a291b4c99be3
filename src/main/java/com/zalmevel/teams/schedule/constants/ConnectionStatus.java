/*
 * Lists connection states, each pairing an integer code from -1 to 7 with a status message.
 * getConnectionStatusByCode turns a received code back into the matching state.
 */
package com.zalmevel.teams.schedule.constants;

public enum ConnectionStatus {

    /**
     * 网络不可用
     */
    NETWORK_UNAVAILABLE(-1, "网络错误，已断开"),
    
    /**
     * 已连接
     */
    CONNECTED(0, "已连接"),
    
    /**
     * 连接中
     */
    CONNECTING(1, "连接中"),
    
    /**
     * 收取中
     */
    COLLECTING(2, "收取中"),
    
    /**
     * 断开状态
     */
    DISCONNECTED(3, "断开状态"),
    
    /**
     * 已断开（其他设备登录）
     */
    KICKED_OFFLINE_BY_OTHER_CLIENT(4, "已断开（其他设备登录）"),
    
    /**
     * 请重新登录
     */
    KICKED_OFFLINE_BY_OTHER_CLIENT_PUSH(5, "请重新登录"),
    
    /**
     * 已断开（服务器无响应）
     */
    SERVER_INVALID(6, "已断开（服务器无响应）"),
    
    /**
     * 已退出
     */
    LOGOUT(7, "已退出");
	
	/**
	 * Assigned only in the constructor, with no setter.
	 */
	private int code;
    private String msg;
    
    ConnectionStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Returns the code that getConnectionStatusByCode maps back to this same constant.
     */
    public int getValue() {
        return code;
    }

    public String getMessage() {
        return msg;
    }
    
    /**
     * Any code outside -1 to 7 falls back to DISCONNECTED, so 9 or -2 yields DISCONNECTED, never
     * null.
     */
    public static ConnectionStatus getConnectionStatusByCode(int code) {
        switch (code) {
        case -1:
            return NETWORK_UNAVAILABLE;
        case 0:
            return CONNECTED;
        case 1:
            return CONNECTING;
        case 2:
            return COLLECTING;
        case 3:
            return DISCONNECTED;
        case 4:
            return KICKED_OFFLINE_BY_OTHER_CLIENT;
        case 5:
            return KICKED_OFFLINE_BY_OTHER_CLIENT_PUSH;
        case 6:
            return SERVER_INVALID;
        case 7:
            return LOGOUT;
        default:
            return DISCONNECTED;
        }
    }
}
