/*
 * Static facade that forwards the Base64, AES, MD5 and URL helpers to SecurityUtils and drives the
 * native library's lifecycle. init calls initJNI directly on the caller's thread. purge defers
 * releaseJNI to the GL thread, using the same gameActivity queues that GLThreadTask uses.
 */
package com.minelor.engine.utils.network;

import com.minelor.engine.GameActivity;

public class NetUtils {
    private static final String TAG = "NetUtils";

    public static String EncodeBase64(String raw) {
        return SecurityUtils.EncodeBase64(raw);
    }

    public static byte[] aesDecrypt(byte[] contentData, byte[] keyData, byte[] ivData) {
        return SecurityUtils.aesDecrypt(contentData, keyData, ivData);
    }

    public static String aesDecryptFromBase64(byte[] base64Data, String key) {
        // The key string is turned into bytes in the platform default charset, and their count
        // must be 16, 24 or 32 for decryption to succeed.
        return SecurityUtils.aesDecryptFromBase64(base64Data, key.getBytes());
    }

    public static String aesDefaultDecrypt(byte[] encryptedData) {
        return SecurityUtils.aesDefaultDecrypt(encryptedData);
    }

    public static String aesDefaultEncrypt(String raw, String key) {
        return SecurityUtils.aesDefaultEncrypt(raw, key);
    }

    public static byte[] aesEncrypt(byte[] contentData, byte[] keyData, byte[] ivData) {
        return SecurityUtils.aesEncrypt(contentData, keyData, ivData);
    }

    public static void init() {
        initJNI();
    }

    /**
     * Nothing is released when gameActivity is null; otherwise the task is queued on each non-null
     * GL queue.
     */
    public static void purge() {
        Runnable task = new Runnable() {
            public void run() {
                releaseJNI();
            }
        };

        if (GameActivity.gameActivity == null) {
            return;
        } else {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(task);
            }

            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(task);
            }
        }
    }

    public static String md5Encode(String buffer) {
        return SecurityUtils.md5Encode(buffer);
    }

    public static String urlDecode(String str) {
        return SecurityUtils.urlDecode(str);
    }

    public static String urlEncode(String str) {
        return SecurityUtils.urlEncode(str);
    }

    private native static void initJNI();

    private native static void releaseJNI();

    /**
     * SecurityUtils uses the bytes of the returned string as the AES key for its default encrypt
     * and decrypt helpers.
     */
    public native static String fuck();
}
