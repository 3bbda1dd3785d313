/*
 * Static helpers behind both remote and local notifications. Remote pushes reach onMessageImpl as
 * intent extras; it decodes the Base64 text and URL and, unless the game's package holds the top
 * task, opens an alert activity or posts a notification built by generateNotification. Local
 * pushes are collected by addLocalPush into a map keyed by message text. getStartLocalPushIntent
 * flattens that map into the arrays LocalNotificationService expects, and the service is started
 * and stopped through the game activity. init must run before the local-push methods because it
 * creates the map; purge releases the native side and drops the map again.
 */
package com.minelor.engine.utils.notification;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.google.gcm.GCMMessageActivity;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.reignofwar.SplashShow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class NotificationUtils {
    
    private static final boolean DEBUG = false;
    
    private static final String TAG="NotificationUtils";
    
    public final static String NOTIFICATION_CLEAR_ACTION = "NOTIFICATION_CLEAR";

    /**
     * These names are both the JSON field names read by the push receiver and the Intent extra
     * names read in onMessageImpl.
     */
    public static final String PUSH_KEY_MESSAGE = "message";
    public static final String PUSH_KEY_PROJECT = "project";
    public static final String PUSH_KEY_URL = "url";
    public static final String PUSH_KEY_SOUND = "sound";
    public static final String PUSH_KEY_NEED_ALERT = "need_alert";
    public static final String PUSH_KEY_TYPE = "push_type";
    
    /**
     * Slots of the String[] stored per local push: slot 0 holds the fire time as decimal text,
     * slot 1 the push type, and PN_INDEX_MAX is the array length.
     */
    private static final int PN_INDEX_FIRE_TIME = 0;
    private static final int PN_INDEX_ID = 1;
    private static final int PN_INDEX_MAX = 2;

    
    public static AlertDialog createAlertDialog(final Context context, String message, final String url) {
        // The message is rendered as HTML, and because the dialog is not cancelable it closes only
        // through a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(Html
                .fromHtml(message)).setCancelable(false);
        // A URL of only spaces counts as missing and gives a single OK button that just closes the
        // dialog.
        if (url != null && url.trim().length() != 0) {
            builder.setPositiveButton(ResUtil.getStringId(context , "ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no installed app can open the URL, startActivity throws; the exception is
                    // logged and the dialog still closes.
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        DebugUtil.LogException(TAG, e);
                    }
                }
            }).setNegativeButton(ResUtil.getStringId(context , "no"), null);
        } else {
            builder.setPositiveButton(ResUtil.getStringId(context , "ok"), null);
        }
        return builder.create();
    }
    
    /**
     * One shared receiver, registered once on the application context. A clear broadcast empties
     * msgs and unregisters it.
     */
    public static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            clearNotification();
            context.unregisterReceiver(this);
            // Reset so the next generateNotification registers the receiver again; without it,
            // later clear broadcasts would go unheard.
            receiverRegistered = false;
        }
    };

    /**
     * Keeps the shared receiver from being registered twice; only generateNotification and the
     * receiver itself change it.
     */
    private static boolean receiverRegistered = false;
    
    private static String decodeData(String data)
    {
        // Input that is null or not valid Base64 yields this empty string, so callers always get
        // text rather than null.
        String value = "";
        try
        {
            value = new String( Base64.decode(data, Base64.DEFAULT), "UTF-8");
        }catch(Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        return value;
    }
    
    public static void onMessageImpl( final Context context, Context appContext, Intent intent) {
        final String message = intent.getStringExtra(PUSH_KEY_MESSAGE);
        final String project = intent.getStringExtra(PUSH_KEY_PROJECT);
        // Pushes without message text are dropped before any other extra is read.
        if( !TextUtils.isEmpty(message) ) {
            String url = intent.getStringExtra(PUSH_KEY_URL);
            String sound = intent.getStringExtra(PUSH_KEY_SOUND);
            String needAlert = intent.getStringExtra(PUSH_KEY_NEED_ALERT);
            String type = intent.getStringExtra(PUSH_KEY_TYPE);
            String app_msg = decodeData(message);
            // A missing url stays null rather than becoming empty text, so the alert path adds no
            // url extra.
            String appurl = url == null ? null : decodeData(url);

            ActivityManager activityManager = (ActivityManager)appContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            // With no task at all (the game's was removed), the list is empty and the push is shown.
            String runningActivity = runningTaskInfos.isEmpty() ? null : runningTaskInfos.get(0).topActivity.getPackageName();
            String gameActivityPackage = appContext.getPackageName();
            // Shown only when another package, or no task at all, is on top; while the game is
            // visible the push is dropped.
            if(TextUtils.isEmpty(runningActivity) || !runningActivity.equals(gameActivityPackage)) {
                // parseBoolean accepts "true" in any letter case; any other value, such as "1" or
                // "yes", leads to a normal notification.
                if (needAlert != null && Boolean.parseBoolean(needAlert)) {
                    final Intent pushRegisterIntent = new Intent(context, GCMMessageActivity.class);
                    // NEW_TASK is needed because context may be a receiver's context rather than
                    // an activity.
                    pushRegisterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pushRegisterIntent.putExtra("message" , app_msg);
                    if(null != appurl)
                    {
                        pushRegisterIntent.putExtra("url", appurl);
                    }
                    context.startActivity(pushRegisterIntent);
                    
                } else {
                    final Notification notification = generateNotification(context, app_msg, appurl, sound, System.currentTimeMillis(),type);
                    final NotificationManager notificationManager = (NotificationManager) appContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // The id is milliseconds since boot cast to int, so pushes posted at different
                    // moments get different ids and do not replace one another.
                    notificationManager.notify((int) SystemClock.elapsedRealtime(), notification);
                }
            }
        }
    }

    public static void cancelAllLocalPush() {
        // Needs the map created by init; afterwards getStartLocalPushIntent returns null until new
        // pushes are added.
        localPushInfoMap.clear();
    }
    
    public static void addLocalPush( String msg, long fireTime, String type) {
        // Keyed by message text: adding "Troops ready" twice keeps only the second call's fire
        // time and type.
        String[] strings = new String[PN_INDEX_MAX];
        strings[PN_INDEX_FIRE_TIME] = Long.toString(fireTime);
        strings[PN_INDEX_ID] = type;
        localPushInfoMap.put( msg, strings);
    }

    public static void startLocalPushService() {
        Intent intent = getStartLocalPushIntent();
        // A null intent means nothing is queued or both switches are off, so the service is not
        // started.
        if(intent != null)
        {
            GameActivity.gameActivity.startService(intent);
        }
    }
    
    private static HashMap<String, String[]> localPushInfoMap = null;
    
    public static void init() {
        // A fresh map drops any pushes added earlier; it must exist before addLocalPush,
        // cancelAllLocalPush or purge is called.
        localPushInfoMap = new HashMap<String, String[]>();
        initJNI();
    }

    private static native void initJNI();
    
    public static void clearNotification() {
        msgs.clear();
    }
    
    /**
     * Shared list that is emptied whenever a notification is swiped away and the clear broadcast
     * arrives.
     */
    public static Vector<String> msgs = new Vector<String>();

    public static Notification generateNotification(Context context , String app_msg, String appurl,String sound, long when,String type ) {
        int icon = ResUtil.getDrawableId(context , "icon");

        Spanned spanned = Html.fromHtml(app_msg);

        Intent contentIntent = new Intent();
        // Without a link, a tap reopens the app at SplashShow and reuses a top instance; with a
        // link, it opens the URL in whatever app handles it.
        if (appurl == null || appurl.trim().length() == 0) {
            contentIntent = new Intent(context, GetPushClass());
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            contentIntent.setAction(Intent.ACTION_VIEW);
            contentIntent.setData(Uri.parse(appurl));
        }
        
        if(type != null)
        {
            contentIntent.putExtra(PUSH_KEY_TYPE, type);
        }
        // the push type doubles as request code; non-numeric types fall back to 0
        int requestCode = 0;
        try {
            requestCode = Integer.parseInt(type);
        } catch (NumberFormatException e) {
        }
        // With FLAG_UPDATE_CURRENT, notifications that share a request code share one
        // PendingIntent whose extras are replaced by the newest; two pushes of type "5" both open
        // with the later one's extras.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context,
                requestCode, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent clearIntent = new Intent(NOTIFICATION_CLEAR_ACTION);

        // Every notification uses the same delete broadcast, so dismissing any one of them clears
        // msgs.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, clearIntent, 0);

        if (!receiverRegistered) {
            // Registered on the application context so it outlives the activity or service that
            // built the notification.
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(NOTIFICATION_CLEAR_ACTION));
            receiverRegistered = true;
        }
        Uri soundUri = null;
        // null or "default" keeps the system sound. "horn.ogg" looks up the raw resource "horn",
        // but ".ogg" keeps its dot because extIndex must be above 0.
        if(sound!=null &&!sound.equals("default") )
        {
            int extIndex = sound.indexOf(".");
            String soundName = sound;
            if(extIndex > 0)
            {
                soundName = sound.substring(0, extIndex); 
            }
            try {
                // A failed lookup leaves soundUri null, so the default sound stays in effect.
                int soundResId = ResUtil.getRawId(MyApplication.m_instance, soundName);
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId);
            } catch (Exception e) {
            }
        }
        // Lights blink 1000 ms on and 500 ms off; sound and vibration start from the system
        // defaults.
        Notification.Builder builder = new Notification.Builder(context);
        builder
            .setAutoCancel(true)
            .setSmallIcon(icon)
            .setWhen(when)
            .setContentTitle(context.getString(ResUtil.getStringId(context, "app_name")))
            .setContentText(spanned)
            .setContentIntent(contentPendingIntent)
            .setDeleteIntent(deletePendingIntent)
            .setLights(0xffff0000 , 1000, 500)
            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        if( soundUri != null ) {
            // Defaults are reset to vibration only, since keeping DEFAULT_SOUND would override the
            // custom sound.
            builder.setDefaults(Notification.DEFAULT_VIBRATE)
            .setSound(soundUri);
        }
        
        return builder.build();
    }

    public static Class GetPushClass() {
        return SplashShow.class;
    }

    public static Intent getStartLocalPushIntent() {
        Intent notificationServiceIntent = null;
        // Returns null when init has not run, nothing is queued, or both switches are off.
        if (localPushInfoMap != null && !localPushInfoMap.isEmpty()) {
            if( DataUtils.getSharedPreferences().getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, false) || DataUtils.getSharedPreferences().getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, false))
            {
                notificationServiceIntent = new Intent(GameActivity.gameActivity,
                        LocalNotificationService.class);
                // The three arrays are filled in one pass, so index i in each belongs to the same
                // push even though HashMap order is unspecified. For example, entry "Build done"
                // mapped to ["9000", "BUILD"] becomes contents[i] "Build done", pushTypeIds[i]
                // "BUILD" and times[i] 9000.
                synchronized (localPushInfoMap) {
                    int count = localPushInfoMap.keySet().size();
                    String[] contents = new String[count];
                    String[] pushTypeIds = new String[count];
                    long[] times = new long[count];
                    String key;
                    String[] strings;
                    int i = 0;
                    for (Iterator<String> iterator = localPushInfoMap.keySet().iterator(); iterator
                            .hasNext();) {
                        key = iterator.next();
                        strings = localPushInfoMap.get(key);
                        contents[i] = key;
                        pushTypeIds[i] = strings[PN_INDEX_ID];
                        times[i] = Long.valueOf(strings[PN_INDEX_FIRE_TIME]);
                        ++i;
                    }
                    notificationServiceIntent.putExtra(
                            LocalNotificationService.KEY_NOTIFICATION_CONTENTS, contents);
                    notificationServiceIntent.putExtra(
                            LocalNotificationService.KEY_NOTIFICATION_TIMES, times);
                    notificationServiceIntent.putExtra(
                            LocalNotificationService.KEY_NOTIFICATION_TYPE, pushTypeIds);
                }
            }
        }
        return notificationServiceIntent;
    }
    

    public static void stopLocalPushService() {
        final NotificationManager notificationManager = (NotificationManager) GameActivity.gameActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, remote pushes included, and then stops
        // the service, whose onDestroy cancels its pending timer tasks.
        notificationManager.cancelAll();
        Intent notificationServiceIntent = new Intent(GameActivity.gameActivity,
                LocalNotificationService.class);
        GameActivity.gameActivity.stopService(notificationServiceIntent);
    }
    
    
    
    

    public static void purge() {
        // releaseJNI is queued onto each GL event queue that exists, so it runs there rather than
        // on the caller's thread.
        Runnable runnable = new Runnable() {
            public void run() {
                releaseJNI();
            }
        };
        
        if(GameActivity.gameActivity != null)
        {
            if(GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            
            if(GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
        
        // Needs the map from init; after this, init must run again before any local-push call.
        if(localPushInfoMap.size() > 0) {
            localPushInfoMap.clear();
        }
        
        localPushInfoMap = null;
    }

    private static native void releaseJNI();

    public static void setLocalPushSwitch(String key, boolean value) {
        // Keys other than BUILD and COMBAT are ignored; these two values gate
        // getStartLocalPushIntent and the service's redelivery check.
        if(key.equals(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD)) {
            DataUtils.saveBooleanValue(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, value);
        }else if (key.equals(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT)) {
            DataUtils.saveBooleanValue(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, value);
        }
    }
}
