/*
 * Gathers device, memory, screen, locale, package and storage-path facts once into a single shared
 * DeviceInfo and serves them through static getters. init() builds the instance from
 * GameActivity.gameActivity, and the constructor runs each init* step in turn, filling the
 * instance fields. Screen sizes are mapped onto one of three portrait design stages to give width
 * and height scale factors, and reInitScreenInfo can redo that for a new size. purge() drops the
 * instance; most getters read it without a null check, so init() must run before them.
 */
package com.minelor.engine.utils.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.network.NetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {

	public static final String 				SHAREDPREFERENCES_NAME = "gl_sp";
	/**
	 * Read only by initPaths and appended straight onto the external base, so they must be set
	 * before init() and should start with "/" to form a subdirectory.
	 */
	public static String APP_SUB_PATH = "";
	public static String DOC_SUB_PATH = "";

	/**
	 * Only instance, created by init() and cleared by purge(); every static getter reads from it.
	 */
	private static DeviceInfo mDeviceInfo = null;

	private ActivityManager 		activityManager = null;
	private ConnectivityManager 	connectManager = null;
	private static final String TAG = "DeviceInfo";
	private static final boolean DEBUG_PHONE_INFO = false;
	private static final boolean DEBUG_MEM_INFO = false;
	private static final boolean DEBUG_SYS_INFO = false;
	private static final boolean DEBUG_PATH = false;
	private static final boolean DEBUG_APP_INFO = false;
	
	private int screenWidth;
	private int screenHeight;
	/**
	 * Landscape defaults that initScreenInfo always replaces with one of three portrait stage
	 * sizes.
	 */
	private float STAGE_WIDTH = 960f;
	private float STAGE_HEIGHT = 640f;
	
	private String osVersion = "";
	private String deviceVersion = "";
	private long cpuMaxFreq = 0;		/// kHz
	private String macAddress = "";
	private String androidId = "";
	private String udid = "";
	private String adid = "";
	private String deviceId = "";
	/**
	 * In kB, as read from /proc/meminfo; 0 if reading failed.
	 */
	private long totalMem = 0;
	/**
	 * Memory class from ActivityManager, in megabytes.
	 */
	private int heapSize = 0;
	private long availMem = 0;
	private long threshold = 0;
	
	private float heightScale = 1.0f;
	private float widthScale = 1.0f;
	private String language = null;
	private String country = null;
	private String timeZone = null;
	private String GPUString = null;
	private String packageName = "";
	private String versionName = "";
	private int    versionCode = 0;
	
	private String appName = "";
	private String docPath = null;	/// document path
	private String appPath = null;	/// app data file path, add SubPath, not include doc dir
	private String homePath = null;	/// not include SubPath
	private String tempPath = null;	/// not include SubPath
	private static final boolean USE_BUNDLE_ID_PATH = true;

	public static float getWidthScale() {
		return mDeviceInfo.widthScale;
	}

	/**
	 * Reads only the first line of /proc/meminfo, assumed to be MemTotal, and returns its value in
	 * kB, or 0 on an IOException.
	 */
	private long getTotalMemory(){
		BufferedReader br;
		String str;
		long capacitySize = 0;
		try {
			br = new BufferedReader(new FileReader("/proc/meminfo"), 2048);
			str = br.readLine();		/// use first line, MemTotal
			// "MemTotal:    3887412 kB" becomes "3887412 kB" after the colon and trim, then
			// "3887412" once the " kB" suffix is cut.
			str = str.substring(str.indexOf(":") + 1).trim();
			str = str.substring(0, str.indexOf(" kB"));
			capacitySize = Long.valueOf(str);
			br.close();
		} catch (IOException e) {
			DebugUtil.LogException(TAG, e);
		}
		return capacitySize;
	}

    /**
     * Returns "" when there is no connection info or no MAC reported.
     */
    private String getMac_Address() {
        WifiManager wifi = (WifiManager) GameActivity.gameActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info= wifi.getConnectionInfo();
        String mac= "";

        if ( info !=null  && info.getMacAddress()!=null ){
            Log.d("FBDebug", "phy getMac_Address " + info.getMacAddress());
            mac = info.getMacAddress() ;
        }
        return mac;
    }

    public void getADID() {
    }

    /**
     * Runs getADID on a new thread; this returns at once without waiting, so adid may still hold
     * "" when read.
     */
    public void getIdThread(){
        Log.d("FBDebug", "phy getIdThread 000");
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                Log.d("FBDebug", "phy getIdThread" );
                getADID();
            }
        });
        Log.d("FBDebug", "phy getIdThread 222");
        thread.start();
    }
	
	private String get_DeviceID() {
		// Returns "" when the id is null or the call throws SecurityException.
		TelephonyManager tm = (TelephonyManager) GameActivity.gameActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String str = "";
		// Without the privileged phone-state permission, newer Android versions refuse the id.
		try {
			if (tm.getDeviceId()!=null){
				str = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			DebugUtil.LogException(TAG, e);
		}
		return str;
	}
	/**
	 * Also stores the Android ID in androidId as a side effect; the result is the MD5 from
	 * NetUtils of the Android ID followed by the serial, or of the Android ID alone when the
	 * serial is not read.
	 */
	private String getUDID() {
		androidId = Settings.Secure.getString(GameActivity.gameActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String serial = "";
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				serial = Build.class.getField("SERIAL").get(null).toString();
			}
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
		return NetUtils.md5Encode(androidId + serial);
	}
	/**
	 * Gets cpu0's maximum frequency in kHz by running cat on the sysfs file and parsing its
	 * output; returns 0 on I/O failure, empty output or a parse error.
	 */
	private long getCpuMaxFrequence() {
		String result = "";
        InputStream is = null;
        try {
            java.lang.Process process = new ProcessBuilder("/system/bin/cat", 
            	"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").start();
            is = process.getInputStream();
            byte[] buffer = new byte[24];
            // Output is read in 24-byte chunks and appended; trim() below strips the trailing
            // newline before parsing.
            while(is.read(buffer) != -1){
                result = result + new String(buffer);
            }
            is.close();
        } catch (IOException ex) {
            DebugUtil.LogException(TAG, ex);
            result = "";
        }
        long n = 0;
        if (result.equals("")){
        	n = 0;
        } else {
    		try {
    			n = Long.valueOf(result.trim()); 
    		} catch (Exception e) {
    			DebugUtil.LogException(TAG, e);
    		}
        }
        return n;
	}
	
	/**
	 * Keeps the activity and connectivity services for the getters, then fills every other field
	 * through initSelf.
	 */
	public DeviceInfo(Activity activity) {
		activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		connectManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		initSelf();
	}
	
	/**
	 * Creates any missing parent directories; mkdirs' result is ignored, so a path that already
	 * exists or cannot be made is passed over silently.
	 */
	private void ensurePathExists(String path) {
		File file = null;
		try {
			file = new File(path);
			file.mkdirs();
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}
	/**
	 * appPath and docPath sit under <external storage>/minelor/<package>. homePath and tempPath
	 * are the app's private files and cache dirs with no sub path.
	 */
	private void initPaths() {
		// With APP_SUB_PATH set to "/data", appPath becomes "<external>/minelor/<package>/data";
		// left empty, appPath and docPath both equal the base.
		appPath = getExternalStoragePath() + APP_SUB_PATH;
		docPath = getExternalStoragePath() + DOC_SUB_PATH;
		homePath = GameActivity.gameActivity.getFilesDir().getAbsolutePath();
		tempPath = GameActivity.gameActivity.getCacheDir().getAbsolutePath();
		ensurePathExists(appPath);
		ensurePathExists(docPath);
		ensurePathExists(homePath);
		ensurePathExists(tempPath);
	}
	private void initAppInfo() {
		// Looks up the "app_name" string resource by name through ResUtil rather than a generated
		// id.
		appName = GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "app_name"));

		// get package name
		packageName = GameActivity.gameActivity.getPackageName();
		
		// get version number
		PackageManager pm = GameActivity.gameActivity.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.LogException(TAG, e);
		} 
	}
	private void initSysInfo() {
		/// language
		language = DataUtils.getDeviceLanguage();
		/// country
		country = Locale.getDefault().getCountry();
		/// timezone
		TimeZone tz = TimeZone.getDefault(); 
		timeZone = tz.getID();
	}
	private void initScreenInfo() {
		Display display = GameActivity.gameActivity.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Swaps so screenWidth is always the short side, making the ratio at least 1 whatever the
		// orientation.
		if (screenWidth > screenHeight) {
			int temp = screenHeight;
			screenHeight = screenWidth;
			screenWidth = temp;
		}
		// A 1080x1920 screen gives 1.778, above the upper bound, so the 640x1136 stage; 1536x2048
		// gives 1.333, below the lower bound, so 768x1024; 640x960 gives 1.5, so 640x960.
		float ratio = (float)screenHeight / (float)screenWidth;
		if (ratio > 1.6388888f) {
			STAGE_WIDTH = 640.0f;
			STAGE_HEIGHT = 1136.0f;
		} else if (ratio < 1.4166667f) {
			STAGE_WIDTH = 768.0f;
			STAGE_HEIGHT = 1024.0f;
		} else {
			STAGE_WIDTH = 640.0f;
			STAGE_HEIGHT = 960.0f;
		}
		// For 1080x1920 on the 640x1136 stage, widthScale is 1.6875 and heightScale about 1.690.
		widthScale = (float)screenWidth / STAGE_WIDTH;
		heightScale = (float)screenHeight / STAGE_HEIGHT;
		
	}
	/**
	 * Same classification as the no-argument version but with a caller-supplied size instead of
	 * the default display's.
	 */
	private void initScreenInfo(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		if (screenWidth > screenHeight) {
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
		}
		float ratio = (float)screenHeight / (float)screenWidth;
		if (ratio > 1.6388888f) {
			STAGE_WIDTH = 640.0f;
			STAGE_HEIGHT = 1136.0f;
		} else if (ratio < 1.4166667f) {
			STAGE_WIDTH = 768.0f;
			STAGE_HEIGHT = 1024.0f;
		} else {
			STAGE_WIDTH = 640.0f;
			STAGE_HEIGHT = 960.0f;
		}
		widthScale = (float)screenWidth / STAGE_WIDTH;
		heightScale = (float)screenHeight / STAGE_HEIGHT;
	}
	private void initMemInfo() {
		/// total memory
		totalMem = getTotalMemory();
		/// heap size
		heapSize = activityManager.getMemoryClass();
		/// available memory
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// availMem and threshold are the byte counts that MemoryInfo reports.
		activityManager.getMemoryInfo(mi);
		availMem = mi.availMem;
		threshold = mi.threshold;
	}
	private void initPhoneInfo() {
		osVersion = Build.VERSION.RELEASE;
			GPUString = GLES20.glGetString(GLES20.GL_RENDERER);
		// Produces "Android_<brand>_<model>_<product>_<GL renderer>".
		deviceVersion = String.format("Android_%s_%s_%s_%s", 
			Build.BRAND, Build.MODEL, Build.PRODUCT, GPUString);
		/// cpu max frequence
		cpuMaxFreq = getCpuMaxFrequence();
		/// mac address
		macAddress = getMac_Address();
		/// android id, udid, deviceId
		udid = getUDID();
		deviceId = get_DeviceID();

		/// adid is loaded on a separate thread
        getIdThread();
	}
	
	/**
	 * initPaths runs last and reads the static sub paths, which must be set by then.
	 */
	private void initSelf() {
		initPhoneInfo();
		initMemInfo();
		initScreenInfo();
		initSysInfo();
		initAppInfo();
		initPaths();
	}
	
	public static void init() {
		mDeviceInfo = new DeviceInfo(GameActivity.gameActivity);
	}
	/**
	 * After this, getScreenWidth and getScreenHeight return 0 and the other getters fail until
	 * init() runs again.
	 */
	public static void purge() {
		if (mDeviceInfo != null) {
			mDeviceInfo.activityManager = null;
			mDeviceInfo = null;
		}
	}
	/**
	 * Does nothing when init() has not run.
	 */
	public static void reInitScreenInfo(int width, int height) {
		if (mDeviceInfo != null) {
			mDeviceInfo.initScreenInfo(width, height);
		}
	}
	
	public static String getOsVersion() {
		return mDeviceInfo.osVersion;
	}
	public static String getDeviceVersion() {
		return mDeviceInfo.deviceVersion;
	}
	public static long getCpuMaxFreq() {
		return mDeviceInfo.cpuMaxFreq;
	}
	public static String getMacAddress() {
		return mDeviceInfo.macAddress;
	}
	public static String getAndroidId() {
		return mDeviceInfo.androidId;
	}
	public static String getUdid() {
		return mDeviceInfo.udid;
	}

    public static String getAdid() {
        return mDeviceInfo.adid;
    }
	public static String getDeviceID() {
		return mDeviceInfo.deviceId;
	}
	public static long getTotalMem() {
		return mDeviceInfo.totalMem;
	}
	public static int getHeapSize() {
		return mDeviceInfo.heapSize;
	}
	public static long getAvailMem() {
		return mDeviceInfo.availMem;
	}
	public static long getThreshold() {
		return mDeviceInfo.threshold;
	}
	public static String getLanguage() {
		return mDeviceInfo.language;
	}
	public static String getCountry() {
		return mDeviceInfo.country;
	}
	public static String getTimeZone() {
		return mDeviceInfo.timeZone;
	}
	public static String getPackageName() {
		return mDeviceInfo.packageName;
	}
	public static String getAppName() {
		return mDeviceInfo.appName;
	}
	public static int getVersionCode() {
		return mDeviceInfo.versionCode;
	}
	public static String getVersionName() {
		return mDeviceInfo.versionName;
	}
	/**
	 * For scales 1.6875 and 1.690 this returns 1.690; getMinScale below returns 1.6875.
	 */
	public static float getMaxScale() {
		return mDeviceInfo.widthScale > mDeviceInfo.heightScale ? mDeviceInfo.widthScale : mDeviceInfo.heightScale;
	}
	public static float getMinScale() {
		return mDeviceInfo.widthScale > mDeviceInfo.heightScale ? mDeviceInfo.heightScale : mDeviceInfo.widthScale;
	}
	public static float getHeightScale() {
		return mDeviceInfo.heightScale;
	}
	/**
	 * Returns 0 rather than failing when no instance exists, unlike most getters.
	 */
	public static int getScreenWidth() {
		return mDeviceInfo != null ? mDeviceInfo.screenWidth : 0;
	}
	public static int getScreenHeight() {
		return mDeviceInfo != null ? mDeviceInfo.screenHeight : 0;
	}
	public static String getDocPath() {
		return mDeviceInfo.docPath;
	}
	public static String getAppPath() {
		return mDeviceInfo.appPath;
	}
	public static String getHomePath() {
		return mDeviceInfo.homePath;
	}
	public static String getTempPath() {
		return mDeviceInfo.tempPath;
	}
	public static ActivityManager getActivityManager() {
		return mDeviceInfo.activityManager;
	}
	public static ConnectivityManager getConnectManager() {
		return mDeviceInfo.connectManager;
	}
	/**
	 * Recomputed on every call from external storage and the package name.
	 */
	public static String getExternalStoragePath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/minelor/" + GameActivity.gameActivity.getPackageName();
	}
}
