/*
 * A mutable set of settings for one HTTP request, filled in by callers through public fields. It
 * holds the type, URL, method (GET by default), level, id, form or JSON body, download target,
 * upload path and callback delegates.
 */
package com.zalmevel.teams.schedule.http;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseRequest {
	public Request_Type type;
	public String requestURL;
	public String requestMODE = "GET";
	public int requestLEVEL = 1;

	public long requestId;

	/**
	 * Starts as an empty map so callers can put entries without a null check. POSTJsonData starts
	 * as null.
	 */
	public Map<String, String> POSTData = new HashMap<String, String>();
	public JSONObject POSTJsonData = null;

	public Object requestObj;

	// For file download;
	public String downloadDir;
	public String downloadFileName;

	public String uploadPath;
	// For callback;
	public HttpRequestDelegate delegate;
	public HttpFileDelegate mFileDelegate;

	public BaseRequest() {
		super();
	}

}
