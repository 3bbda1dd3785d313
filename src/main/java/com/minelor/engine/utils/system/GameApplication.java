/*
 * Installs the application as the process-wide handler for uncaught exceptions, keeping whatever
 * default handler was set before. On a crash it logs the thread and stack trace, calls
 * CommonUtils.killSelf, forwards the exception to the previous handler and calls System.exit(10).
 * isIgnoredException returns false, so the warning-only branch is never taken.
 */
package com.minelor.engine.utils.system;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.minelor.engine.utils.common.CommonUtils;

public class GameApplication extends Application implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "GameApplication";
	private static final boolean DEBUG = false;
	private static final long MIN_HEAP_SIZE = 64 * 1024 * 1024;		/// unit: byte
	private static final float HEAP_UTILIZATION = 0.7f;
	private Thread.UncaughtExceptionHandler systemHandler;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed here so it covers every thread that has no handler of its own. The system's
		// handler is kept, to be handed each crash after it is logged.
		systemHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!isIgnoredException(ex)) {
			DebugUtil.LogErr(TAG, String.format("Application crashed on thread: %s\n"
					+ "with uncaught exception: %s", thread.getName(), Log.getStackTraceString(ex)));
			CommonUtils.killSelf();
			if (systemHandler != null) {
				systemHandler.uncaughtException(thread, ex);
			}
			System.exit(10);
		}
		else {
			DebugUtil.LogWarn(TAG, String.format("Ignoring on thread: %s\n" + ",exception: %s", thread.getName(), Log.getStackTraceString(ex)));
		}
	}
	
	/**
	 * Returns false for every exception, so all of them take the crash path.
	 */
	private boolean isIgnoredException(Throwable ex) {
		return false;
	}
}
