/*
 * Hosts the game and acts as the hub between the native engine and Android. onCreate inflates the
 * layout by resource name and installs a main-looper handler, which StaticGameHelper uses to post
 * engine requests. It also initialises the util classes, starts two URL probes and binds Google
 * Play billing. handleGameMessage sends each message id either to a util class or to the local
 * billing code, and answers go back to the engine through runOnGLThread. A purchase runs BuyItem,
 * then onActivityResult, then verifyPurchase, which keeps the token. The engine then verifies it
 * and sends MSG_CHARGE_FINISH, and ConfirmOrder consumes the kept tokens. The static gameActivity
 * and gameHandler point at the most recently created instance, and the other parts read them.
 */
package com.minelor.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.minelor.GamePlatformExt.ChargeFinishInfo;
import com.minelor.GamePlatformExt.ChargeInfo;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.GamePlatformExt.StaticGameHelper;
import com.minelor.engine.consts.GameConfig;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.db.DBUtils;
import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.socail.SoCailUtils;
import com.minelor.engine.utils.store.StoreUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.view.MyRelativeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The game screen. It creates and starts the other parts, hands the engine's requests from
 * StaticGameHelper to them through gameHandler, and talks to Google Play billing (API 3).
 */
public abstract class GameActivity extends Activity {
    private static final String TAG = "GameActivity";

    /**
     * Every billing call passes this API version. A non-zero isBillingSupported answer for it
     * turns the Google billing flag off.
     */
    private static final int BILLING_API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * onActivityResult ignores every other request code, so only this purchase flow reaches
     * verifyPurchase.
     */
    private static final int REQUEST_CODE_BUY = 10001;

    /**
     * onCreate sets this. The static helpers below do nothing while it is null.
     */
    public static GameActivity gameActivity = null;
    /**
     * onCreate builds this on the main looper and hands it to StaticGameHelper, which posts the
     * engine's requests to it.
     */
    public static Handler gameHandler = null;
    public static int googleStatus = 0;
    public static int gatewayStatus = 0;
    public static Boolean sGameRestart = Boolean.FALSE;
    public static Boolean sTextInputInited = Boolean.FALSE;

    /**
     * runOnGLThread queues work on this object, and CallThreadOnGLThread runs it.
     */
    public UnityGLThread uGLThread = null;
    /** Stays null in the Unity build, where Unity owns the GL view. */
    public GLSurfaceView mGLView = null;
    protected MyRelativeLayout gameLayout = null;
    /** Product id to the price text billing gives for it. */
    public HashMap<String, String> mHashMap = new HashMap<String, String>();

    /**
     * This stays null until onServiceConnected and goes back to null on disconnect or destroy.
     * BuyItem, queryItem and ConfirmOrder call it inside try blocks, so a null reference ends up
     * as a logged exception.
     */
    private IInAppBillingService mBillingService = null;
    /**
     * The bind result decides whether onDestroy unbinds. Unbinding a connection that was never
     * bound throws IllegalArgumentException.
     */
    private boolean mBillingBound = false;
    /** Tokens of purchases handed to the engine for verification and not consumed yet. */
    private final ArrayList<String> mPendingPurchaseTokens = new ArrayList<String>();
    /**
     * The live listener is kept so enableAccelerometer can unregister it before registering a new
     * one.
     */
    private SensorEventListener mAccelerometerListener = null;

    public abstract String getProjectID();

    public abstract String getSharedPreferenceName();

    /**
     * Unity calls this each frame (through CustomGameActivity) to run the queued GL events.
     */
    public static void CallThreadOnGLThread() {
        // Until onCreate has run and uGLThread is set, a call from Unity does nothing.
        if (gameActivity != null && gameActivity.uGLThread != null) {
            gameActivity.uGLThread.run();
        }
    }

