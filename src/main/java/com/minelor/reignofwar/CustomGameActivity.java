/*
 * A game activity subclass that sets up full-screen mode and crash reporting, shows a splash
 * overlay, and passes push-notification data to the Unity side. The push id comes from the
 * launching intent (GetPushInfo in onCreate) or a later intent (onNewIntent) and is held in the
 * static clickedPushID. SendPushInfo forwards it as a command string, and registerBaiduPush queues
 * a token command followed by SendPushInfo. The splash ImageView is added over gameLayout by
 * ShowSplash or ShowAndDelayHideSplash and removed by HideSplash or a delayed timer, with
 * mIsSplashViewShowing preventing overlapping shows.
 */
package com.minelor.reignofwar;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class CustomGameActivity extends GameActivity {
    public static final String TAG = "CustomGameActivity";

    /**
     * Set to true when a show is requested and cleared when a hide is requested or the timed
     * splash ends. It is changed on the calling thread, before the UI work is posted.
     */
    private boolean mIsSplashViewShowing = false;
    private ImageView mSplashView;
    public static CustomGameActivity sInstance = null;

    /**
     * Static so the static SendPushInfo can read it. Null means no push id is held.
     */
    public static String clickedPushID = null;

    public static void CallThreadOnGLThread() {
        GameActivity.CallThreadOnGLThread();
    }

    /**
     * Cleared first, so a launch intent without the "push_type" extra leaves no stale id.
     */
    public void GetPushInfo() {
        clickedPushID = null;
        if (getIntent() != null) {
            clickedPushID = getIntent().getStringExtra("push_type");
        }
    }

    public void HideSplash() {
        DebugUtil.LogInfo(TAG, "HideSplash.......mIsSplashViewShowing: "
                + mIsSplashViewShowing);
        // Clearing the flag before posting means a new show can be requested before the delayed
        // removal runs.
        if (mIsSplashViewShowing) {
            mIsSplashViewShowing = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The removal runs 500 ms after this UI-thread runnable. The Handler is
                    // created on the UI thread, so it posts back there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (SplashShow.sInstance != null) {
                                SplashShow.sInstance.finish();
                                // Zero animations, so the splash activity closes without a
                                // transition.
                                SplashShow.sInstance.overridePendingTransition(
                                        0, 0);
                            }
                            if (mSplashView != null) {
                                gameLayout.removeView(mSplashView);
                                mSplashView = null;
                            }
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * Builds the command as "SET_PUSH_TOKEN+++++" followed by channelId, userId and appid joined
     * by "|". For example, appid "A", userId "U" and channelId "C" give
     * "SET_PUSH_TOKEN+++++C|U|A".
     */
    public static void registerBaiduPush(final String appid, final String userId,
            final String channelId) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("swf2D", "OnCommandFromJava", "SET_PUSH_TOKEN+++++" + channelId + "|" + userId + "|" + appid);
                CustomGameActivity.SendPushInfo();
            }
        };

        // The runnable is queued on each GL target that is non-null. If gameActivity is null,
        // nothing is sent.
        if (gameActivity != null) {
            if (gameActivity.uGLThread != null) {
                gameActivity.uGLThread.queueEvent(runnable);
            }
            if (gameActivity.mGLView != null) {
                gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    /**
     * Shows the same overlay as ShowSplash, but a timed runnable removes it after time
     * milliseconds and clears the flag itself. If HideSplash also runs, both removals null-check
     * mSplashView, so only the first one removes the view.
     */
    public void ShowAndDelayHideSplash(final int time) {
        DebugUtil.LogInfo(TAG, "ShowAndDelayHideSplash.......mIsSplashViewShowing: "
                + mIsSplashViewShowing);
        if (!mIsSplashViewShowing) {
            mIsSplashViewShowing = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSplashView = new ImageView(CustomGameActivity.this);
                    mSplashView
                            .setImageDrawable(getResources().getDrawable(
                                    ResUtil.getDrawableId(
                                            MyApplication.m_instance, "splash")));
                    mSplashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    mSplashView.setLayoutParams(layoutParams);
                    gameLayout.addView(mSplashView);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mSplashView != null) {
                                gameLayout.removeView(mSplashView);
                                mSplashView = null;
                            }
                            mIsSplashViewShowing = false;
                        }
                    }, time);
                }
            });
        }
    }

    /**
     * Sends nothing when no push id is held.
     */
    public static void SendPushInfo() {
        if (clickedPushID != null) {
            UnityPlayer.UnitySendMessage("swf2D", "OnCommandFromJava",
                    "SET_PUSH_ID+++++" + clickedPushID);
        }
    }

    public void ShowSplash() {
        DebugUtil.LogInfo(TAG,
                "ShowSplash.......mIsSplashViewShowing: " + mIsSplashViewShowing);
        // Shows the splash with no timeout, and it stays until HideSplash removes it. The flag is
        // set before posting, so a quick second call is ignored.
        if (!mIsSplashViewShowing) {
            mIsSplashViewShowing = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The image fills the parent, and CENTER_CROP scales it to cover the whole
                    // area, cropping any overflow.
                    mSplashView = new ImageView(CustomGameActivity.this);
                    mSplashView
                            .setImageDrawable(getResources().getDrawable(
                                    ResUtil.getDrawableId(
                                            MyApplication.m_instance, "splash")));
                    mSplashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    mSplashView.setLayoutParams(layoutParams);
                    gameLayout.addView(mSplashView);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The push id is read first, before any other setup in this method.
        GetPushInfo();

        // Assigned before super.onCreate runs, because the resource lookups just below go through
        // gameActivity.
        gameActivity = this;
        sInstance = this;

        DeviceInfo.APP_SUB_PATH = gameActivity.getString(ResUtil.getStringId(
                MyApplication.m_instance, "APP_SUB_PATH"));
        DeviceInfo.DOC_SUB_PATH = gameActivity.getString(ResUtil.getStringId(
                MyApplication.m_instance, "DOC_SUB_PATH"));
        DebugUtil.LogVerbose(TAG,
                "apppath " + DeviceInfo.APP_SUB_PATH + " "
                        + ResUtil.getStringId(MyApplication.m_instance, "APP_SUB_PATH"));
        // Window features are requested before super.onCreate and before any content is set, and
        // only on KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        super.onCreate(savedInstanceState);

        // Crash reporting is skipped on i686 devices
        CrashReport.UserStrategy strategy = null;
        // On an i686 os.arch the strategy stays null, and the crash reporter is then never
        // initialized.
        boolean isNotX86 = System.getProperty("os.arch").compareTo("i686") != 0;
        if (isNotX86)
            strategy = new CrashReport.UserStrategy(getApplicationContext());
        String path = DeviceInfo.getDocPath();
        File QAfile = new File(path + "/QA.txt");
        File FBfile = new File(path + "/FB.txt");
        File cfgfile = new File(path + "/config.txt");
        // Any of these marker files, or a QA or FB directory, in the document path selects the
        // test reporting id with debug mode on.
        boolean testsdk = QAfile.exists() || FBfile.exists() || cfgfile.exists()
                || QAfile.isDirectory() || FBfile.isDirectory();

        int verCode = DeviceInfo.getVersionCode();
        if (strategy != null) {
            strategy.setAppVersion(String.valueOf(verCode));
            if (testsdk)
                CrashReport.initCrashReport(getApplicationContext(),
                        "YOUR_BUGLY_TEST_APP_ID", true, strategy); // true开启debug模式
            else {
                // The ".androidme" package gets its own reporting id, and every other package uses
                // the default one.
                String appid = gameActivity.getPackageName().equals(
                        "com.minelor.reignofwar.androidme") ? "YOUR_BUGLY_ME_APP_ID"
                        : "YOUR_BUGLY_APP_ID";
                CrashReport.initCrashReport(getApplicationContext(),
                        appid, false, strategy);
            }
        }
        // Shown last, after the base class setup and crash reporting.
        ShowSplash();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the held id, and an intent without the extra sets it to null.
        // Nothing is forwarded until SendPushInfo is called again.
        clickedPushID = null;
        clickedPushID = intent.getStringExtra("push_type");
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public String getProjectID() {
        // Returns the same APP_SUB_PATH string resource that onCreate stores in
        // DeviceInfo.APP_SUB_PATH.
        return gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance,
                "APP_SUB_PATH"));
    }

    @Override
    public String getSharedPreferenceName() {
        // Returns an empty preference name.
        return "";
    }
}
