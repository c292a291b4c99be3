/*
 * Bare public fields for a source record, with no parcelling or other behaviour.
 */
package com.zalmevel.teams.schedule.eteams.json;

public class OfficeSource{

	public  String mudule;//模块含有（sch,log）如待办，日志，会议等
	public  String conversation;//发送的人，聊天的内容
	public  String matter;//来源事项等，一封邮件中的活动，会议等
	public  String eid;
	public  String ename;

}
