package com.zalmevel.teams.schedule.core;

/**
 * JNI bindings to the native engine. The library is loaded once when the class initialises. Each
 * request method takes a sequence id from GetSeqId, and results arrive asynchronously through the
 * callback set by SetPublicCallback.
 */
public class ScheduleEngine {


	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private volatile static ScheduleEngine INSTANCE;

	static {
		// If this fails, the first use of the class throws UnsatisfiedLinkError and later uses
		// throw NoClassDefFoundError.
		System.loadLibrary("etofficesdk");
	}

	/**
	 * Instances come only from getInstance.
	 */
	private ScheduleEngine() {
	}

	public final void loadLibrary(String logicLibPath) {
		// System.load needs an absolute file path. It runs after etofficesdk, which the static
		// block has already loaded by the time an instance exists.
		System.load(logicLibPath);
	}
	public final native boolean SetUploadlogHost(String host);

	/**
	 * Returns the same instance on every call after the first.
	 */
	public static ScheduleEngine getInstance() {
		if (INSTANCE == null) {
			synchronized (ScheduleEngine.class) {
				if (INSTANCE == null) {
					INSTANCE = new ScheduleEngine();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * obj and the method name tell the native side where to deliver responses. NativeClient passes
	 * itself and "IMPublicCallback".
	 */
	public final native boolean SetPublicCallback(Object obj, String IMCallback);

	/*获取一个不重复的系列号*/
	public final native long GetSeqId();

	/*初始化ImCli库*/
	public final native boolean InitImClient(String appKey, long dev_type, String dev_id, String extra_info, String app_version, String db_path, String uid);

	/*获取客户端的发送消息的标识*/
	public final native String GetCliMsgId();

	/*这接口要在连接Im后使用才有数据  获取当前的servId  即 id 字典序最高的值*/
	public final native String GetMaxMsgId();

	/*这接口要在连接Im后使用才有数据  获取当前的servId  即 id 字典序最低的值*/
	public final native String GetMinMsgId();

	/*强行断开Im的连接 */
	public final native boolean ForceDisconnect();

	/*判断与服务器是否保持有连接*/
	public final native boolean IsConnected();

	/*功能：底层SDK 显示log到控制台*/
	public final native boolean ShowLog(boolean bShowLog);

	/*功能：设置IM服务器地址,端口 */
	public final native boolean SetImServerAddr(String ip, String port);

	/*客户端网络状态变化*/
	public final native void OnAppNetworkChange(long eNType, long sequence_id, String address, String port, String user_name, String pass_word, long code);

	/*客户端进入前台*/
	public final native void OnAppEnterForeground();

	/*客户端进入后台*/
	public final native void OnAppEnterBackground();

	/*客户端即将失去焦点*/
	public final native void OnAppWillResignActive();

	/*客户端重新获得焦点*/
	public final native void OnAppDidBecomeActive();

	/*应用程序运行中止时,重要的工作需要立即处理下，不然来不及了*/
	public final native void OnAppTerminate();

	/**
	 * NativeClient calls this only after InitImClient has returned true.
	 */
	public final native boolean SetDataBasePath(String path);
	/*--------------------------Im Base Api-----------------------------*/
	/************************************************全局信息(Request/Respone)************************************************/
	public final native boolean GetGlobalSwitchFlag(long seqId);

	/*GetOffLineType   离线消息拉取方式配置*/
	public final native boolean GetOffLineType(long seqId);

	/*行为日志收集*/
	public final native boolean UploadAppLog(long seqId, String data, long stamp, String token, String type, long version, String client_info);

	public final native void GetSdkInfo(long seqId);

	/*强行登录Im*/
	public final native boolean ForceLoginIm(long seqId);

	public final native boolean SetHttpHost(String host);

	/***
	 * 帮助登录
	 * 传入 cid uid
	 * @param cid
	 * @param uid
	 * @return
	 */
	public final native boolean SetHelperCidUid(String cid, String uid);

	/**
	 * 登录Im
	 *
	 * @param seq_id        :         获取的系列号
	 * @param gcid          ： 可以传入null,或者长度大于0
	 * @param host          ：        可以传入null,或者长度大于0。
	 * @param token         ： 可以传入null,或者长度大于0。
	 * @param eOrg_type     ： 1 user，2 group
	 * @param network_codes ： 可以传入null,或者长度大于0。
	 * @return
	 */
	public final native boolean LoginIm(long seq_id, String gcid, String host, String token, long eOrg_type, String network_codes);

	/**
	 * seq_id comes from GetSeqId. NativeClient registers no callback for it.
	 */
	public final native boolean LogoutIm(long seq_id);

	/**
	 * NativeClient passes a fresh id from GetSeqId without registering a callback.
	 */
	public final native boolean GetStatus(long SeqId, String host);

	/************************************************日程管理(Request/Respone)************************************************/

	/*1.1.创建日程
	 * *@Param：json：json字符串
	 * *json例子：{"trigger_time":"2015-11-3
	 * 16:30:00","title":"我是title","content":"某人创建同步日程","repeat_type":2}
	 * *@Return：true
	 * *@Return：false*/
	public final native boolean CreateSchedule(long seq_id, String json);


	/*1.1.1 批量创建日程
	 * *@Param：json：json字符串 (json 必须可以json对象解析)
	 * * 例子 ：格式：[request,request,requset]  request:看create 详情
	 * *@Return：true
	 * *@Return：false*/
	public final native boolean BatchCreateSchedule(long seq_id, String json);


	/*1.2同步日程*/
	public final native boolean SyncSchedule(long seq_id, long instance_id, long version, String json);

	/*1.3修改日程
	 * *@param instance_id日程id
	 * *@param json 例子：{“id”:2,"trigger_time":"2015-11-3
	 * 1622:00","title":"我是修改后的title","content":"我是修改后的内容","repeat_type":2} */
	public final native boolean UpdateSchedule(long seq_id, long instance_id, String json);

	/*1.4删除日程
	 * *@param instance_id 删除日程id
	 * *例子 [1,2,3,4,5,5,6,7] */
	public final native boolean DelSchedule(long seq_id, String instance_id);

	/*1.5获取日程
	 * *@param instance_id 日程id */
	public final native boolean GetSchedule(long seq_id, String instance_id);

	/*同步所有日程*/

	public final native boolean SyncAllSchedule(long seq_id, long version, String json);
	/*------------------------------------------日志笔记业务接口--------------------------------*/
//    ****************************************笔记记录管理模块(Request/Respone)************************************************

	/*
	 * *@Param：json：json字符串
	 * *json例子：{"sub_id":1,"title":"title","content":"content"}
	 * *@Return：true
	 * *@Return：false */
	public final native boolean CreateNote(long id, String json);

	/*2.1.1 批量创建日志笔记
	 * *@Param：json：json字符串 (json 必须可以json对象解析)
	 * * 例子 ：格式：[request,request,requset]  request:看create 详情
	 * * @Return：true
	 * @Return：false */
	public final native boolean BatchCreateNote(long seq_id, String json);

	/*@param noteId
	 *@param json例子：{“id”:2,"title":"我的title","content":"我的内容"}    */
	public final native boolean UpdateNote(long seq_id, long noteId, String json);

	/*@param seq_id
	 *@param instance_id  [1,2,3,4,5,6,7,8]*/
	public final native boolean DelNote(long seq_id, String instance_id);

	/*@param seq_id
	 *@param instance_id  100 */
	public final native boolean GetNote(long seq_id, String instance_id);
//    ****************************************笔记本管理模块(Request/Respone)************************************************

	/*创建笔记本
	 * *@param seq_id
	 * *@param json   json例子：{"name":"title","color":1,"is_official":1}    */
	public final native boolean CreateNoteGroup(long seq_id, String json);

	/*修改笔记本
	 * *@param seq_id
	 * *@param json   json例子：{“id”:1,"name":"title","color":2,"is_official":1}    */
	public final native boolean UpdateNoteGroup(long seq_id, String json);

	/*删除笔记本
	 * *@param seq_id
	 * *@param groupId
	 * *@param version */
	public final native boolean DelNoteGroup(long seq_id, String groupId, long version);

	/*获取笔记本
	 * *@param seq_id
	 * *@param group_id */
	public final native boolean GetNoteGroup(long seq_id, String group_id);

	/*同步笔记本内容
	 * *@param seq_id      */
	public final native boolean SyncNoteGroup(long seq_id);

	/*同步笔记
	 * Ver	需要向服务器请求的版本
	 * */
	public final native boolean SyncNote(long seq_id, long id, long Ver, String json);

	/**
	 * NativeClient passes its Ver argument as instance_id and the decimal text of its Id as json.
	 */
	public final native boolean SyncAllNote(long seq_id, long instance_id, String json);


}
