package com.minelor.engine.google.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;

/**
 * Hands GCM registration changes to the engine, which registers the token with its server and
 * answers with CommonUtils.setGCMRegisterSuccess.
 */
public class GCMUtils {

    public static void register(Context context, final String registrationId) {
        sendToken(registrationId);
    }

    public static void unregister(Context context, String registrationId) {
        GCMRegistrar.setRegisteredOnServer(context, false);
        sendToken("");
    }

    private static void sendToken(final String token) {
        GameActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.setGCMToken(token);
            }
        });
    }
}
