package com.zalmevel.teams.schedule.http;

public interface HttpFileDelegate {
	public void reciveHttpRespondInfo(BaseResponse response);
	/**
	 * 
	 * @param requestId 
	 * @param total 需要传输的总字节数
	 * @param current 已经传输的字节数
	 * @param percent 已经传输的百分比
	 */
	public void onProgress(long requestId,long total,long current,int percent);
}
