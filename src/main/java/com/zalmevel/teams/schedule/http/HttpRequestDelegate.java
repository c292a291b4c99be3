/*
 * Callback that receives each finished BaseResponse.
 */
package com.zalmevel.teams.schedule.http;

public interface HttpRequestDelegate {
	public void reciveHttpRespondInfo(BaseResponse response);
}
