/*
 * Store front end that native code calls to buy items, read prices and manage billing. Purchase
 * and confirmation work is posted to the activity's UI thread, where GameActivity performs the
 * billing calls. Native results go back through transactionFailed and the other native methods.
 * purge posts the native release onto the GL thread queues.
 */
package com.minelor.engine.utils.store;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.consts.GameConfig;
import com.minelor.engine.consts.PlatformChannel;
import com.minelor.engine.utils.system.DebugUtil;

public class StoreUtils {
    
    /**
     * Constant true, so the debug logs in buy and getPurchaseInformation are always written.
     */
    private static final boolean DEBUG =  true;
    
    private final static String TAG =  "StoreUtils";
    
    private static boolean isStart = false;

    /**
     * Posts ConfirmOrder(true) to the UI thread and returns without waiting for it.
     */
    public static void ConfirmTransactionCompleted() {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.gameActivity.ConfirmOrder(true);
            }
        });

    }

    public static void buy(final String productNameTemp) {
        if (DEBUG)
            DebugUtil.LogDebug("guo", "Buy product: " + productNameTemp);
        
        // Only the gp_android channel acts; on any other channel nothing happens and native code
        // gets no callback.
        if (GameConfig.getPlatformChannel().equals(PlatformChannel.gp_android)) {
            if (GameConfig.isSupportGoogleBilling()) {
                GameActivity.gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.gameActivity.BuyItem(productNameTemp);
                    }
                });
            } else {
                // Native code is told about the failure first, then dialog 6 is posted to the UI
                // thread.
                transactionFailed(true);
                GameActivity.gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.gameActivity.showDialog(6);
                    }
                });
            }
            
        }
    }
    
    public static boolean hasPendingTransaction()
    {
        // True exactly when the platform channel is gp_android, with no check of actual
        // transactions.
        return GameConfig.getPlatformChannel().equals(PlatformChannel.gp_android);
    }
    
    public static String getProductPrice(String productName) {
        // Returned if the lookup below throws.
        String productPrice = "Price not defined";
        try {
            // A cached price for the name wins; without one, the localized resource
            // "dialog_title_billing_not_supported" is returned, so an unknown product yields that
            // text instead of null.
            productPrice = (GameActivity.gameActivity.mHashMap.get(productName) != null) ? GameActivity.gameActivity.mHashMap
                    .get(productName) : GameActivity.gameActivity
                    .getString(ResUtil.getStringId(MyApplication.m_instance,
                            "dialog_title_billing_not_supported"));
        } catch (Exception e) {
            DebugUtil.LogException(TAG , e);
        }
        return productPrice;
    }
    
    public static void getPurchaseInformation(String paramString) {
        long nonce = 0;
        // A null or empty argument returns before any parsing.
        if (paramString == null || paramString.length() == 0) {
            return;
        }
        
        try {
            // A non-numeric string is logged and leaves nonce at 0.
            nonce = Long.parseLong(paramString);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        
        if (DEBUG) {
            DebugUtil.LogInfo(TAG, "native get sercure nonce: " + nonce);
        }
    }
    
    public static void init() {
        initJNI();
    }
    
    public static void purge() {
        Runnable releaseStoreRunnable = new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        };
        
        // With no activity nothing is queued and releaseJNI never runs; otherwise it is posted to
        // each non-null GL queue.
        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(releaseStoreRunnable);
            }
            
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(releaseStoreRunnable);
            }
        }
    }
    
    public static void queryNotFinishItem() {
        // Guarded by isStart; the query runs on the UI thread and only when Google billing is
        // supported.
        if (!isStart) {
            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   
                    if (GameConfig.isSupportGoogleBilling()) {
                        GameActivity.gameActivity.queryItem();
                    } 
                }
            });

        }
    }

    /**
     * Called from buy when billing is unavailable.
     */
    public native static void transactionFailed(boolean success);
    
    public native static void getSecureNonce(boolean success);
    
    public native static void verifyPurchase(String orderId, String signedData, String signature);
    
    private static native void initJNI();

    private static native void releaseJNI();
}
