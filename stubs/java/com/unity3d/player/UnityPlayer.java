// Stand-in for the Unity engine's UnityPlayer (not rebuilt here): it logs each message the Java
// side sends to a Unity game object.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
