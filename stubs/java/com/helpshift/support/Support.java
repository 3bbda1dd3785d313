// Stand-in for the Helpshift support desk SDK (a service this machine can't reach): it logs which
// screen the game asks for and with what settings.
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class Support {
    private static final String TAG = "Helpshift";

    public enum EnableContactUs {
        ALWAYS,
        AFTER_VIEWING_FAQS,
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        Log.i(TAG, "showConversation " + config);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        Log.i(TAG, "showFAQs " + config);
    }
}
