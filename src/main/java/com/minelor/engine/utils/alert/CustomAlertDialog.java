/*
 * An AlertDialog that stores an integer tag and has setters returning this, so a dialog can be
 * built in one chain and later told apart by its tag.
 */
package com.minelor.engine.utils.alert;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An alert that carries the game's tag for the alert, with setters that chain.
 */
public class CustomAlertDialog extends AlertDialog {
    /**
     * The tag is 0 until setAlertTag is called.
     */
    private int alertTag = 0;

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public CustomAlertDialog setAlertTag(int tag) {
        alertTag = tag;
        return this;
    }

    public int getAlertTag() {
        return alertTag;
    }

    public CustomAlertDialog setMessageTxt(String message) {
        setMessage(message);
        return this;
    }

    /**
     * The button is set through AlertDialog.setButton with BUTTON_POSITIVE. The listener receives
     * that button's id when clicked.
     */
    public CustomAlertDialog setPositiveBtn(String text, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    public CustomAlertDialog setNeutralBtn(String text, OnClickListener listener) {
        setButton(BUTTON_NEUTRAL, text, listener);
        return this;
    }
}
