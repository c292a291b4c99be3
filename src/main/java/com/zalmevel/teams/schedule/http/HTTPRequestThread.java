/*
 * A worker thread that takes requests from the shared HttpRequestUtil, runs each one according to
 * its mode through URLConnection or GetJsonData, and sends results back through a Handler. Every
 * request that is not null adds one BaseResponse to responseList and posts one message. The
 * Handler removes entries from the head in the same order and passes each one to its delegate. The
 * Handler is created with the thread object, so delivery happens on the Looper of the thread that
 * constructed it. DOWNLOAD_GET instead leaves its final callback to GetJsonData, through
 * mFileDelegate.
 */
package com.zalmevel.teams.schedule.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HTTPRequestThread extends Thread {
	public List<BaseRequest> requestList=Collections.synchronizedList(new ArrayList<BaseRequest>());
	public List<BaseResponse> responseList=Collections.synchronizedList(new ArrayList<BaseResponse>());
	/** Set under HttpRequestUtil's lock once this worker has found the queues empty. */
	boolean finished;

	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				if(responseList.size()<=0){
					return;
				}
				BaseResponse res=responseList.get(0);
				if(res==null){
					//TODO 是否需要处理
					return;
				}
				responseList.remove(0);
				// Download responses set only mFileDelegate, so they are passed to a delegate here
				// only if one is already set on them.
				if(res.delegate!=null){
					res.delegate.reciveHttpRespondInfo(res);
				}
			}else{
				
			}
		};
	};
	
   @Override
public void run() {
	HttpRequestUtil httpRequestUtil=HttpRequestUtil.shareInstance();
	// Keeps taking requests for as long as HttpRequestUtil reports that work remains for this
	// worker.
	while (httpRequestUtil.hasRequest(this)) {
		BaseRequest request = httpRequestUtil.nextRequest();
		BaseResponse response = new BaseResponse();
		// A null request is skipped without adding a response or posting a message.
		if(request==null){
			//TODO 是否需要处理
			continue;
		}
		requestList.add(request);
		responseList.add(response);
		try {
			// The mode is compared by reference with the string literals, and GET requires an
			// https URL. Any other connection type fails the cast, and the catch below reports
			// that failure as -1.
			if(request.requestMODE=="GET"){
				URL url =new URL(request.requestURL);
				HttpsURLConnection urlConn = (HttpsURLConnection)url.openConnection();
				String method=request.requestMODE;
				urlConn.setRequestMethod(method);
				urlConn.setDefaultUseCaches(true);
				urlConn.setConnectTimeout(30*1000);
				urlConn.setReadTimeout(30*1000);
				urlConn.setDoInput(true);
				InputStream inputStream = urlConn.getInputStream();
				try {
					byte[] bytes = readStream(inputStream);
					response.bytes=bytes;
					response.delegate=request.delegate;
					int httpcode = urlConn.getResponseCode();
					response.resultCode=httpcode;
					response.type=request.type;
					response.requestId = request.requestId;
					// Decoded with the platform default charset.
					response.resultMessage= new String(bytes);
				} finally {
					inputStream.close();
					urlConn.disconnect();
				}
			}else if(request.requestMODE=="POST") {
				GetJsonData getJsonData = new GetJsonData();
				String [] result=getJsonData.getResultContentNew(request.POSTData,request.requestURL);
				// result[0] is always "-1" or a status code, so the parse succeeds.
				response.resultCode = Integer.parseInt(result[0]);
				response.delegate = request.delegate;
				response.type = request.type;
				response.resultMessage = result[1];
				response.requestId = request.requestId;
			}else if(request.requestMODE=="POST_JSON") {
				GetJsonData getJsonData = new GetJsonData();
				String [] result=getJsonData.getResultContentNew(request.POSTJsonData,request.requestURL);
				response.resultCode = Integer.parseInt(result[0]);
				response.delegate = request.delegate;
				response.type = request.type;
				response.resultMessage = result[1];
				response.requestId = request.requestId;
			}else if(request.requestMODE=="DOWNLOAD_GET") {
				//文件下载
				GetJsonData getJsonData = new GetJsonData();
				response.mFileDelegate = request.mFileDelegate;
				response.type = request.type;
				response.requestId = request.requestId;
				// Progress and the final result reach request.mFileDelegate from inside this call,
				// on this worker thread.
				getJsonData.getDownloadProgress(request.requestURL,request.downloadDir,request.downloadFileName,response);
			}else if(request.requestMODE=="UPLOAD_GET") {
				//上传文件
				GetJsonData getJsonData = new GetJsonData();
				String [] result=getJsonData.getUploadResultContentNew(request.POSTData,request.requestURL,request.uploadPath);
				response.resultCode = Integer.parseInt(result[0]);
				response.delegate = request.delegate;
				response.type = request.type;
				response.resultMessage = result[1];
				response.requestId = request.requestId;
			}


		} catch (Exception e) {
			// Fills in the response so the Handler still delivers a -1 result to the delegate.
			response.delegate=request.delegate;
			response.resultCode=-1;
			response.type=request.type;
			response.resultMessage="";
			response.requestId = request.requestId;
			e.printStackTrace();
		}finally{
			// Posted after every non-null request, keeping messages paired one-to-one with
			// responseList entries.
			Message msg=new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	super.run();
}
   /**
	 * 从输入流中获取字节数组
	 */
	public  byte[] readStream(InputStream inputStream) throws Exception {  
	    // Reads in 1 KB chunks and closes both streams before returning the bytes.
	    byte[] buffer = new byte[1024];  
	    int len = -1;  
	    ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
	    while ((len = inputStream.read(buffer)) != -1) {  
	        outStream.write(buffer, 0, len);  
	    }  
	    byte[] data = outStream.toByteArray();  
	    outStream.close();  
	    inputStream.close();  
	    return data;  
	}
}
