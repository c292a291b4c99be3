/*
 * Sends HTTP requests and returns their results: query-string GET, form or JSON POST, multipart
 * upload, and file download with progress. The POST and upload paths return a two-element array
 * holding the status code as a string and the body with its line breaks dropped. When no response
 * arrives, that array stays at "-1" and "". Most failures are caught and printed, not thrown, so
 * callers detect errors by that "-1" or an empty body. The download path writes the body to a file
 * and reports progress and its final result through the response's mFileDelegate.
 */
package com.zalmevel.teams.schedule.http;

import android.text.TextUtils;
import android.util.Log;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class GetJsonData {

	/*
	 *该方法实现get请求，返回inputsteam 
	 */
	private InputStream getJSONData(String request){
		
		// If the URL cannot be parsed, url stays null.
		URL url=null;
		try {
			url = new URL(request);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		URLConnection urlConn=null;
		
		try{
			urlConn = url.openConnection();
			 
			// The connect and read timeouts are 15 s here, half the 30 s used by the POST paths.
			urlConn.setConnectTimeout(15*1000);
			
			urlConn.setReadTimeout(15*1000);
	
	
			}catch(IOException e){
			
			e.printStackTrace();
		}
		// Stays null when getInputStream throws an IOException, so the caller receives null
		// instead of an exception.
		InputStream in = null;
		try {
			in=urlConn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * Sends params as a UTF-8 form-encoded POST with 30 s timeouts and redirects on. Every call
	 * gets a new client and cookie store, so no cookies carry over between calls.
	 */
	private String[] getJSONDataNew(String request,List<NameValuePair> params){

			HttpParams httpParameters = new BasicHttpParams();
			//请求超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
			//读取超时
			HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
			//设置是否自动重定向
			HttpClientParams.setRedirecting(httpParameters, true);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost httpGet = new HttpPost(request);
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
			StringBuilder sb = new StringBuilder();
			// Defaults that are returned unchanged when execute throws before any response
			// arrives.
			String[] resultJsonString= new  String[2];
			resultJsonString[0] = String.valueOf(-1);
			resultJsonString[1] = "";

			try {
				httpGet.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				HttpResponse response = client.execute(httpGet,localContext);
				// 获取内容
				HttpEntity resEntity = response.getEntity();
				// The status is stored before the body is read, so a failure while reading keeps
				// the real code with an empty body.
				resultJsonString[0] = String.valueOf(response.getStatusLine().getStatusCode());

				// 读取服务器返回过来的json字符串数据
				InputStream in = resEntity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						in, HTTP.UTF_8));
				String line = null;

				// readLine strips the line terminators, so the lines "{", "\"a\":1" and "}" come
				// back joined as "{\"a\":1}".
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();

				resultJsonString[1] = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultJsonString;
	}
	
	public void getDownloadProgress(String requestURL,final String downloadDir,String downloadFileName,final BaseResponse baseResponse){
		try {
			// Preset so that any exception below leaves -1 as the reported result.
			baseResponse.resultCode=-1;
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(new HttpGet(requestURL));
			final String filePath;
			// An explicit downloadFileName is used as given. Otherwise the Content-Disposition
			// filename is used, and the current time in milliseconds if there is none.
			if(TextUtils.isEmpty(downloadFileName)){
				String responseFileName = GetJsonData.getFileName(response);
				if(TextUtils.isEmpty(responseFileName)){
					responseFileName = GetJsonData.getRandomFileName();
				}
				filePath = downloadDir +  File.separator + responseFileName;
				// Only names taken from the response are checked. With dir "/d" and name "../x",
				// the canonical path "/x" does not start with "/d/", so the name is rejected and
				// resultCode stays -1.
				if(!isInsideDir(new File(downloadDir + File.separator), new File(filePath))){
					throw new IOException("Invalid file name: " + filePath);
				}
			}else{
				filePath = downloadDir +  File.separator + downloadFileName;
			}
			File f = new File(filePath);
			// Creates any missing parent directories, including those named in a downloadFileName
			// that contains subfolders.
			f.getParentFile().mkdirs();

			
            HttpEntity entity = response.getEntity();
            
            // Can be -1 when the length is unknown, and the percent is then forced to 0. With size
            // 2000 and 500 bytes transferred, the percent is 100*500/2000 = 25. The arithmetic is
            // done in long, so large files do not overflow.
            final long size = entity.getContentLength();
            InputStream content = entity.getContent();
            CountingInputStream countStream = new CountingInputStream(content, new ProgressListener() {
                public void transferred(long transferredBytes) {
                	baseResponse.mFileDelegate.onProgress(baseResponse.requestId,size,transferredBytes,size > 0 ? (int) (100*transferredBytes/size) : 0);
                }
            });
          
            FileOutputStream fos = null;
            try {
            // The whole body is buffered in memory first, so the output file is only created after
            // the full read succeeds.
            byte [] temp = toByteArray(countStream);
            fos=new FileOutputStream(f);
            fos.write(temp,0,temp.length);
            
            //刷新缓冲区
            fos.flush();
            } finally {
            	//关闭流
            	countStream.close();
            	if(fos != null){
            		fos.close();
            	}
            }
            
            // filePath is published only together with a status code, so on failure it stays
            // unset.
            if(response.getStatusLine() != null){
            	baseResponse.resultCode = response.getStatusLine().getStatusCode();
            	baseResponse.filePath = filePath;
            }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs whether the download succeeded or failed, on the thread that called this method.
		baseResponse.mFileDelegate.reciveHttpRespondInfo(baseResponse);
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops "/data/app" from accepting "/data/apple/x".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	private byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Reads in 16 KB chunks until read returns -1.
		byte[] buffer = new byte[16 * 1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1)
			output.write(buffer, 0, bytesRead);
		
		output.flush();
		return output.toByteArray();
	}
	/**
	 * Returns null unless the Content-Disposition header has exactly one element with a filename
	 * parameter. For example, "attachment; filename=report.pdf" yields "report.pdf".
	 */
	public static String getFileName(HttpResponse response) {

		Header contentHeader = response
				.getFirstHeader("Content-Disposition");
		String filename = null;
		if (contentHeader != null) {
			HeaderElement[] values = contentHeader.getElements();
			if (values.length == 1) {
				NameValuePair param = values[0]
						.getParameterByName("filename");
				if (param != null) {
					try {
						filename = param.getValue();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return filename;
	}
	
	public static String getRandomFileName(){
		// Two calls within the same millisecond return the same name.
		return String.valueOf(System.currentTimeMillis());
	}
	
	/**
	 * Same flow as the form version, except that the body is the JSON text of json sent as a UTF-8
	 * StringEntity.
	 */
	private String[] getJSONDataNew(String request,JSONObject json) {

		HttpParams httpParameters = new BasicHttpParams();
		//请求超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		//读取超时
		HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
		//设置是否自动重定向
		HttpClientParams.setRedirecting(httpParameters, true);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost httpGet = new HttpPost(request);
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
		StringBuilder sb = new StringBuilder();
		String[] resultJsonString= new  String[2];
		resultJsonString[0] = String.valueOf(-1);
		resultJsonString[1] = "";

		try {
			httpGet.setEntity(new StringEntity(json.toString(), HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			HttpResponse response = client.execute(httpGet,localContext);
			// 获取内容
			HttpEntity resEntity = response.getEntity();
			resultJsonString[0] = String.valueOf(response.getStatusLine().getStatusCode());

			// 读取服务器返回过来的json字符串数据
			InputStream in = resEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, HTTP.UTF_8));
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();

			resultJsonString[1] = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultJsonString;
	}

	/**
	 * Makes one pair per entry, in the map's iteration order.
	 */
	private List<NameValuePair> prepareParam(Map<String, String> params) {
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			NameValuePair pair = new BasicNameValuePair(entry.getKey(),
					entry.getValue());
			pairList.add((NameValuePair) pair);
		}
		return pairList;
	}
	private String prepareParam(Map<String, String> params, String request) {

		if (request == null || request == "") {
			return request;
		}
		int position = 0;

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (position == 0) {
				request += entry.getKey() + "="
						+ URLEncoder.encode(entry.getValue());
			} else {
				request += "&" + entry.getKey() + "="
						+ URLEncoder.encode(entry.getValue());

			}
			position++;
		}
		return request;
	}
	/**
	 * Runs a GET on the URL built from params and returns the body with its line breaks dropped. A
	 * read error gives "". Any other exception, including a null stream, is swallowed and also
	 * gives "".
	 */
	public String getResultContent(Map<String, String> params,String requestURL){
		
		String result="";
		try{
		InputStream inputstream= getJSONData(prepareParam(params,requestURL));
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
		StringBuilder sb=new StringBuilder();
		String thisLine="";
		try
		{
		while ((thisLine = reader.readLine()) != null) {
		   sb.append(thisLine);
		  result=sb.toString(); 
		 }
		}	catch(Exception e){
			result="";
		}finally{
			reader.close();
		}
		
		// Logs the full body at error level on every call.
		Log.e(this.getClass().getName(), "result content == " + result);
		}catch(Exception e){}
		return result;
		
	}

	public String[] getResultContentNew(Map<String, String> params,String requestURL){
		return getJSONDataNew(requestURL, prepareParam(params));
	}

	public String[] getResultContentNew(JSONObject json,String requestURL){
		return getJSONDataNew(requestURL, json);
	}

	public String[] getUploadResultContentNew(Map<String, String> params,String requestURL,String filePath){
		// The params travel as multipart string parts, not in the URL.
		return getJSONDataUpload(requestURL,prepareParam(params), filePath);
	}

	/**
	 * Posts a multipart body: the file goes first as a part named "data", followed by one string
	 * part per param. The client comes from getNewHttpClient.
	 */
	private String[] getJSONDataUpload(String url, List<NameValuePair> params,String filePath) {
		File file = new File(filePath);
		DefaultHttpClient client = getNewHttpClient();
		HttpPost httpGet = new HttpPost(url);
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());

		StringBuilder sb = new StringBuilder();
			String[] resultJsonString= new  String[2];
			resultJsonString[0] = String.valueOf(-1);
			resultJsonString[1] = "";
			try {
				FilePart bin = new FilePart("data", file.getName(), file);
				// One slot per param, plus slot 0 for the file.
				Part[] stringParts = new Part[params.size() + 1];
				stringParts[0] = bin;
				int index = 1;
				for (NameValuePair nameValuePair : params) {
					stringParts[index] = new StringPart(nameValuePair.getName(), nameValuePair.getValue());
					index ++;
				}

				MultipartEntity entity = new MultipartEntity(stringParts);
				httpGet.setEntity(entity);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// A missing file returns {"-1",""} without sending anything.
				return resultJsonString;
			}
			try {
				HttpResponse response = client.execute(httpGet,localContext);
				// 获取内容
				HttpEntity resEntity = response.getEntity();
				resultJsonString[0] = String.valueOf(response.getStatusLine().getStatusCode());

				// 读取服务器返回过来的json字符串数据
				InputStream in = resEntity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						in, HTTP.UTF_8));
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();

				resultJsonString[1] = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

		return resultJsonString;
	}

	/**
	 * Builds a client with a thread-safe connection manager, HTTP/1.1, UTF-8 content charset, 30 s
	 * timeouts and redirects. It registers http on port 80 and https on port 443 through
	 * SSLSocketFactoryEx.
	 */
	public static DefaultHttpClient getNewHttpClient() {
	    try {
	        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        trustStore.load(null, null);

	        SSLSocketFactoryEx sf = new SSLSocketFactoryEx(trustStore);
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	        //请求超时
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			//读取超时
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			//设置是否自动重定向
			HttpClientParams.setRedirecting(params, true);

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        return new DefaultHttpClient(ccm, params);
	    } catch (Exception e) {
	        // Any failure while setting up returns a plain default client without these settings.
	        return new DefaultHttpClient();
	    }
	 
}

}
