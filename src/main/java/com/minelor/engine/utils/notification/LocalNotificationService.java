/*
 * Android service that shows the game's scheduled local notifications.
 * NotificationUtils.getStartLocalPushIntent packs parallel arrays of texts, types and fire times
 * into the start intent, and onStartCommand schedules one TimerTask per entry on a single timer.
 * When a task fires, it skips posting if the game's package owns the top task; otherwise it builds
 * the notification through NotificationUtils.generateNotification. The task with the latest fire
 * time stops the service, and onDestroy cancels whatever is still pending.
 */
package com.minelor.engine.utils.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.reignofwar.CustomGameActivity;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocalNotificationService extends Service {

	private static final boolean DEBUG = false;
	private static final String TAG = "LocalNotificationService";
	public static final String KEY_NOTIFICATION_CONTENTS = "NOTIFICATION_CONTENTS";
    public static final String KEY_NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String KEY_NOTIFICATION_TIMES = "NOTIFICATION_TIMES";
    
    public static final String KEY_IS_LOCAL_PUSH_ON_FOREGROUND = "KEY_NOTIFICATION_SERVICE_ON_FOREGROUND";
    
    
    public static final String KEY_IS_LOCAL_PUSH_BUILD = "BUILD";
    public static final String KEY_IS_LOCAL_PUSH_COMBAT = "COMBAT";
    
	private NotificationManager notificationManager;
	private CharSequence notifyTitle; // content title
	private Timer notifyTaskTimer;
	/**
	 * Largest fire time in the current schedule; each task compares its own time against it to
	 * know whether it is the last one.
	 */
	private long latestTime = 0;
    


	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; returning null refuses any binding.
		return null;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notifyTitle = getText(ResUtil.getStringId(MyApplication.m_instance,"app_name"));
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (notifyTaskTimer != null) {
			// cancel stops pending tasks and purge drops them from the queue, so nothing fires
			// after the service is gone.
			notifyTaskTimer.cancel();
			notifyTaskTimer.purge();
			notifyTaskTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// flags 1 is START_FLAG_REDELIVERY, a restart with the last intent; if the player turned
		// both switches off in the meantime, the restart ends here.
		if (!canStartNotification(intent, flags)) {
			stopSelf();
			return START_REDELIVER_INTENT;
		}
		String[] contents = intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS);
		String[] types = intent.getStringArrayExtra(KEY_NOTIFICATION_TYPE);
		long[] times = intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES);
		// The old timer is cancelled, so a new start command replaces the previous schedule
		// instead of adding to it.
		if (notifyTaskTimer != null) {
			notifyTaskTimer.cancel();
		}
		// Daemon timer thread, so it does not keep the process alive; the tasks run on it, not on
		// the main thread.
		notifyTaskTimer = new Timer(TAG, true);
		latestTime = 0;
		// Example: times {5000, 9000, 7000} give latestTime 9000, so only the task for 9000 calls
		// stopSelf.
		for (long time : times) {
			latestTime = Math.max(latestTime, time);
		}
		// A fire time already past runs at once.
		for (int i = 0; i < contents.length; i++) {
			// Parallel arrays: types and times must be at least as long as contents, and entry i
			// is posted under notification id getId(i).
			notifyTaskTimer.schedule(getTimerTask(getId(i), contents[i], types[i], times[i]), new Date(times[i]));
		}
		return START_REDELIVER_INTENT;
	}

	private int getId(int i) {
		// Index 0 posts as id 200 and index 1 as 201; a later schedule reuses these ids, so its
		// notifications replace earlier ones at the same index.
		return i + 200;
	}

	private boolean canStartNotification(Intent intent, int flags) {
		
	    boolean returnValue = true;
	    
		// only checked for flags == 1: one of the local push switches must be on
		if(flags == 1)
		{
		    boolean localSettingFlag = false;
	        {
	            // Switches are read from the DataUtils.SP_KEY preferences file in private mode
	            // (0).
	            SharedPreferences sp = this.getSharedPreferences(DataUtils.SP_KEY, 0);
	            localSettingFlag = sp.getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, false) || sp.getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, false);
	        }
		    returnValue = returnValue&&localSettingFlag;
		}
		if(returnValue)
		{
		    // A null intent or any missing array rejects the start, so onStartCommand can use all
		    // three arrays without further checks.
		    if (intent == null
		            || intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS) == null
		            || intent.getStringArrayExtra(KEY_NOTIFICATION_TYPE) == null
		            || intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES) == null) {
		        returnValue = false;
		    }
		}
		
		return returnValue;
	}

	private TimerTask getTimerTask(final int id, final String appContentString, final String pnType,
			final long notifyTime) {
	    
		return new TimerTask() {
			@Override
			public void run() {

				boolean canPushNotify = true;
	            // 首先判断应用是不是在前台，如果在前台就不给推送了。
                ActivityManager activityManager = (ActivityManager)getApplicationContext()
                      .getSystemService(Context.ACTIVITY_SERVICE);
                // Only the top task is checked. When it belongs to the game package, the
                // notification is suppressed. With no task at all, it is posted.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                String runningActivity = runningTaskInfos.isEmpty() ? null : runningTaskInfos.get(0).topActivity.getPackageName();
                String gameActivityPackage = CustomGameActivity.class.getPackage().getName();
                if(!TextUtils.isEmpty(runningActivity) && runningActivity.equals(gameActivityPackage))
                {
                    canPushNotify = false;
                }
                
				if (canPushNotify) {
					// Stamped with the scheduled time rather than the moment it fires, and built
					// with no URL and no custom sound.
					Notification notification = NotificationUtils
                            .generateNotification(getApplicationContext(), appContentString, null, null, notifyTime, pnType);
					notificationManager.notify(id, notification);
				}

				// Runs whether or not the notification was suppressed, so the service still ends
				// after its last entry while the game is on top.
				if (notifyTime >= latestTime) {
					stopSelf();
				}
			}
		};
	}
}
