/*
 * A launch activity that shows the splash image full screen and then starts CustomGameActivity,
 * passing along any push id. onCreate records the "push_type" extra and sets the static sInstance.
 * Each onResume schedules message 1 after 100 ms, and its handler starts the game activity without
 * animation. This activity does not finish itself; CustomGameActivity.HideSplash finishes it
 * through sInstance.
 */
package com.minelor.reignofwar;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;

public class SplashShow extends Activity {

    public static String clickedPushID = null;
    private ImageView mSplashView;
    /**
     * Static so CustomGameActivity can finish this activity. It is set at the end of onCreate.
     */
    public static Activity sInstance = null;

    /**
     * The Handler is created with the activity on the main thread, so message 1 is handled and the
     * game activity is started there.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                Intent intent = new Intent(SplashShow.this, CustomGameActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Forwards the push id under the same key, so CustomGameActivity.GetPushInfo can
                // read it.
                if (clickedPushID != null) {
                    intent.putExtra("push_type", clickedPushID);
                }
                startActivity(intent);
                break;
            default:
                break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing in the
            // base Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // read push info
        if (this.getIntent() != null) {
            clickedPushID = this.getIntent().getStringExtra("push_type");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        super.onCreate(savedInstanceState);

        mSplashView = new ImageView(SplashShow.this);
        mSplashView
                .setImageDrawable(getResources().getDrawable(
                        ResUtil.getDrawableId(MyApplication.m_instance, "splash")));
        mSplashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSplashView.setLayoutParams(layoutParams);
        setContentView(mSplashView);

        sInstance = this;

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            Log.i("SplashShow", "onResume...");
            // Runs on every resume, so each return to this activity starts the game activity
            // again.
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }
}