    /**
     * Queues work for the engine, as the other parts do: on each GL queue that exists.
     */
    public static void runOnGLThread(Runnable runnable) {
        // With neither queue set, the runnable is silently dropped. With both set, it is queued
        // twice and runs twice.
        if (gameActivity != null) {
            if (gameActivity.uGLThread != null) {
                gameActivity.uGLThread.queueEvent(runnable);
            }
            if (gameActivity.mGLView != null) {
                gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private final ServiceConnection mBillingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBillingService = IInAppBillingService.Stub.asInterface(service);
            boolean supported = false;
            try {
                // A response of 0 means billing is supported. Any other code, a null binder, or an
                // exception from the call leaves supported false.
                supported = mBillingService != null && mBillingService.isBillingSupported(
                        BILLING_API_VERSION, getPackageName(), ITEM_TYPE_INAPP) == 0;
            } catch (Exception e) {
                DebugUtil.LogException(TAG, e);
            }
            GameConfig.setSupportGoogleBilling(supported);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later billing calls fail inside their try blocks
            // instead of using a dead binder.
            mBillingService = null;
            GameConfig.setSupportGoogleBilling(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This instance is published first, so runOnGLThread and the other static users find it
        // during the setup below.
        gameActivity = this;
        // The layout and the view id are looked up by name through ResUtil. A missing name throws
        // Resources.NotFoundException and aborts onCreate.
        setContentView(ResUtil.getLayoutId(this, "game_layout"));
        gameLayout = (MyRelativeLayout) findViewById(ResUtil.getId(this, "gameLayout"));

        // The handler is bound to the main looper, so requests posted from the engine's thread are
        // handled on the UI thread, where view, dialog and window work has to run.
        gameHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleGameMessage(msg);
            }
        };
        StaticGameHelper.setGameHandler(gameHandler);

        DeviceInfo.init();
        DataUtils.initGameSettings();
        DBUtils.init();
        CommonUtils.init();
        TextInput.init();
        ExtHttpConnection.init();
        NetUtils.init();
        NotificationUtils.init();
        StoreUtils.init();
        SoCailUtils.init();
        GL2JNILib.createView();

        // The bundled game data is unpacked again only when DataUtils reports that the app version
        // has expired.
        if (DataUtils.isAppVersionExpired()) {
            DataUtils.unzipGameData();
        }
        startProbe("google_url", "Google");
        startProbe("gateway_url", "GateWay");

        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        // bindService returns false when no service matches. In that case onServiceConnected never
        // runs and nothing here changes the billing flag.
        mBillingBound = bindService(billingIntent, mBillingConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The URL comes from the string resource named urlName, and httpTask receives it together with
     * flag. A missing resource name throws before the task runs.
     */
    private void startProbe(String urlName, String flag) {
        httpTask task = new httpTask();
        task.setUrl(getString(ResUtil.getStringId(this, urlName)), flag);
        task.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.onLuaResume();
        // Stopping the service here and starting it in onPause means the local push service runs
        // only while the game is in the background.
        NotificationUtils.stopLocalPushService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtils.onLuaPause();
        NotificationUtils.startLocalPushService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonUtils.onLuaLogicPause();
    }

    /** The game decides what the back key does. */
    @Override
    public void onBackPressed() {
        CommonUtils.onBackKeyPressed();
    }

    @Override
    protected void onDestroy() {
        // Unbinding comes before the purge so that no billing callback arrives while the util
        // classes are being torn down.
        if (mBillingBound) {
            unbindService(mBillingConnection);
            mBillingBound = false;
        }
        mBillingService = null;
        CommonUtils.purge();
        TextInput.purge();
        ExtHttpConnection.purge();
        NetUtils.purge();
        NotificationUtils.purge();
        StoreUtils.purge();
        DBUtils.purge();
        DataUtils.purge();
        DeviceInfo.purge();
        super.onDestroy();
    }

    public MyRelativeLayout getGameLayout() {
        return gameLayout;
    }

    public int getAppVersionCode() {
        try {
            // The version code comes from the installed package. If the package is not found, the
            // method logs the error and returns 0.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugUtil.LogException(TAG, e);
            return 0;
        }
    }

    public void ExitGame() {
        // finish runs before killSelf, so the activity is already finishing when the process is
        // ended.
        finish();
        CommonUtils.killSelf();
    }

    /**
     * Registers or removes the accelerometer listener. Each reading goes to the engine on the GL
     * queue, about updateFrequency times a second.
     */
    public void enableAccelerometer(boolean enabled, float updateFrequency) {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Any earlier listener is removed first. Calling the method twice therefore never leaves
        // two listeners registered, and calling it with enabled false just removes the old one.
        if (mAccelerometerListener != null) {
            sensorManager.unregisterListener(mAccelerometerListener);
            mAccelerometerListener = null;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registration is skipped when the device has no accelerometer.
        if (enabled && accelerometer != null) {
            mAccelerometerListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // The three axis values are copied into final locals before posting, because
                    // the framework may reuse the SensorEvent object after this callback returns.
                    final float x = event.values[0];
                    final float y = event.values[1];
                    final float z = event.values[2];
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            GL2JNILib.accelerometerEvent(x, y, z);
                        }
                    });
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            // The rate is turned into a period in microseconds. For example, 30 gives 1000000 / 30
            // = 33333 µs. Zero or a negative rate falls back to SENSOR_DELAY_GAME, which
            // registerListener takes as a delay code instead of a period.
            int periodUs = updateFrequency > 0 ? (int) (1000000 / updateFrequency) : SensorManager.SENSOR_DELAY_GAME;
            sensorManager.registerListener(mAccelerometerListener, accelerometer, periodUs);
        }
    }

    public void AppsflyerTrackEvent(String type, String key, String value) {
        HashMap<String, Object> eventValues = new HashMap<String, Object>();
        // The event carries exactly one key and value pair.
        eventValues.put(key, value);
        AppsFlyerLib.trackEvent(this, type, eventValues);
    }

    public void AdwordsTrackEvent(String type, String key, String value) {
        // key is passed as the conversion id, type as the label and value as the value. The true
        // flag marks the conversion as repeatable.
        AdWordsConversionReporter.reportWithConversionId(this, key, type, value, true);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        String text;
        switch (id) {
            case 6:
                text = "dialog_text_billing_not_supported";
                break;
            case 8:
                text = "dialog_text_push_account_missing";
                break;
            case 9:
                text = "dialog_text_push_authentication_failed";
                break;
            default:
                return super.onCreateDialog(id);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(ResUtil.getStringId(this, text))
                .setPositiveButton(ResUtil.getStringId(this, "ok"), null);
        // Of the three dialogs, only the billing one has a title.
        if (id == 6) {
            builder.setTitle(ResUtil.getStringId(this, "dialog_title_billing_not_supported"));
        }
        Dialog dialog = builder.create();
        // The dismiss listener reports the dialog id to CommonUtils, so the game learns when that
        // message has been closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CommonUtils.onDialogDismissed(id);
            }
        });
        return dialog;
    }

    private void handleGameMessage(Message msg) {
        switch (msg.what) {
            // Ids 1000 to 1003 report unzip progress. For 1002, arg1 carries the percentage.
            case 1000:
                DebugUtil.LogInfo(TAG, "unzip game data started");
                break;
            case 1001:
                DebugUtil.LogErr(TAG, "unzip game data failed");
                CommonUtils.FBEventTracking("UNZIP_FAILED");
                break;
            case 1002:
                DebugUtil.LogInfo(TAG, "unzip game data: " + msg.arg1 + "%");
                break;
            case 1003:
                DebugUtil.LogInfo(TAG, "unzip game data done");
                break;
            case 1004:
                // Ids 1004 and 1005 switch keep-screen-on on and off. The window flags are changed
                // on the main thread, which this handler runs on.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 1005:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case StaticGameHelper.MSG_LOGIN:
                SoCailUtils.GooglePlusLogin();
                break;
            case StaticGameHelper.MSG_LOGOUT:
                SoCailUtils.GooglePlusLogout();
                // The engine's logout callback is queued on the GL thread only after the Google+
                // logout call has returned.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        StaticGameHelper.nativeLogoutEnd();
                    }
                });
                break;
            case StaticGameHelper.MSG_CHARGE:
                // msg.obj must be a ChargeInfo. Any other type throws ClassCastException on the
                // main thread.
                StoreUtils.buy(((ChargeInfo) msg.obj).sku);
                break;
            case StaticGameHelper.MSG_CHARGE_FINISH:
                ConfirmOrder(((ChargeFinishInfo) msg.obj).isSuccess);
                break;
            case StaticGameHelper.MSG_PRODUCT_PRICE:
                // msg.obj is a JSON array of product ids in text form.
                setProductPrices((String) msg.obj);
                break;
            case StaticGameHelper.MSG_REQUEST_UNFINISHCHARGE:
                StoreUtils.queryNotFinishItem();
                break;
            case StaticGameHelper.MSG_RECORDGAMEINFO:
                recordGameInfo((String) msg.obj);
                break;
            case StaticGameHelper.MSG_ACHIEVEMENT_UNLOCK:
                SoCailUtils.unlockAchievements((String) msg.obj);
                break;
            case StaticGameHelper.MSG_ACHIEVEMENT_SHOW:
                SoCailUtils.showAchievements();
                break;
            case StaticGameHelper.MSG_LEADERBOARD_SUBMIT:
                // msg.arg1 carries the score for the leaderboard named in msg.obj.
                SoCailUtils.updateLeaderboardsData((String) msg.obj, msg.arg1);
                break;
            case StaticGameHelper.MSG_LEADERBOARD_SHOW:
                SoCailUtils.showLeaderboards();
                break;
            case StaticGameHelper.MSG_EXIT:
                ExitGame();
                break;
            case StaticGameHelper.MSG_ASYNC_IPLATFORM_INITOK:
                // The connection state is read once on the UI thread. The same value then sets
                // both achievement support and leaderboard support on the GL thread.
                final int support = SoCailUtils.IsGPConnected() ? 1 : 0;
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        StaticGameHelper.nativeSetAchievementsupport(support);
                        StaticGameHelper.nativeSetLeaderBoardsupport(support);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void recordGameInfo(String json) {
        try {
            // Every top-level key becomes one crash-report field. getString turns numbers and
            // booleans into text, and malformed JSON is logged with nothing recorded.
            JSONObject info = new JSONObject(json);
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                CommonUtils.SetCrashReportUserData(key, info.getString(key));
            }
        } catch (JSONException e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    /**
     * Asks billing for the prices of the products in the JSON array of ids, keeps them in
     * mHashMap and answers the engine with a JSON object of id to price.
     */
    private void setProductPrices(String productIds) {
        // The answer starts empty, so the engine is always sent something, at worst "{}".
        JSONObject prices = new JSONObject();
        try {
            JSONArray ids = new JSONArray(productIds);
            ArrayList<String> skuList = new ArrayList<String>();
            for (int i = 0; i < ids.length(); i++) {
                skuList.add(ids.getString(i));
            }
            // Without a billing connection, the answer is built only from prices cached in
            // mHashMap by earlier calls.
            if (mBillingService != null) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle details = mBillingService.getSkuDetails(BILLING_API_VERSION, getPackageName(),
                        ITEM_TYPE_INAPP, query);
                ArrayList<String> detailList = details.getStringArrayList("DETAILS_LIST");
                // Prices are cached only when the response code is 0 and a detail list is present.
                // Entries already cached are overwritten by newer prices.
                if (details.getInt("RESPONSE_CODE") == 0 && detailList != null) {
                    for (String detail : detailList) {
                        JSONObject product = new JSONObject(detail);
                        mHashMap.put(product.getString("productId"), product.getString("price"));
                    }
                }
            }
            // Only the ids that were asked for are answered. For example, a request for ["a","b"]
            // where billing knows only "a" gives {"a":"<price of a>"}.
            for (String sku : skuList) {
                if (mHashMap.containsKey(sku)) {
                    prices.put(sku, mHashMap.get(sku));
                }
            }
        } catch (Exception e) {
            // Most failures stop the method before the loop above runs. The exception is logged,
            // and whatever prices holds by then is still sent.
            DebugUtil.LogException(TAG, e);
        }
        // The answer is turned into a String on the UI thread, so the GL runnable captures only
        // that string.
        final String answer = prices.toString();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                StaticGameHelper.nativeSetProductPrice(answer);
            }
        });
    }

    private static void transactionFailed() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The engine learns of the failure on its GL thread.
                StoreUtils.transactionFailed(true);
            }
        });
    }

    public void BuyItem(String sku) {
        try {
            // The developer payload is an empty string. If mBillingService is null, the exception
            // is caught below and the purchase is reported as failed.
            Bundle buyIntentBundle = mBillingService.getBuyIntent(BILLING_API_VERSION, getPackageName(),
                    sku, ITEM_TYPE_INAPP, "");
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The billing result comes back in onActivityResult under REQUEST_CODE_BUY.
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_BUY,
                        new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
        transactionFailed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_BUY) {
            return;
        }
        // Success needs RESULT_OK, a data intent, a RESPONSE_CODE of 0, and purchase data that
        // verifyPurchase can parse. A missing RESPONSE_CODE extra defaults to 0. Any other outcome
        // is reported as a failed transaction.
        if (resultCode == RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == 0
                && verifyPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            return;
        }
        transactionFailed();
    }

    /**
     * Hands a purchase to the engine for verification and keeps its token until ConfirmOrder.
     */
    private boolean verifyPurchase(final String purchaseData, final String signature) {
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            // orderId is read before the token is stored. If either field is missing, the method
            // returns false and nothing is added to the pending list.
            final String orderId = purchase.getString("orderId");
            mPendingPurchaseTokens.add(purchase.getString("purchaseToken"));
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The engine does the verification on its GL thread; this method only checks
                    // that the purchase data parses. The engine's verdict comes back later as
                    // MSG_CHARGE_FINISH.
                    StoreUtils.verifyPurchase(orderId, purchaseData, signature);
                }
            });
            return true;
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
            return false;
        }
    }

    /**
     * Hands every purchase the account owns and has not consumed to the engine.
     */
    public void queryItem() {
        try {
            Bundle owned = mBillingService.getPurchases(BILLING_API_VERSION, getPackageName(),
                    ITEM_TYPE_INAPP, null);
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The purchase and signature lists are paired by index. A null signature list throws
            // here, and the exception is caught and logged below.
            if (owned.getInt("RESPONSE_CODE") == 0 && purchases != null) {
                for (int i = 0; i < purchases.size(); i++) {
                    // Each owned purchase adds its token again, so calling this twice before
                    // ConfirmOrder puts duplicate tokens in the pending list.
                    verifyPurchase(purchases.get(i), signatures.get(i));
                }
            }
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    /**
     * Once the engine has credited the pending purchases, they are consumed so they can be bought
     * again.
     */
    public void ConfirmOrder(boolean isSucceeded) {
        // On failure the tokens stay pending and are consumed by a later successful confirmation.
        if (!isSucceeded) {
            return;
        }
        // All pending tokens are consumed, not only the one for the order being confirmed. Each
        // failure is logged and the loop moves on to the next token.
        for (String token : mPendingPurchaseTokens) {
            try {
                mBillingService.consumePurchase(BILLING_API_VERSION, getPackageName(), token);
            } catch (Exception e) {
                DebugUtil.LogException(TAG, e);
            }
        }
        // The list is cleared even when a consume failed, so that token is not retried from here.
        mPendingPurchaseTokens.clear();
    }
}
