/*
 * Long codes for network state and connection type share one numbering. Every value from 0 to 11
 * is used exactly once, so no two codes collide.
 */
package com.zalmevel.teams.schedule.constants;

public class NetStatus {
	public static final long ONLINE = 11; 
	public static final long OFFLINE = 1; 	   
	public static final long UNKNOW = 0;

	public static final long G_5 = 4; // 5G网络   
	public static final long G_4 = 5; // 4G网络
	public static final long G_3 = 6; // 3G网络   
	public static final long G_2 = 7; // 2G网络

	public static final long MOBILE = 2; // 蜂窝网络   	
		public static final long WIFI = 3; // wifi网络
	public static final long WIRE = 10; // 有线网络
	public static final long BLUETOOTH = 8; // 蓝牙
	public static final long USB = 9; // USB
	
}
