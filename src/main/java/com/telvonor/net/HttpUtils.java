/*
 * Sends HTTP requests and delivers each reply body as a Message to a caller's Handler, with the
 * command number from HttpParameters as what and a page position as arg1. POST requests run on a
 * cached thread pool that can be closed and recreated, while Get runs on the calling thread. Both
 * paths turn an HTTP 403 or a JSON code of -100 into a call to getNewCode, which stores fresh
 * access and refresh keys in AppData; a -100 reply reaches the handler with a null body.
 * Exceptions during a request still post a message, without obj.
 */
package com.telvonor.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonObject;
import com.telvonor.AppData;
import com.telvonor.widget.JsonUtil;
import com.telvonor.widget.MD5;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	/**
	 * Connection timeout is 10 s and read timeout 15 s, applied to each POST connection.
	 */
	private static final int CONNECTION_TIMEOUT = 10 * 1000;
	private static final int SO_TIMEOUT = 15 * 1000;
	/**
	 * Shared by all POSTs from this instance; closeThreadPool sets it to null and newThreadPool
	 * replaces it, so each task reads it again before working.
	 */
	private ExecutorService pool = Executors.newCachedThreadPool();

	/**
	 * 关闭线程池
	 * 
	 */
	public void closeThreadPool() {
		if (pool != null) {
			// shutdown still lets queued tasks run, but each one re-reads pool, finds null and
			// returns without contacting the server or posting a message.
			pool.shutdown();
			pool = null;
		}
	}

	/**
	 * 检查线程池
	 * 
	 * @return
	 */
	public boolean isThreadPoolClosed() {
		// True for a null, shut-down or terminated pool, the same three states
		// executeHttpPostRequest rejects.
		return pool == null || pool.isShutdown() || pool.isTerminated();
	}

	/**
	 * 线程池
	 * 
	 */
	public void newThreadPool() {
		if (isThreadPoolClosed()) {
			// Replaces only a closed pool; on a live pool this does nothing.
			pool = Executors.newCachedThreadPool();
		}
	}

	/**
	 * post请求(线程池)
	 * 
	 * @param url
	 * @param params
	 * @param handler
	 * @param pagePosition
	 */
	public void executeHttpPostRequest(final String url,
			final HttpParameters params, final Handler handler,
			final int pagePosition) {
		// These checks throw on the caller's thread, so after closeThreadPool the caller must call
		// newThreadPool before posting again.
		if (pool == null) {
			Log.i(TAG, "pool is null");
			throw new RuntimeException("pool is null");
		}

		if (pool.isShutdown() || pool.isTerminated()) {
			Log.i(TAG, "pool has destroyed");
			throw new RuntimeException("pool has destroyed");
		}

		pool.execute(new Runnable() {

			@Override
			public void run() {
				
				// Read into a local so the null and state checks use one snapshot of a field that
				// closeThreadPool may change from another thread.
				ExecutorService p = pool;
				if(p == null || p.isShutdown() || p.isTerminated()){
					Log.i(TAG,"ExecutorService pool");
					return ;
				}
				
				try {
					HttpURLConnection conn = (HttpURLConnection) new java.net.URL(
							url).openConnection();

					Log.i(TAG, Thread.currentThread().getId() + " url:" + url);
					Log.i(TAG, Thread.currentThread().getId() + " params:"
							+ params);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-type", "application/json");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setConnectTimeout(CONNECTION_TIMEOUT);
					conn.setReadTimeout(SO_TIMEOUT);
					conn.setUseCaches(false);
					// The body is the JSON text from JsonUtil.encodeParameters, trimmed and sent
					// as UTF-8; the stream is flushed and closed before the response is read.
					conn.getOutputStream().write(
							(JsonUtil.encodeParameters(params).trim()
									.getBytes("utf-8")));
					conn.getOutputStream().flush();
					conn.getOutputStream().close();

					String strResult = doPostResponse(conn, url);
					conn.disconnect();

					try {
						JsonObject resultObj;
						resultObj = JsonUtil.jsonFromString(strResult);
						// toString keeps the JSON quotes, so they are stripped first: a reply
						// {"code":"-100"} gives -100, runs getNewCode on this worker thread and
						// replaces the body with null. Bodies that fail to parse or lack code land
						// in the empty catch and are delivered unchanged.
						String code = resultObj.get("code").toString()
								.replace("\"", "");
						if (code.equals("-100")) {
							getNewCode();
							strResult = null;
						}
					} catch (Exception e) {
					}

					// what carries the command number so one handler can tell replies apart; arg1
					// returns pagePosition unchanged.
					Message msg = handler.obtainMessage(params.getCmd());
					msg.obj = strResult;
					msg.arg1 = pagePosition;
					msg.sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage(params.getCmd());
					msg.arg1 = pagePosition;
					msg.sendToTarget();
				}
			}

		});
	}
	
	/**
	 * Blocks the calling thread. A 200 body is delivered, a 403 runs getNewCode and delivers null,
	 * and any other status delivers the status line text.
	 */
	public void Get(String url,HttpParameters params,
			final Handler handler, final int pagePosition) {
		try{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			String strResult = null;
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				getNewCode();
			}else{
				strResult = httpResponse.getStatusLine().toString();
			}
			// The client serves one request and is then shut down.
			httpClient.getConnectionManager().shutdown();
			
			try {
				JsonObject resultObj;
				resultObj = JsonUtil.jsonFromString(strResult);
				String code = resultObj.get("code").toString()
						.replace("\"", "");
				if (code.equals("-100")) {
					getNewCode();
					strResult = null;
				}
			} catch (Exception e) {
			}
			
			Message msg = handler.obtainMessage(params.getCmd());
			msg.obj = strResult;
			msg.arg1 = pagePosition;
			msg.sendToTarget();
		}catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage(params.getCmd());
			msg.arg1 = pagePosition;
			msg.sendToTarget();
		}
	}

	/**
	 * 处理post请求
	 * 
	 * @param conn
	 * @return
	 * @throws IOException
	 */
	private static String doPostResponse(HttpURLConnection conn, String url)
			throws IOException {
		int responseCode = conn.getResponseCode();

		Log.i(TAG, url + " -->reponseCode  " + responseCode);

		String rev = null;

		if (responseCode == HttpURLConnection.HTTP_OK) {
			// Only a 200 reads the body; every other status yields the same synthetic JSON with
			// code -200 in place of the server's reply.
			rev = read(conn.getInputStream());
		}else if(responseCode == HttpURLConnection.HTTP_FORBIDDEN){
			// A 403 first refreshes the keys synchronously, then still reports code -200 for this
			// request.
			getNewCode();
			rev = "{\"code\":\"-200\",\"msg\":\"\"}";
		} else {
			if (conn.getErrorStream() != null)
				conn.getErrorStream().close();

			rev = "{\"code\":\"-200\",\"msg\":\"\"}";
		}

		return rev;
	}

	/**
	 * 读取服务器终端返回的数据
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private static String read(InputStream in) throws IOException {
		BufferedReader r;
		// Lines are joined without separators, so line breaks in the reply are dropped.
		StringBuilder sb = new StringBuilder();
		try {
			r = new BufferedReader(new InputStreamReader(in));

			String line = r.readLine();
			while (line != null) {
				sb.append(line);
				line = r.readLine();
			}
			r.close();

		} catch (Exception e) {
			Log.e(TAG, "read: " + e.getMessage());
			e.printStackTrace();
			// Rethrown after logging so the outer catch in executeHttpPostRequest posts a message
			// without obj; the finally block closes the stream either way.
			throw e;
		} finally {
			in.close();
		}

		return sb.toString();
	}
	/**
	 * 刷新accesskey
	 * @throws ClientProtocolException
	 */
	public static void getNewCode() throws ClientProtocolException {
		// refreshcode is the MD5 of the uppercase MD5 of the getP value followed by the current
		// refresh key; RefreshCode.getNewKey builds the same value.
		String strP = AppData.getInstance().getP();
		strP = MD5.Md5(strP);
		String strPassword = strP.toUpperCase()
				+ AppData.getInstance().getRefreshKey();
		strPassword = MD5.Md5(strPassword);
		String url = URL.getBaseUrl() + URL.SERVLET.refresh_key
				+ "refreshcode=" + strPassword
				+ "&did=" + AppData.getInstance().getDidCode();
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			String strResult;
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} else {
				strResult = httpResponse.getStatusLine().toString();
			}
			httpClient.getConnectionManager().shutdown();
			JsonObject resultobj = JsonUtil.jsonFromString(strResult);
			// Keys are stored only when the code member's toString is exactly 0, with no quote
			// stripping here, unlike the accesskey and refreshcode values; any other reply or any
			// exception leaves AppData unchanged.
			if (resultobj.get("code").toString().equals("0")) {
				AppData.getInstance().setAccessKey(resultobj.get("accesskey").toString()
						.replace("\"", ""));
				AppData.getInstance().setRefreshKey(resultobj.get("refreshcode").toString()
						.replace("\"", ""));
			} else if (resultobj.get("code").toString().equals("-1")) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
