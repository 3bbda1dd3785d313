// Stand-in for the GCM client library (Google's GCM service can't be reached here): it keeps
// whether the app's server knows this device in the app's SharedPreferences.
package com.google.android.gcm;

import android.content.Context;

public class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_ON_SERVER = "onServer";

    public static void setRegisteredOnServer(Context context, boolean flag) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(PROPERTY_ON_SERVER, false);
    }
}
