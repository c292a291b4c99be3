/*
 * The result of a request: type and id to match it to its request, message and code, raw bytes or
 * a file path, and the delegates to call back.
 */
package com.zalmevel.teams.schedule.http;

public class BaseResponse {
	public Request_Type type;

	public long requestId;
	public String resultMessage;
	public byte[] bytes;
	public String filePath;
	public int resultCode;

	// For callback;
	public HttpRequestDelegate delegate;
	public HttpFileDelegate mFileDelegate;

}
