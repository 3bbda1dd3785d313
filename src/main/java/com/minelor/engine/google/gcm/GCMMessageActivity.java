/*
 * Turns a push notification into a visible alert. The message and url extras from the starting
 * intent are passed to NotificationUtils, which builds the dialog. The activity has no view of its
 * own and lives only as long as that dialog.
 */
package com.minelor.engine.google.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.minelor.engine.utils.notification.NotificationUtils;

/**
 * Shows a push that asks for an alert, and closes with its dialog.
 */
public class GCMMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra is null when the intent does not carry it.
        AlertDialog dialog = NotificationUtils.createAlertDialog(this,
                getIntent().getStringExtra("message"), getIntent().getStringExtra("url"));
        // Cancelling with the back key also dismisses the dialog, so every way of closing it
        // finishes the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
