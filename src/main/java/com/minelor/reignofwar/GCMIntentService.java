/*
 * Handles push-service callbacks: incoming messages go to NotificationUtils, and registration
 * changes go to GCMUtils. Two known error ids show dialogs, unless isAlertMute is set.
 */
package com.minelor.reignofwar;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.minelor.engine.GameActivity;
import com.minelor.engine.google.gcm.GCMUtils;
import com.minelor.engine.utils.notification.NotificationUtils;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	private static final boolean DEBUG = false;
	/**
	 * When true, onError shows no dialogs.
	 */
	public static boolean isAlertMute = false;

	public GCMIntentService() {
		// The sender id passed to the base service.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
		if (!isAlertMute) {
			// ACCOUNT_MISSING shows dialog 8 through the game handler, and AUTHENTICATION_FAILED
			// shows dialog 9 through runOnUiThread. Any other errorId is ignored.
			if ("ACCOUNT_MISSING".equals(errorId)) {
				GameActivity.gameHandler.post(new Runnable() {
					@Override
					public void run() {
						GameActivity.gameActivity.showDialog(8);
					}
				});
			} else if ("AUTHENTICATION_FAILED".equals(errorId)) {
				GameActivity.gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GameActivity.gameActivity.showDialog(9);
					}
				});
			}
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		NotificationUtils.onMessageImpl(this, context, intent);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		GCMUtils.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// GCMUtils unregisters only when the registrar records the device as registered on the
		// server.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMUtils.unregister(context, registrationId);
		}
	}

}
