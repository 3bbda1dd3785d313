/*
 * Performs HTTP and HTTPS requests for a Lua layer over JNI and reports the results back through
 * native callbacks queued on the game's GL thread objects. A caller builds an instance with a URL,
 * then sets the method, headers, body, mode, format, timeout and which callbacks it wants, and
 * then calls start(). start() connects on a new thread, stores cookies, unwraps gzip, and passes
 * the stream either to an in-memory path (delivered as JSON, text or binary) or to a file-download
 * path. A Timer watchdog, restarted while data keeps arriving, disconnects on timeout; the
 * volatile isFinished and isTimeout flags decide whether completion or timeout is reported to Lua.
 * Static helpers also open URLs in another app and upload a file as multipart form data, and
 * init() must run before any constructor because each one uses the shared cookie manager.
 */
package com.minelor.engine.utils.network;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ExtHttpConnection {	
	private final static String TAG = "ExtHttpConnection" ;
	private final static int DOWNLOAD_TIMEOUT = 0;
	/**
	 * Compile-time switches; because they are constant true, every guarded log statement runs,
	 * including those that print request bodies and response data.
	 */
	private final static boolean DEBUG_CONNECTION_STATE = true;
	private final static boolean DEBUG_CONNECTION_DATA = true;
	private final static boolean DEBUG_INIT_INFO = true;
	private final static boolean DEBUG_NET_INFO = true;
	private final static boolean DEBUG_JNI = true;
	
	/**
	 * Created once in the constructor and then used by every setter, by start() and by the timeout
	 * task; it stays null if the URL could not be opened.
	 */
	private HttpURLConnection mConnection;
	/**
	 * Shared by all instances: init() creates it and purge() clears it; each constructor attaches
	 * its cookies and start() stores any Set-Cookie reply.
	 */
	private static MyCookieManager cookieManager;
	private String connectionName = "";
	
	/**
	 *  this flag is set true only when user call cancel()
	 */

	private volatile boolean isCanceled = false;
	
	/**
	 *  this flag is essential to judge finished or timeout first afterwards. 
	 *  be set true only when connection finished.
	 */

	private volatile boolean isFinished = false;

	/**
	 * Target file for download mode, so setLocalPath must be called before start() in that mode.
	 */
	private String localPath;

	private RequestMode requestMode = RequestMode.EXT_HTTP_MODE_NORMAL;
	private RequestFormat requestFormat = RequestFormat.EXT_HTTP_UNKNOWN;
	
	/**
	 * Holds the HTTP response code once start() has read it, and stays 0 if the request fails
	 * earlier; each callback sends the value current when its runnable executes.
	 */
	private int statusCode = 0;
	/** Connection final Status Code */
	
	
	private boolean hasAuthCallBack = false;
	
	private boolean hasProgressCallBack = false;
	
	private boolean hasCommonCallBack = false;
	
	private String body = "";
	
	/**
	 *  request timeout in milliseconds
	 */

	private int timeoutMillisecs = 0;
	
	/**
	 * Only one watchdog exists at a time, because startTimeoutTimer cancels the previous timer and
	 * task before it creates new ones.
	 */
	private Timer timeoutTimer = null; 
	private TimerTask timeoutTask = null; 
	
	/**
	 *  this flag is essential to judge finished or timeout first afterwards. 
	 *  be set true only when timeout error occur.
	 */

	private volatile boolean isTimeout = false;
	
	
	/**
	 * Opens a connection object for the URL without connecting, disables caching, attaches stored
	 * cookies and asks the server to close the socket after the response. A malformed URL or I/O
	 * failure is logged and reported to Lua through jniLuaLError instead of being thrown.
	 */
	public ExtHttpConnection(String strUrl, String name){
		strUrl= formatUrl(strUrl);
		try {
			URL url = new URL(strUrl);	
			// The scheme is compared case-insensitively, but both branches store the object as a
			// plain HttpURLConnection, so later code treats HTTP and HTTPS the same.
			if(url.getProtocol().toUpperCase().equals("HTTPS")) {
				HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
				mConnection = connection ;
				
			}else{
				mConnection = (HttpURLConnection) url.openConnection();
			}
			mConnection.setUseCaches(false);
			// cookieManager is non-null only between init() and purge().
			cookieManager.setCookies(mConnection);
			mConnection.setRequestProperty("Connection", "close");
			
			connectionName = name;
			if (DEBUG_CONNECTION_STATE) {
				DebugUtil.LogInfo(TAG, String.format("Init Connection with URL: %s, Name: %s", strUrl, name));
			}

		} catch (MalformedURLException e) {
			DebugUtil.LogException(TAG, e);
			jniLuaLError(e.getMessage());
		} catch (IOException e) {
			DebugUtil.LogException(TAG, e);
			jniLuaLError(e.getMessage());
		}
		
	}
	
	// prefix "http://" when the url has no http, https or market scheme
	private static String formatUrl(String strUrl) {
		if (strUrl.startsWith("http://") 
				|| strUrl.startsWith("https://")
				|| strUrl.startsWith("market://")) {
		} else {
			strUrl = String.format("http://%s", strUrl);
		}
		return strUrl;
	}
	
	/**
	 * Like every callLua method, this wraps the JNI call in a Runnable and queues it through
	 * queueEvent on uGLThread and on mGLView, each only when non-null; if gameActivity is null,
	 * nothing is delivered.
	 */
	private void callLuaAuthCallback() {
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG, "callLuaAuthCallback " + connectionName);
		}
		
		Runnable run = new Runnable(){
			@Override
			public void run() {
				jniCallLuaAuthCallback();
			}
			
		};
		
		if (GameActivity.gameActivity != null) {
	        if (GameActivity.gameActivity.uGLThread != null) {
	        	GameActivity.gameActivity.uGLThread.queueEvent(run);
	        }
	        
	        if (GameActivity.gameActivity.mGLView != null) {
	        	GameActivity.gameActivity.mGLView.queueEvent(run);
	        }
        }
	}
	
	/**
	 * The byte array is passed through unchanged, and statusCode is read when the runnable runs,
	 * not when it is queued.
	 */
	private void callLuaBinaryCallback(final byte[] contentData) {
		
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG, String.format("%s callLuaBinaryCallback, statusCode: %d" , connectionName, statusCode) );
		}
		
		Runnable run = new Runnable(){
			@Override
			public void run() {
				jniCallLuaBinaryCallback(statusCode, contentData);			
			}
			
		};
		
		if (GameActivity.gameActivity != null) {
	        if (GameActivity.gameActivity.uGLThread != null) {
	        	GameActivity.gameActivity.uGLThread.queueEvent(run);
	        }
	        
	        if (GameActivity.gameActivity.mGLView != null) {
	        	GameActivity.gameActivity.mGLView.queueEvent(run);
	        }
        }
	}
	
	private void callLuaDownloadCallback() {
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG, String.format("%s callLuaDownloadCallback, statusCode: %d" , connectionName, statusCode) );
		}
		
		Runnable run = new Runnable(){
			@Override
			public void run() {
				jniCallLuaDownloadCallback(statusCode, localPath);			
			}
			
		};
		
		if (GameActivity.gameActivity != null) {
	        if (GameActivity.gameActivity.uGLThread != null) {
	        	GameActivity.gameActivity.uGLThread.queueEvent(run);
	        }
	        
	        if (GameActivity.gameActivity.mGLView != null) {
	        	GameActivity.gameActivity.mGLView.queueEvent(run);
	        }
        }
	}

	private void callLuaErrorCallback(final String errorMsg) {
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG, String.format("%s callLuaErrorCallback, statusCode: %d" , connectionName, statusCode) );
		}
		
		// isCanceled only decides whether the failure is logged as unexpected; the Lua error
		// callback is queued either way.
		if (!isCanceled) {
			if(DEBUG_CONNECTION_STATE ) {
				DebugUtil.LogErr(TAG,  "Connection failed without initiative cancellation"
						+ ", errorMsg: " + errorMsg);
			}
		}
		
		Runnable run = new Runnable(){
			@Override
			public void run() {
				jniCallLuaErrorCallback(statusCode, errorMsg);			
			}
			
		};
		
		if (GameActivity.gameActivity != null) {
	        if (GameActivity.gameActivity.uGLThread != null) {
	        	GameActivity.gameActivity.uGLThread.queueEvent(run);
	        }
	        
	        if (GameActivity.gameActivity.mGLView != null) {
	        	GameActivity.gameActivity.mGLView.queueEvent(run);
	        }
        }
	}
	private void callLuaJsonCallback(final String json) {
		
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG, String.format("%s callLuaJsonCallback, statusCode: %d" , connectionName, statusCode) );
		}
		
		Runnable run = new Runnable(){
			@Override
			public void run() {
				jniCallLuaJsonCallback(statusCode, json);			
			}
			
		};
		
		if (GameActivity.gameActivity != null) {
	        if (GameActivity.gameActivity.uGLThread != null) {
	        	GameActivity.gameActivity.uGLThread.queueEvent(run);
	        }
	        
	        if (GameActivity.gameActivity.mGLView != null) {
	        	GameActivity.gameActivity.mGLView.queueEvent(run);
	        }
        }
	}
	
	private void callLuaProgressCallback(int receivedLength, int totalLength) {
		float progressPercent;
		// An unknown length (getContentLength gives -1) or a zero length reports 0 percent for the
		// whole transfer.
		if (totalLength > 0) {
			// The product is computed in long so that large byte counts cannot overflow int; the
			// division is integer, so 2500 of 10000 bytes gives 25.0 and any fraction is dropped.
			progressPercent = (receivedLength * 100L) / totalLength;
		} else {
			progressPercent = 0f;
		}
		
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG, String.format("callLuaProgressCallback, progressPercent: %f" , progressPercent) );
		}
		
		Runnable run = new Runnable(){
			@Override
			public void run() {
				// An empty array is sent because download mode does not forward the data itself.
				jniCallLuaProgressCallback(progressPercent, new byte[0]);			
			}
			
		};
		
		if (GameActivity.gameActivity != null) {
	        if (GameActivity.gameActivity.uGLThread != null) {
	        	GameActivity.gameActivity.uGLThread.queueEvent(run);
	        }
	        
	        if (GameActivity.gameActivity.mGLView != null) {
	        	GameActivity.gameActivity.mGLView.queueEvent(run);
	        }
        }
	}
	
	/**
	 * bufferData is the whole body received so far, so its length is the progress and Lua receives
	 * all the accumulated data on each call.
	 */
	private void callLuaProgressCallback(final byte[] bufferData, int totalLength) {
		float progressPercent;
		if (totalLength > 0) {
			progressPercent = (bufferData.length * 100L) / totalLength;
		} else {
			progressPercent = 0f;
		}
		
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG, String.format("callLuaProgressCallback, progressPercent: %f" , progressPercent) );
		}
		
		Runnable run = new Runnable(){
			@Override
			public void run() {
				jniCallLuaProgressCallback(progressPercent, bufferData);			
			}
			
		};
		
		if (GameActivity.gameActivity != null) {
	        if (GameActivity.gameActivity.uGLThread != null) {
	        	GameActivity.gameActivity.uGLThread.queueEvent(run);
	        }
	        
	        if (GameActivity.gameActivity.mGLView != null) {
	        	GameActivity.gameActivity.mGLView.queueEvent(run);
	        }
        }
	}
	
	private void callLuaTextCallback(final String str) {
		
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG, String.format("%s callLuaTextCallback, statusCode: %d" , connectionName, statusCode) );
		}
		
		Runnable run = new Runnable(){
			@Override
			public void run() {
				jniCallLuaTextCallback(statusCode, str);			
			}
			
		};
		
		if (GameActivity.gameActivity != null) {
	        if (GameActivity.gameActivity.uGLThread != null) {
	        	GameActivity.gameActivity.uGLThread.queueEvent(run);
	        }
	        
	        if (GameActivity.gameActivity.mGLView != null) {
	        	GameActivity.gameActivity.mGLView.queueEvent(run);
	        }
        }
	}
	
	/**
	 * Passing true marks the request finished, which blocks a timer task that fires later.
	 * startTimeoutTimer passes false because it is only restarting the watchdog, not ending the
	 * request.
	 */
	private void cancelTimeOut(boolean isFinished){
		if (isFinished == true) {
			// The flag is set before the timer is cancelled, so a task that fires after this point
			// returns without reporting a timeout.
			this.isFinished = true;
		}
		
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG,  "Cancel TimeOut Timer " + connectionName);
		}
		
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			// purge drops the cancelled task from the timer's queue; the timer's thread ends after
			// cancel.
			timeoutTimer.purge();
			timeoutTimer = null;
		}
	}
	
	/**
	 * Writes the body into localPath, creating missing parent folders and the file. An existing
	 * file is overwritten from the start, because FileOutputStream opens without append.
	 */
	private void dealDownloadModeConnection(int contentLength, InputStream inputStream)
			throws IOException {
		File localFile = new File(localPath);
		// make dirs if not exists
		File pathFile = localFile.getParentFile();
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		// create file if not exists
		if (!localFile.exists()) {
			localFile.createNewFile();
			// create nomedia file
			String parentName = localFile.getParent();
			// A .nomedia file tells Android's media scanner to skip the folder; it is created only
			// alongside a newly created file.
			File nomediaFile = new File(parentName + "/" + ".nomedia");
			if (!nomediaFile.exists()) {
				try {
					nomediaFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(localFile));
		int byteSum = 0;
		int byteRead = 0;
		byte[] buffer = new byte[10240];
		long lastReadDataTS = System.currentTimeMillis();
		try {
			while ((byteRead = inputStream.read(buffer)) != -1) {
				// The check runs after each read, so once the watchdog fires, the chunk just read
				// is dropped and nothing more is written.
				if (isTimeout == true) {
					break;
				}
			
				long currentTS = System.currentTimeMillis();
				if (byteRead > 0) {
					// The watchdog is restarted only when more than 4 seconds have passed since
					// the last restart, which avoids a new Timer per chunk. With a 10 second
					// timeout, a 60 second download that keeps receiving data is therefore not cut
					// off.
					if (currentTS - lastReadDataTS > 4000) {
						startTimeoutTimer();
						lastReadDataTS = currentTS;
					}
				}
				byteSum += byteRead;
				fos.write(buffer, 0, byteRead);
				/* 通知目前下载进度 */
				if (hasProgressCallBack) {
					callLuaProgressCallback(byteSum, contentLength);
				}
			}
		} finally {
			fos.close();
		}
		// The input is closed only when the loop and the file close succeed; any exception goes up
		// to start()'s catch.
		inputStream.close();
		if(DEBUG_CONNECTION_DATA) {
			DebugUtil.LogInfo(TAG, String.format("Connection download file finished, file: %s" , localPath));
		}

		// After a timeout no callback is sent here, because the timer task has already reported
		// the error.
		if (!isTimeout) {
			cancelTimeOut(true);
			
			if (hasCommonCallBack == true && isTimeout == false) {
				callLuaDownloadCallback();
			}
		}
	}
	

	/**
	 * Buffers the whole body in memory, then parses it only when a common callback was requested.
	 */
	private void dealNormalModeConnection(int contentLength, InputStream inputStream)
			throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
		byte[] buff = new byte[1024] ;
		int bLen = 0 ;
		long lastReadDataTS = System.currentTimeMillis();
		while( (bLen = inputStream.read(buff)) != -1 ) {
			if (isTimeout == true) {
				break;
			}
			long currentTS = System.currentTimeMillis();
			if (bLen > 0) {
				if (currentTS - lastReadDataTS > 4000) {
					startTimeoutTimer();
					lastReadDataTS = currentTS;
				}
			}
			
			stream.write(buff, 0, bLen);
			/* 通知目前下载进度 */
			if (hasProgressCallBack) {
				// toByteArray copies all bytes received so far on every chunk, so the progress
				// callback always gets the full body up to this point.
				callLuaProgressCallback(stream.toByteArray(), contentLength);
			}
		}
		
		if(DEBUG_CONNECTION_DATA) {
			DebugUtil.LogInfo(TAG, "Connection Get Original Data: \n" + stream.toString());
		}

		if (isTimeout == false) {
			cancelTimeOut(true);
			
			// only the common callback parses the content
			if (hasCommonCallBack) {
				// Content-Type is consulted only when no format was set through setRequsetFormat.
				if (requestFormat.equals(RequestFormat.EXT_HTTP_UNKNOWN)) {
					String contentFormat = mConnection.getHeaderField("Content-Type");
					this.getRequestFormat(contentFormat);
				}
				
				dealWithContent(stream.toByteArray());
			}
		}
		// The streams close only after dealWithContent has queued its callback, and that callback
		// holds its own copy from toByteArray.
		stream.close();
		inputStream.close();
	}

	private void dealWithContent(byte[] content) {
		// An empty body returns without any Lua callback, so Lua receives neither a result nor an
		// error.
		if (content.length == 0) {
			if(DEBUG_CONNECTION_DATA) {
				DebugUtil.LogInfo(TAG, "Connection Get Null Content");
			}
			return ;
		}
		
		String text;
		switch (requestFormat) {
		case EXT_HTTP_JSON:
			String jsonStr = "";
			try {
				// NOT_ENCRYPT mode reads plain UTF-8, while every other mode decrypts through
				// NetUtils.aesDefaultDecrypt. A decoding exception is only logged and leaves
				// jsonStr empty, which leads to the error callback below.
				if(requestMode == RequestMode.EXT_HTTP_MODE_NOT_ENCRYPT) {
					jsonStr = new String(content, "UTF-8");
				} else {
					jsonStr = NetUtils
							.aesDefaultDecrypt(content);
				}
			} catch (Exception e) {
				DebugUtil.LogException(TAG, e);
			}
			if(DEBUG_CONNECTION_DATA) {
				DebugUtil.LogInfo(TAG, "Connection Get JSON: " + jsonStr);
			}
			if (jsonStr.length() == 0) {
				callLuaErrorCallback("Connection get null json, maybe AES Decryption Error");
			} else {
				callLuaJsonCallback(jsonStr);
			}
			break;
		case EXT_HTTP_TEXT:
			try {
				text = new String(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				DebugUtil.LogWarn(
						TAG,
						"UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
				// Falls back to the platform's default charset.
				text = new String(content);
			}
			if(DEBUG_CONNECTION_DATA) {
				DebugUtil.LogInfo(TAG, "Connection Get Text: \n" + text);
			}
			callLuaTextCallback(text);
			break;
		case EXT_HTTP_BINARY:
			callLuaBinaryCallback(content);
			break;
		default:
			// Any format other than the three handled, such as one set explicitly through
			// setRequsetFormat, is reported as an error.
			callLuaErrorCallback("Error format");
			break;
		}
	}
	
	/**
	 * Matches are case-sensitive prefixes, so "application/json; charset=utf-8" maps to JSON. Any
	 * type not listed, including "text/html" or none at all, maps to text.
	 */
	private void getRequestFormat(String contentFormat) {
		// A response without a Content-Type header counts as an unlisted type.
		if (contentFormat == null) {
			contentFormat = "";
		}
		// XML is delivered as text, not parsed.
		if (contentFormat.startsWith("application/xml")
				|| contentFormat.startsWith("text/xml")) {
			requestFormat = RequestFormat.EXT_HTTP_TEXT;
		} else if (contentFormat.startsWith("application/json")
				|| contentFormat.startsWith("text/json")
				|| contentFormat.startsWith("application/javascript")
				|| contentFormat.startsWith("text/javascript")) {
			requestFormat = RequestFormat.EXT_HTTP_JSON;
		} else if (contentFormat.startsWith("image/")
				|| contentFormat.startsWith("audio/")
				|| contentFormat.startsWith("application/octet-stream")) {
			requestFormat = RequestFormat.EXT_HTTP_BINARY;
		} else {
			requestFormat = RequestFormat.EXT_HTTP_TEXT;
		}
	}

	public static void init(){
		// Creates a fresh cookie store, discarding cookies held by an earlier one, and then
		// registers the native side.
		cookieManager = new MyCookieManager();
		
		initJNI();
	}
	
	private static native void initJNI();
	
	
	public static void openURL(final String strUrl) {
		if (DEBUG_NET_INFO) {
			DebugUtil.LogDebug(TAG, "openURL: " + strUrl);
		}
		
		final String formatUrl = formatUrl(strUrl);
		// The intent is started from the Runnable posted to gameHandler, so it does not run on the
		// caller's thread.
		GameActivity.gameHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					Intent viewIntent = new  Intent("android.intent.action.VIEW", Uri.parse(formatUrl));
					// A market URL is started directly so the store app can handle it, while other
					// URLs open a chooser titled with the "open_url_tip" string resource.
					if (formatUrl.indexOf("market://") != -1) {
						GameActivity.gameActivity.startActivity(viewIntent);
					} else {
						GameActivity.gameActivity.startActivity(Intent.createChooser(viewIntent, GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance,"open_url_tip"))));
					}
				}
				catch(Exception e)
				{
					if (formatUrl.indexOf("market://") != -1) {
						Intent viewIntent = new  Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?" + formatUrl.substring("market://details?".length())));
						GameActivity.gameActivity.startActivity(Intent.createChooser(viewIntent, GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance,"open_url_tip"))));
					} else {
						DebugUtil.LogException(TAG,  e);
					}
				}
			}
		});
		
	}
	
	/**
	 * releaseJNI is queued for the GL thread objects, but cookieManager is cleared at once, so
	 * init() must run again before any new connection is constructed.
	 */
	public static void purge() {
		Runnable run = new Runnable(){
			@Override
			public void run() {
				releaseJNI();
			}
			
		};
		
		if (GameActivity.gameActivity != null) {
	        if (GameActivity.gameActivity.uGLThread != null) {
	        	GameActivity.gameActivity.uGLThread.queueEvent(run);
	        }
	        
	        if (GameActivity.gameActivity.mGLView != null) {
	        	GameActivity.gameActivity.mGLView.queueEvent(run);
	        }
        }
		
		cookieManager = null;
	}
	
	private static native void releaseJNI();
	
	private void startTimeoutTimer() {

		// When timeoutMillisecs is 0 or negative, nothing is scheduled, so the request then has no
		// watchdog.
		if (timeoutMillisecs > 0) {
			cancelTimeOut(false);

			if (DEBUG_CONNECTION_STATE) {
				DebugUtil.LogInfo(TAG,
						String.format("%s Start Connection Timout Timer, for milliseconds: %d",
										connectionName, timeoutMillisecs));
			}

			try {
				// A daemon timer does not keep the process alive, and its thread is named after
				// the connection.
				timeoutTimer = new Timer(connectionName + "_timeroutTimer",
						true);
				timeoutTask = new TimerTask() {

					@Override
					public void run() {
						//finished first , then ignore timeout
						if (isFinished == false) {
							// isTimeout is set before the disconnect, so the reading loops and
							// start()'s catch see it and send no callbacks of their own.
							isTimeout = true;
							DebugUtil.LogErr(
									TAG,
									String.format(
											"Connection Timout for milliseconds: %d, disconnect connection",
											timeoutMillisecs));
							mConnection.disconnect();

							if (hasCommonCallBack) {
								callLuaErrorCallback("Connection Timout");
							}
						}
					}
				};

				timeoutTimer.schedule(timeoutTask, this.timeoutMillisecs);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Used as both the connect and the read timeout by uploadFileF; it is public and mutable, so a
	 * change applies to uploads started afterwards.
	 */
	public static int TIME_OUT = 30*1000;
	
	/**
	 * Captured at class initialisation, before any later change to the default verifier.
	 */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
	
	/**
	 * Delegates each check to the captured platform verifier, so it accepts exactly the hosts that
	 * verifier accepts.
	 */
	public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
		}
	};
	
	public static void trustAllHosts() {
		// Install the platform's default trust managers
		try {
			// Null key and trust managers make the context use the installed default ones. The
			// resulting factory becomes the process-wide default for HttpsURLConnection objects
			// created after this call.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * A path that contains the external storage path anywhere is used as given; any other path is
	 * resolved under it, so "logs/a.txt" becomes sdPath + DOC_SUB_PATH + "/logs/a.txt". The upload
	 * runs on a new thread only if that file exists, and the thread checks again before sending.
	 */
	public static void uploadFile(final String filepath, final String url) {
		String sdPath = DeviceInfo.getExternalStoragePath();

		String apath = filepath;

		if (filepath.indexOf(sdPath) >= 0) {
			apath = filepath;
		} else {
			apath = sdPath + DeviceInfo.DOC_SUB_PATH + "/" + filepath;
		}

		if (new File(apath).exists()) {
			final String filep = apath;

			Thread t =new Thread()
			{
				@Override
				public void run()
				{
					File file = new File(filep);
					if (file.exists()) {
						uploadFileF(file, url);
					}
				}
			};
			t.start();
		}
	}
	/**
	 * Sends the file as one multipart part named log_file. It returns true and deletes the file
	 * only on status 200 or 201; any other status, a null file or an exception returns false.
	 */
	public static boolean uploadFileF(final File file, String actionUrl) {
		String end = "\r\n";
		String twoHyphens = "--";
		// A random UUID serves as the multipart boundary.
		String boundary = UUID.randomUUID().toString();
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(TIME_OUT);
			con.setConnectTimeout(TIME_OUT);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("connection", "keep-alive");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);
			if (file != null) {
				DataOutputStream ds = new DataOutputStream(
						con.getOutputStream());
				try {
					// The body is laid out as "--boundary", the part headers, a blank line, the
					// file bytes, CRLF, then "--boundary--" with CRLF closing the message.
					ds.write((twoHyphens + boundary + end).getBytes()); 
					// this is the mimeType and filename of the binary data
					ds.write(("Content-Disposition: form-data; " + "name=\""
							+ "log_file" + "\"; filename=\"" + file.getName() + "\""
							+ end).getBytes());
					ds.write(("Content-Type: application/octet-stream;" + end).getBytes());
					ds.write(end.getBytes());

					FileInputStream fStream = new FileInputStream(file);
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length;
					try {
						while ((length = fStream.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
						}
					} finally {
						fStream.close();
					}
					ds.write(end.getBytes());
					String tailer = twoHyphens + boundary + twoHyphens + end;
					ds.write(tailer.getBytes());
					// close streams
					ds.flush();
				} finally {
					ds.close();
				}
				// get response
				int res = con.getResponseCode();
				Log.e("TEST", "response code:" + res);
				if (res == 200 || res == 201) {
					file.delete();
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Disconnects first and then sets isCanceled; that flag only changes how callLuaErrorCallback
	 * logs the failure.
	 */
	public void cancle() {
		mConnection.disconnect();
		if(DEBUG_CONNECTION_DATA) {
			DebugUtil.LogWarn(TAG, String.format("Canceling connection: Method: %s, URL: %s", 
					mConnection.getRequestMethod(), mConnection.getURL().toExternalForm()));
		}
		isCanceled = true;
	}

	public boolean isCanceled() {
		return isCanceled;
	}
	
	public boolean isFinished() {
		return isFinished;
	}

	public native void  jniCallLuaAuthCallback() ;
	
	public native void  jniCallLuaBinaryCallback(int state, byte[] content) ;
	
	public native void  jniCallLuaDownloadCallback(int state, String localPath) ;
	
	public native void  jniCallLuaErrorCallback(int state, String str) ;
	
	public native void  jniCallLuaJsonCallback(int state, String str) ;
	
	public native void  jniCallLuaProgressCallback(float progressPercent, byte[] bufferData) ;
	
	public native void  jniCallLuaTextCallback(int state, String str) ;
	
	public native void  jniLuaLError(String error) ;
	
	public void setHasAuthCallBack(boolean hasAuthCallBack) {
		this.hasAuthCallBack = hasAuthCallBack;
	}

	public void setHasCommonCallBack(boolean hasCommonCallBack) {
		this.hasCommonCallBack = hasCommonCallBack;
	}

	public void setHasProgressCallBack(boolean hasProgressCallBack) {
		this.hasProgressCallBack = hasProgressCallBack;
	}
	
	public void setHeaderValue(String headName, String headVal){
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG,String.format( "Connection Set Header: %s, Value: %s" , headName , headVal));
		}
		mConnection.setRequestProperty(headName, headVal);
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
		
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG, "Connection Set LocalPath: " + this.localPath);
		}
	}
	
	/**
	 * Takes effect only for POST, so it must follow setRequestMethod("POST"); otherwise the body
	 * is ignored and start() sends none. Fixed-length mode sends a Content-Length header computed
	 * from the body's byte count.
	 */
	public void setRequestBody(String body) {
		String requestMethod = mConnection.getRequestMethod();
		if(requestMethod.equals("POST")){
			mConnection.setDoOutput(true) ;
			mConnection.setFixedLengthStreamingMode(body.getBytes().length);
			this.body = body;
			
			if(DEBUG_CONNECTION_STATE )  {
				DebugUtil.LogInfo(TAG,  String.format("Connection set body: %s, length: %d" , body , body.getBytes().length));
			}
		}
	}

	/**
	 * Must be called before start(). An unknown verb is reported to Lua as an error, as a bad URL
	 * is, and the previous method stays.
	 */
	public void setRequestMethod(String method) {
		try {
			mConnection.setRequestMethod(method.toUpperCase());
			if(DEBUG_CONNECTION_STATE ) {
				DebugUtil.LogInfo(TAG, "Connection set method: " + method.toUpperCase());
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
			jniLuaLError(e.getMessage());
		}
	}
	
	/**
	 * Should come before setTimeOut, which branches on the mode.
	 */
	public void setRequestMode(int mode) {
		this.requestMode = RequestMode.valueOf(mode);
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG, "Connection Set Mode: " + this.requestMode.name());
		}
	}
	
	public void setRequsetFormat(int format) {
		this.requestFormat = RequestFormat.valueOf(format);
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG, "Connection Set Format: " + this.requestFormat.name());
		}
	}
	
	/**
	 * Converts seconds to milliseconds, so 2.5 gives 2500; a value of 0 disables the watchdog.
	 */
	public void setTimeOut(double seconds) {
		switch (this.requestMode) {
		case EXT_HTTP_MODE_NOT_ENCRYPT:
		case EXT_HTTP_MODE_NORMAL:
			// Modes not listed in this switch keep the previous timeout.
			this.timeoutMillisecs = (int)(seconds * 1000);
			break;
		case EXT_HTTP_MODE_DOWNLOAD:
			this.timeoutMillisecs = (int)(seconds * 1000);
			break;
		}
		
		if(DEBUG_CONNECTION_STATE ) {
			DebugUtil.LogInfo(TAG, "Connection Set timeout: " + seconds);
		}
	}
	
	
	public void start() {
		if (DEBUG_CONNECTION_STATE) {
			DebugUtil.LogDebug(TAG, "Start to connnect " + connectionName);
		}
		
		// The watchdog starts before the thread, so it also covers connecting and uploading the
		// body.
		startTimeoutTimer();
		
		new Thread(connectionName){
			@Override
			public void run(){
				try {
					mConnection.connect();
					BufferedWriter writer = null;
					// The body is written only when doOutput is set, which setRequestBody does
					// only for POST with a body.
					if(mConnection.getDoOutput() && body.length() > 0){
						if(DEBUG_CONNECTION_DATA )  {
							DebugUtil.LogDebug(TAG,  String.format("Connection Need Upload Data String: %s" , body));
						}
						writer = new BufferedWriter(new OutputStreamWriter(mConnection.getOutputStream(),"UTF-8"));
						writer.write(body);
						writer.close();
					}
					long postTS = System.currentTimeMillis();
					
					if (isTimeout == false) {
						// Restarted after the upload so that waiting for the response gets a full
						// timeout window.
						startTimeoutTimer();
					}
					
					//读取回执头
					int contentLength = mConnection.getContentLength();
					// getResponseCode blocks until the response headers have arrived.
					statusCode = mConnection.getResponseCode();
					
					//读取回执头:cookie
					if(mConnection.getHeaderField("Set-Cookie")!= null){
						cookieManager.storeCookies(mConnection);
					}
					if(DEBUG_CONNECTION_DATA )  {
						DebugUtil.LogWarn(TAG, "Connection get Content-Lenght: " + contentLength);
						DebugUtil.LogInfo(TAG, "Connection get Content-Type: " + mConnection .getContentType());
						DebugUtil.LogInfo(TAG, "Connection get Respond-Code: " + statusCode);
					}
					
					//读取回执content
					InputStream inputStream = mConnection.getInputStream();
					if(inputStream == null){
						throw new RuntimeException("Connection Content Null") ;
					}
					
					String contentEncoding = mConnection.getContentEncoding();
					if(contentEncoding != null 
							&& contentEncoding.toLowerCase().contains("gzip")){
						inputStream = new GZIPInputStream(inputStream);
					}else{
						DebugUtil.LogWarn(TAG, "Connection Content Not Gzipped");
					}
					inputStream = new BufferedInputStream(inputStream);
					
					long storeDataTS = System.currentTimeMillis();
					// If more than 3 seconds passed between the upload and the start of the body,
					// the watchdog is restarted once more before reading.
					if ( storeDataTS - postTS > 3 * 1000 
							&& isTimeout == false) {
						startTimeoutTimer();
					}
					
					switch (requestMode ){
						case EXT_HTTP_MODE_NORMAL:
						case EXT_HTTP_MODE_NOT_ENCRYPT:
							dealNormalModeConnection(contentLength, inputStream);
							break;
						case EXT_HTTP_MODE_DOWNLOAD:
							dealDownloadModeConnection(contentLength, inputStream);
							break;
						default:
							// An unhandled mode only logs a warning, so Lua gets no callback.
							DebugUtil.LogWarn(TAG, "error error");
					}
				}  catch (Throwable e) {
					// A failure after a timeout is ignored, because the timer task has already
					// disconnected and reported the error.
					if (isTimeout == false) {
						cancelTimeOut(true);
						if (hasCommonCallBack) {
							callLuaErrorCallback(e.getMessage());
						}
					}
					e.printStackTrace();
				}
			}
		}.start();
		
	}
}
