/*
 * Records the largest width and height seen in onSizeChanged in the public sWidth and sHeight, and
 * only reSetParam lowers them again, to 0, so a shrunken height can always be compared with the
 * full one. Each later height change goes to the resize listener. Each Back key release goes to
 * the IME listener, and the event then continues through the normal pre-IME dispatch.
 */
package com.minelor.engine.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * The game's root layout. It remembers the largest size it has had (the screen without the soft
 * keyboard) and reports each later height change, which is the soft keyboard opening or closing.
 */
public class MyRelativeLayout extends RelativeLayout {

    public interface OnWindowResizeListener {
        /**
         * Called as onWindowResize(w, h - oldh, oldw, h, h < sHeight, sHeight, h); for example,
         * with sHeight 1920 and a drop to 1100, dh is -820 and isOpen is true. The returned int is
         * ignored.
         */
        int onWindowResize(int new_w, int dh, int w, int offsetY, boolean isOpen, int screenHeight, int curH);
    }

    public interface IMEBackKeyListener {
        void onIMEBackKeyPressed();
    }

    public int sWidth = 0;
    public int sHeight = 0;

    private OnWindowResizeListener onWindowResizeListener = null;
    private IMEBackKeyListener imeBackKeyListener = null;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void reSetParam() {
        sWidth = 0;
        sHeight = 0;
    }

    public void setOnWindowResizeListener(OnWindowResizeListener listener) {
        onWindowResizeListener = listener;
    }

    public void setImeBackKeyListener(IMEBackKeyListener listener) {
        imeBackKeyListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sWidth = Math.max(sWidth, w);
        sHeight = Math.max(sHeight, h);
        // An oldh of 0 is the first layout rather than a keyboard change, so it is skipped.
        if (oldh != 0 && h != oldh && onWindowResizeListener != null) {
            onWindowResizeListener.onWindowResize(w, h - oldh, oldw, h, h < sHeight, sHeight, h);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the key release counts, so one Back press notifies once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && imeBackKeyListener != null) {
            imeBackKeyListener.onIMEBackKeyPressed();
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
