/*
 * An Activity holding a public static DocPath string and two unused timer fields; its lifecycle
 * overrides only call through to the base Activity.
 */
package com.minelor.engine;

import android.app.Activity;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class CrashHandler extends Activity {
    public static final String TAG = "CrashHandler";
    
    public static String DocPath = "";

    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
