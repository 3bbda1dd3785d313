// Stand-in for the Helpshift support desk SDK (a service this machine can't reach): it logs the
// user the game logs in.
package com.helpshift;

import android.util.Log;

public class Core {
    private static final String TAG = "Helpshift";

    public static void login(String identifier, String name, String email) {
        Log.i(TAG, "login " + identifier + " " + name + " " + email);
    }

    public static void setNameAndEmail(String name, String email) {
        Log.i(TAG, "setNameAndEmail " + name + " " + email);
    }
}
