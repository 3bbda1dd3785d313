/*
 * Connects one Android EditText overlay to a native text field in the game engine, passing edits,
 * keyboard height and close events across JNI. The constructor runs initInput on the UI thread,
 * directly or through a 1000 ms delay, and then signals this instance's monitor; showEditBox
 * blocks on that monitor until setup is done. Each user edit takes three steps: beforeTextChanged
 * saves the old text, onTextChanged queues jniChangeCharacter on the GL thread, and
 * afterTextChanged queues work that either resyncs native or reverts the text. The view, the scale
 * factors and most status flags are static, so all instances share them. Window resizes reach
 * onWindowResize, which moves or shrinks the view and reports the keyboard height, or a close, on
 * the GL thread.
 */
package com.minelor.engine.utils.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.view.MyEditText;
import com.minelor.engine.utils.view.MyRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The EditText, the IME manager, the timer and the coordinate scales are static, so every instance
 * shares them. A new instance reconfigures the view that the previous one left in the game layout
 * and does not create its own, unless purge or a mode change removed the old view.
 */
@SuppressWarnings("deprecation")
public class TextInput implements
        TextView.OnEditorActionListener,
        TextWatcher,
        View.OnFocusChangeListener,
        View.OnKeyListener,
        View.OnTouchListener,
        MyRelativeLayout.OnWindowResizeListener,
        MyRelativeLayout.IMEBackKeyListener {

    private static final String TAG = "TextInput";

    ////////////// Debug switches ///////////////////
    private static final boolean DEBUG = true;
    private static final boolean DEBUG_TEXT_INPUT = DEBUG;
    private static final boolean DEBUG_INIT_INFO = DEBUG;
    private static final boolean DEBUG_KEYBOARD_ACTION = DEBUG;
    private static final boolean DEBUG_EDIT_ACTION = DEBUG;

    ////////////// Compatability switch ///////////////
    private static boolean USE_COMPATIBLE_MODE_NO_MOVE = false;
    private static final boolean USE_EXTRA_BOTTOM_PADDING = false;

    private static final boolean USE_SYS_DEFAULT_KEYBOARD_ADJUST = false;

    ///////////////// keyboard status ////////////////
    private static final int ADD_LISTENER_DELAY = 500;

    //SHOW键盘的时候总高度与屏幕高度的比值
    private static final float SHOW_KEYBOARD_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 0.6666667f;
    /**
     * These ratios are used only in compatible mode, where the box height is ratio × screen
     * height, truncated. For example, on a 2100 px screen a multi-line box gets (int)(0.1904762 ×
     * 2100) = 400 px and a single-line box gets (int)(0.04761905 × 2100) = 100 px.
     */
    private static final float FIXED_MULTILINE_LINE_EDITTEXT_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 0.1904762f;
    private static final float FIXED_ONELINE_EDITTEXT_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 0.04761905f;
    // Font size scale from iOS to Android
    private static final float FONTSIZE_IOS_TO_ANDROID_SCALE = 0.5f;
    // Extra bottom padding height
    private static final int EXTRA_BOTTOM_PADDING = 15;
    // Fixed font size
    private static final int FIXED_FONT_SIZE = 22;

    private int ui_status;

    //////////////////// resize의 offset위치
    private static int mInitOffsetY = 0;
    private static int mInitWidth = 0;
    private static int mInitHeight = 0;
    /**
     * This flag is true while that placeholder state is in place. Each restore path checks it and
     * clears it, so only the first one to run applies the real size.
     */
    private static boolean mFirstInit = true;
    /**
     * This is the design resolution used for game coordinates. initInput sets it to 640×1136, or
     * to 768×1024 when is4x3 is set.
     */
    private static int mflashW = 640;
    private static int mflashH = 1136;
    /**
     * Each scale is screen pixels divided by design units, e.g. 1080 / 640 = 1.6875. Every x,
     * width and font size from the game is multiplied by it, and the keyboard height sent back to
     * native is divided by mHScale.
     */
    private static float mWScale = 1;
    private static float mHScale = 1;

    /**
     * init() assigns this field and purge() clears it. showEditBox and release dereference it, so
     * init must run before either of them is used.
     */
    public static InputMethodManager imeManager = null;
    public static Timer keyboardTimer = null;
    public static TimerTask keyboardTimerTask = null;
    /**
     * This is the single view that every instance shares. initInput creates it lazily, and purge
     * removes it from the layout, as does initInput after a compatible-mode switch.
     */
    public static MyEditText mEditText = null;

    /**
     * Every TextWatcher callback and onEditorAction does nothing unless this is true. showEditBox
     * sets it only in its delayed runnable, after showSoftInput. In compatible mode showwhileinit
     * sets it.
     */
    public static boolean isShowing = false;
    /**
     * Normal-mode initInput sets this flag and the first onWindowResize clears it. If it is still
     * set 2000 ms after init, jniNotifyModeReset is queued on the GL thread.
     */
    public static boolean checkShowing = false;
    /**
     * initInput sets this flag and the first forwarded onTextChanged clears it. If no edit has
     * happened by the time the input closes, hideFromDoneKeyboard sends jniNotifyModeReset before
     * jniEndEditing.
     */
    public static boolean checkInputted = false;
    /**
     * In compatible mode, onTouch uses this flag so that the first touch attaches the edit
     * listeners only once.
     */
    public static boolean isKeyboardShowing = false;

    /**
     * The init runnable sets this while holding this instance's monitor and then calls notify.
     * showEditBox waits for it, and onWindowResize ignores resizes until it is true.
     */
    private volatile boolean isInitComplete = false;

    private String mInputName = null;
    private boolean isMultiLine = false;
    /**
     * This holds the start index of the last forwarded change, not the live selection.
     * getCursorPosition reads the live selection.
     */
    private int mCursorPosition = 0;

    /**
     * nativeAfterTextChanged clears this flag before queuing its GL work, and that work sets it
     * again when it finishes.
     */
    volatile boolean isNativeComplete = false; // 当前Native操作是否完成
    /**
     * This is setPos's wait condition, and the UI runnable sets it while holding setPosBlock.
     * hideFromDoneKeyboard and showwhileinit also toggle it.
     */
    private volatile boolean isUIComplete = false; // 等待UI操作完成（setPos/EndEditing）
    /**
     * hideFromDoneKeyboard sets this and showwhileinit clears it. getText reads it.
     */
    private volatile boolean isEndEditing = false; // 是否关闭了输入框

    private boolean isFromShowKeyboard = false;
    /**
     * setSize sets this one-shot flag on the UI thread. isUnconcernedAction reads it and clears
     * it.
     */
    private boolean isFromSetSize = false;

    private boolean enabled = true;

    /**
     * This is a limit in bytes of the default charset, not in characters. A value of 0 or less
     * turns the check off.
     */
    private int maxLength = 0;

    /**
     * This holds the text as it was before the current user edit. beforeTextChanged takes the
     * snapshot, and revertText restores it when an edit is rejected.
     */
    private String originStr = "";

    /**
     * This is true only while revertText is changing the Editable. The watcher callbacks that
     * clear() and append() fire synchronously see it and skip forwarding, so a revert never starts
     * another native round.
     */
    private boolean isFromSelfReverse = false;

    /**
     * This is the "before" count from the latest onTextChanged, meaning how many old characters
     * were replaced. getText reads it.
     */
    private int savedBefore = 0;

    /**
     * onTextChanged writes these three fields and its queued GL runnable reads them. The runnable
     * reads them when it runs, not when it was queued, so it sees whatever the latest
     * onTextChanged stored by then.
     */
    private String textChangedStr = "";
    private int textChangedRange = 0;
    private int textChangeStart = 0;
    private String textInputBlock = "";

    /**
     * This holds native's verdict on the latest change, written on the GL thread by
     * nativeOnTextChanged. The runnable that nativeAfterTextChanged queues reads it to choose
     * between resyncing and reverting.
     */
    private volatile boolean canTextChange = true;

    private String showBlock = "";
    String hideBlock = "";
    /**
     * This is the monitor that pairs setPos's UI runnable with the caller thread that waits for
     * it.
     */
    private String setPosBlock = "";

    /**
     * These cache the view's line count and line height. They are refreshed on the UI thread after
     * setText, addText and each forwarded edit, so getTextLines and getTextLineHeight can be read
     * from any thread. A new view resets them to 1 and 32.
     */
    int m_linecount = 1;
    int m_lineheight = 32;
    /**
     * This holds the last keyboard height that onWindowResize's GL runnable handled. It is reset
     * to -1 when a view is reused.
     */
    private int mCurOffset = -1;

    /**
     * The constructor sets this when the requested compatible mode differs from the current one.
     * initInput then removes the old view so it is rebuilt with that mode's layout.
     */
    static private boolean need_remove = false;


    /**
     * The constructor returns before the view is set up, because initInput runs later on another
     * thread. showEditBox waits on isInitComplete for that reason. In compatible mode, if the
     * shared view is not currently invisible, setup is posted with a 1000 ms delay through the
     * activity's handler instead of being run at once.
     */
    public TextInput(String inputName, String type, String keyboardType, String content, int x, int y, int w, int h, boolean enable, int alpha, int fontSize, int fontColor, final boolean useCompatibleModeNoMove, final boolean enableEditTopFirst, boolean is4x3) throws InterruptedException {
        DebugUtil.LogInfo(TAG,
                String.format("Init info:\n" +
                                "m_instname: %s, " +
                                "type: %s, " +
                                "keyboardType: %s, " +
                                "content: %s, " +
                                "x: %d, " +
                                "y: %d, " +
                                "w: %d, " +
                                "h: %d, " +
                                "enable: %s, " +
                                "alpha: %d, " +
                                "fontSize: %d, " +
                                "fontColor: %d " +
                                "enableUseCompatibleModeNoMove: %s " +
                                "enableEditTopFirst: %s " +
                                "is4x3: %s",
                        inputName, type, keyboardType, content, x, y, w, h, enable, alpha, fontSize, fontColor, useCompatibleModeNoMove, enableEditTopFirst, is4x3));
        // This must be cleared before the init runnable is posted, so that a showEditBox call made
        // meanwhile waits for this instance's setup.
        isInitComplete = false;

        // onWindowResize's GL runnable checks this flag and sGameRestart before it reports any
        // keyboard change to native.
        synchronized (GameActivity.sTextInputInited) {
            GameActivity.sTextInputInited = true;
        }

        if (USE_COMPATIBLE_MODE_NO_MOVE != useCompatibleModeNoMove) {
            need_remove = true;
        } else
            need_remove = false;

        USE_COMPATIBLE_MODE_NO_MOVE = useCompatibleModeNoMove;

        // This delayed path is taken only when the new input is in compatible mode and the shared
        // view is visible.
        if (USE_COMPATIBLE_MODE_NO_MOVE && mEditText != null && mEditText.getVisibility() != View.INVISIBLE) {
            GameActivity.gameHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isInitComplete is set and notify is called while holding this instance's
                    // monitor, which is the same monitor showEditBox waits on. Without that, the
                    // wakeup could be lost.
                    synchronized (TextInput.this) {
                        isShowing = false;
                        initInput(inputName, type, keyboardType, content, x, y, w, h, enable, alpha, fontSize, fontColor, enableEditTopFirst, is4x3);
                        isInitComplete = true;
                        TextInput.this.notify();
                    }
                }
            }, 1000);
        } else {
            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (TextInput.this) {
                        isShowing = false;
                        initInput(inputName, type, keyboardType, content, x, y, w, h, enable, alpha, fontSize, fontColor, enableEditTopFirst, is4x3);
                        isInitComplete = true;
                        TextInput.this.notify();
                    }
                }
            });
        }
    }

    /**
     * The Done action, the IME back key and a zero-height resize report all close the input this
     * way. hideFromDoneKeyboard is queued on the GL thread, and any exception it throws there is
     * discarded.
     */
    private void closeInputFromUIThread() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    hideFromDoneKeyboard(true);
                } catch (Exception e) {

                }
            }
        };

        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }

            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    ////////////////////////////////////////////// 字符串按默认编码所占字节数 ////////////////////////////////////////////
    private int getStringLengthInUTF8(String str) {
        // This counts bytes in the platform default charset, which is UTF-8 on Android. For
        // example, "abc" gives 3 and "中" gives 3.
        return str.getBytes().length;
    }

    ////////////////////////////////////////////// 从键盘完成 ////////////////////////////////////////////
    private void hideFromDoneKeyboard(boolean close) throws InterruptedException {

        DebugUtil.LogDebug(
                TAG,
                String.format(
                        "hideFromDoneKeyboard, mEditText == null? %s",
                        mEditText == null
                )
        );

        // The back-key listener is detached first, so further IME back presses cannot start a
        // second close while this one is in progress.
        stopEventListening();

        // Once this is set, getText reads the view's live text.
        isEndEditing = true;
        isUIComplete = false;

        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEditText.setVisibility(View.INVISIBLE);
                isKeyboardShowing = false;
                isShowing = false;

                isUIComplete = true;
            }
        });

        // native 操作放在 GL 线程最后执行
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // If checkInputted is still true, no user edit was forwarded since init. Native
                // then gets a mode reset before the end and hidden notifications.
                if (checkInputted) {
                    TextInput.this.jniNotifyModeReset();
                }

                TextInput.this.jniEndEditing();
                TextInput.this.jniNotifyKeyboardHidden_custom();
            }
        };

        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }

            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    /**
     * This must run once before any input is shown or released. It fetches the IME service and
     * registers the native side, and purge undoes both.
     */
    public static void init() {
        imeManager = (InputMethodManager) GameActivity.gameActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initJNI();
    }

    private static native void initJNI();

    @SuppressWarnings("UnusedAssignment")
    private void initInput(String inputName, String type, String keyboardType, String content, final int x, final int y, final int w, final int h, boolean enabled, int alpha, int fontSize, int fontColor, boolean enableEditTopFirst, boolean is4x3) {

        // This picks the design resolution that mWScale and mHScale are computed from later in
        // this method.
        if (is4x3) {
            mflashW = 768;
            mflashH = 1024;
        } else {
            mflashW = 640;
            mflashH = 1136;
        }

        initUIStatus();
        this.mInputName = inputName;

        this.enabled = enabled;

        // Only the "TextView" type asks for multi-line, and an input shorter than 80 design units
        // falls back to single line. For example, h = 60 gives a single-line box even for a
        // TextView.
        if (type.equals("TextView")) {
            isMultiLine = true;
        }

        if (isMultiLine) {
            if (h < 80) {
                isMultiLine = false;
            }
        }

        DebugUtil.LogInfo(TAG, "USE_COMPATIBLE_MODE_NO_MOVE: " + USE_COMPATIBLE_MODE_NO_MOVE);
        DebugUtil.LogInfo(TAG, "enableEditTopFirst: " + enableEditTopFirst);

        DebugUtil.LogInfo(TAG, "EditText w: " + w);
        DebugUtil.LogInfo(TAG, "EditText h: " + h);
        DebugUtil.LogInfo(TAG, "EditText x: " + x);
        DebugUtil.LogInfo(TAG, "EditText y: " + y);
        DebugUtil.LogInfo(TAG, "mflashW: " + mflashW);
        DebugUtil.LogInfo(TAG, "mflashH: " + mflashH);
        DebugUtil.LogInfo(TAG, "isMultiLine: " + isMultiLine);

        // When the compatible-mode flag has changed, the shared view is discarded so that the
        // branch below creates it again with that mode's layout.
        if (need_remove) {
            if (mEditText != null) {
                GameActivity.gameActivity.getGameLayout().removeView(mEditText);
                mEditText = null;
            }
        }

        // In compatible mode the box always spans the screen width at the top-left, with a fixed
        // height from the ratios above. The game's x, y and w are not used, and no scaling
        // happens.
        if (USE_COMPATIBLE_MODE_NO_MOVE) {
            // mFirstInit is cleared so that neither the delayed restore nor onWindowResize treats
            // this box as a placeholder.
            mFirstInit = false;

            final float screenHeight = DeviceInfo.getScreenHeight();
            final int fixedHeight = (int) ((isMultiLine ? FIXED_MULTILINE_LINE_EDITTEXT_HEIGHT_TO_SCREEN_HEIGHT_RATIO : FIXED_ONELINE_EDITTEXT_HEIGHT_TO_SCREEN_HEIGHT_RATIO) * screenHeight);
            DebugUtil.LogInfo(TAG, "EditText Height: " + fixedHeight);
            DebugUtil.LogInfo(TAG, "mEditText == null: " + (mEditText == null));
            if (mEditText == null) {
                mEditText = new MyEditText(GameActivity.gameActivity);
                m_linecount = 1;
                m_lineheight = 32;

                // The view stays invisible until showwhileinit runs at the end of initInput.
                mEditText.setVisibility(View.INVISIBLE);
                // Padding set to prevent editText start with zero position while keyboard pop up and current input is empty.
                mEditText.setPadding(2, 0, 2, 0);
                mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceInfo.getScreenWidth(), fixedHeight);
                params.leftMargin = 0;
                params.topMargin = 0;
                GameActivity.gameActivity.getGameLayout().addView(mEditText, params);
                mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
                mEditText.setBackgroundResource(ResUtil.getDrawableId(MyApplication.m_instance, "edit_text_shape"));

                mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FIXED_FONT_SIZE);
            } else {
                // A reused compatible-mode view only gets its height updated for the current line
                // mode.
                RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) mEditText.getLayoutParams();
                ll.height = fixedHeight;
                mEditText.setLayoutParams(ll);
            }
        } else {
            // In normal mode the box goes where the game asked, with its design coordinates scaled
            // to screen pixels.
            checkShowing = true;
            checkInputted = true;

            int sWidth = GameActivity.gameActivity.getGameLayout().sWidth;
            int sHeight = GameActivity.gameActivity.getGameLayout().sHeight;

            // 布局尺寸大于记录的屏幕尺寸时重新初始化屏幕信息
            if (sWidth > DeviceInfo.getScreenWidth() || sHeight > DeviceInfo.getScreenHeight()) {
                DeviceInfo.reInitScreenInfo(sWidth, sHeight);
            }

            DebugUtil.LogInfo(TAG, "Width: " + DeviceInfo.getScreenWidth());
            DebugUtil.LogInfo(TAG, "Height: " + DeviceInfo.getScreenHeight());

            int finalw = w;
            int finalh = h;

            // A non-positive w or h gets a default before scaling: the screen width, or a height
            // of 80.
            if (w <= 0) {
                finalw = DeviceInfo.getScreenWidth();
            }

            if (h <= 0) {
                finalh = 80;
            }

            //绘图坐标转换
            {
                DebugUtil.LogInfo(TAG, "mflashW: " + mflashW);
                DebugUtil.LogInfo(TAG, "mflashH: " + mflashH);
                // For example, on a 1080×1920 screen with 640×1136 design units, mWScale is 1.6875
                // and mHScale is about 1.6901. Then x = 100, y = 500 becomes newx 168, newy 845.
                mWScale = 1.0f * DeviceInfo.getScreenWidth() / mflashW;
                mHScale = 1.0f * DeviceInfo.getScreenHeight() / mflashH;
            }

            DebugUtil.LogInfo(TAG, "mWScale: " + mWScale);
            DebugUtil.LogInfo(TAG, "mHScale: " + mHScale);

            final int newWidth = (int) (finalw * mWScale);
            final int newHeight = (int) (finalh * mHScale);
            final int newx = (int) (x * mWScale);
            final int newy = (int) (y * mHScale);

            // A new normal-mode view uses WRAP_CONTENT layout params. It is placed with setX and
            // setY and sized through MyEditText.initSize, not through margins.
            if (mEditText == null) {
                mEditText = new MyEditText(GameActivity.gameActivity);
                m_linecount = 1;
                m_lineheight = 32;

                // Padding set to prevent editText start with zero position while keyboard pop up and current input is empty.
                mEditText.setPadding(2, 0, 2, 0);
                if (isMultiLine) {
                    mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
                } else {
                    mEditText.setGravity(Gravity.LEFT);
                }

                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                GameActivity.gameActivity.getGameLayout().addView(mEditText, params);

                // The game layout calls onWindowResize on this instance when its size changes.
                GameActivity.gameActivity.getGameLayout().setOnWindowResizeListener(this);

                mEditText.setMaxLines(1);
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.setVisibility(View.INVISIBLE);
                mEditText.initSize(newWidth, newHeight);
                mEditText.setX(newx);
                // With enableEditTopFirst, the view starts at y 0 with a hidden cursor and
                // transparent text. Its real y and size are stored in the static fields so they
                // can be restored later.
                mEditText.setY(enableEditTopFirst ? 0 : newy);

                // For initialization
                if (enableEditTopFirst) {
                    mEditText.setCursorVisible(false);
                    mEditText.setTextColor(Color.TRANSPARENT);

                    TextInput.mFirstInit = true;
                    TextInput.mInitOffsetY = newy;
                    TextInput.mInitWidth = newWidth;
                    TextInput.mInitHeight = newHeight;
                } else {
                    TextInput.mFirstInit = false;
                }

                mEditText.requestLayout();

                mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
                ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
                mEditText.setBackgroundDrawable(colorDrawable);
            } else {
                // The reuse path sets gravity, size, position and the resize listener again,
                // because the previous input may have used another line mode or position.
                if (isMultiLine) {
                    mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
                } else {
                    mEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                mEditText.setFocusable(true);
                mEditText.setVisibility(View.INVISIBLE);
                mEditText.initSize(newWidth, newHeight);
                mEditText.setX(newx);
                mEditText.setY(enableEditTopFirst ? 0 : newy);
                /////////////////////// 設置背景透明 ////////////////////////////////
                ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
                mEditText.setBackgroundDrawable(colorDrawable);

                if (enableEditTopFirst) {
                    mEditText.setCursorVisible(false);
                    mEditText.setTextColor(Color.TRANSPARENT);

                    TextInput.mFirstInit = true;
                    TextInput.mInitOffsetY = newy;
                    TextInput.mInitWidth = newWidth;
                    TextInput.mInitHeight = newHeight;
                } else {
                    TextInput.mFirstInit = false;
                }

                mEditText.requestLayout();

                GameActivity.gameActivity.getGameLayout().setOnWindowResizeListener(this);
                mCurOffset = -1;
            }

            DebugUtil.LogInfo(TAG, "==EditText Width: " + newWidth);
            DebugUtil.LogInfo(TAG, "==EditText Height: " + newHeight);
            DebugUtil.LogInfo(TAG, "==EditText x: " + newx);
            DebugUtil.LogInfo(TAG, "==EditText y: " + newy);
        }

        // The constructor's runnable sets isShowing to false before calling initInput. Any
        // TextWatcher still attached from an earlier show therefore ignores this setText, and
        // native is not told about it.
        mEditText.setText(content);
        setImeAction(keyboardType);
        setKeyboardType(keyboardType);
        setFontColor(Color.BLACK);

        // In compatible mode the box becomes visible right away during init. Any exception from
        // that step is discarded.
        try {
            if (USE_COMPATIBLE_MODE_NO_MOVE) {
                showwhileinit();
            }
        } catch (Exception e) {

        }

        DebugUtil.LogWarn(TAG, "init mEditText complete!");
        DebugUtil.LogWarn(TAG, "mFirstInit.... " + mFirstInit);

        // The real size, cursor and black text come back after 1000 ms unless the first
        // onWindowResize has already done it. Both paths check mFirstInit, so only one applies.
        if (mFirstInit) {
            TextInput.mEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFirstInit) {
                        mFirstInit = false;

                        mEditText.initSize(TextInput.mInitWidth, TextInput.mInitHeight);
                        mEditText.setCursorVisible(true);
                        mEditText.setTextColor(Color.BLACK);

                        mEditText.requestLayout();
                    }
                }
            }, ADD_LISTENER_DELAY * 2);
        }

        // If no window resize arrives within 2000 ms to clear checkShowing, a mode reset is sent
        // to native on the GL thread.
        if (!USE_COMPATIBLE_MODE_NO_MOVE && checkShowing) {
            TextInput.mEditText.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (checkShowing) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                TextInput.this.jniNotifyModeReset();
                            }
                        };
                        if (GameActivity.gameActivity != null) {
                            if (GameActivity.gameActivity.uGLThread != null) {
                                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
                            }

                            if (GameActivity.gameActivity.mGLView != null) {
                                GameActivity.gameActivity.mGLView.queueEvent(runnable);
                            }
                        }
                    }
                }
            }, ADD_LISTENER_DELAY * 4);
        }
    }

    /**
     * The flag set grows with the API level: hide-navigation always, then the stable, fullscreen
     * and layout flags from Jelly Bean on, and immersive-sticky from KitKat on.
     */
    private void initUIStatus() {
        ui_status = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ui_status = ui_status | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            ui_status = ui_status | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            ui_status = ui_status | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            ui_status = ui_status | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ui_status = ui_status | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
    }

    /**
     * This returns true at most once after each setSize, and it clears the flag as it reads it.
     */
    private boolean isUnconcernedAction() {
        boolean ret = false;
        if (isFromSetSize) {
            isFromSetSize = false;
            DebugUtil.LogInfo(TAG, "onKeyboardStateChanged trim isFromSetSize");

            ret = true;
        }

        return ret;
    }

    /**
     * The text is appended on the UI thread. If the input is showing with listeners attached, the
     * TextWatcher forwards the change to native like typed text, and the cached line metrics are
     * refreshed afterwards.
     */
    public void addText(final String text) {
        DebugUtil.LogDebug(
                TAG,
                String.format(
                        "addText: %s",
                        text
                )
        );

        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String oldText = mEditText.getText().toString();
                mEditText.setText(oldText + text);
                m_linecount = mEditText.getLineCount();
                m_lineheight = mEditText.getLineHeight();
            }
        });
    }

    private void nativeAfterTextChanged(final Editable s) throws InterruptedException {
        // An edit is rolled back when its byte length exceeds maxLength; a maxLength of 0 or less
        // disables that limit. Native has been sent the edit already, so it resyncs with the
        // reverted text. An edit is also rolled back when jniChangeCharacter returned false for
        // it; that verdict is read on the GL thread, where it was given just before.
        if (maxLength > 0 && getStringLengthInUTF8(s.toString()) > maxLength) {
            // For example, with maxLength 6, typing "中" after "abcd" gives 4 + 3 = 7 bytes, so the
            // text goes back to originStr "abcd" and native is resynced.
            revertText(s);
            GameActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    TextInput.this.jniDidChange();
                }
            });
        } else {
            // isNativeComplete stays false until the GL thread has acted on the verdict.
            this.isNativeComplete = false;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (canTextChange) {
                        TextInput.this.jniDidChange();
                    } else {
                        // The rejected edit is undone on the UI thread, where the Editable
                        // belongs. revertText's flag keeps that undo from being forwarded again.
                        GameActivity.gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                revertText(s);
                            }
                        });
                    }

                    TextInput.this.isNativeComplete = true;
                }
            };

            if (GameActivity.gameActivity != null) {
                if (GameActivity.gameActivity.uGLThread != null) {
                    GameActivity.gameActivity.uGLThread.queueEvent(runnable);
                }

                if (GameActivity.gameActivity.mGLView != null) {
                    GameActivity.gameActivity.mGLView.queueEvent(runnable);
                }
            }
        }
    }

    /**
     * After insert a character, we need to resync the c++ std::string
     */
    public native void jniDidChange();

    private void nativeOnTextChanged(final String str, final int position, final int range) throws InterruptedException {
        DebugUtil.LogVerbose(
                TAG,
                String.format(
                        "nativeOnTextChanged start, str: %s, length: %d, position: %d, range: %d",
                        str,
                        str.length(),
                        position,
                        range
                )
        );

        // This already runs on the GL thread (onTextChanged queues it), before the work that
        // afterTextChanged queued for the same edit. canTextChange keeps native's verdict, and
        // nativeAfterTextChanged's queued work reads it to decide whether to revert.
        canTextChange = jniChangeCharacter(str, position, range);
        DebugUtil.LogVerbose(TAG, "finish nativeOnTextChanged, canTextChange? " + canTextChange);
    }

    // 恢复为修改前的文本
    private void revertText(Editable s) {
        // clear() and append() call the TextWatcher synchronously, so the flag must be set before
        // them and cleared after them.
        isFromSelfReverse = true;
        s.clear();
        s.append(originStr);
        isFromSelfReverse = false;
    }

    /**
     * The send action is handed to native on the GL thread, in the same queue as the edit calls.
     */
    private void sendMessage() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TextInput.this.jniSendMessage();
            }
        };

        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }

            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        DebugUtil.LogWarn(
                TAG,
                String.format(
                        "%s afterTextChanged, " +
                                "content: %s, " +
                                "isShowing? %s, " +
                                "isFromSelfReverse? %s",
                        mInputName,
                        s,
                        isShowing,
                        isFromSelfReverse));
        // Only user edits made while showing go to native. Reverts and programmatic text set
        // during init are skipped.
        if (isShowing && !isFromSelfReverse) {
            try {
                nativeAfterTextChanged(s);
                GameActivity.gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_linecount = mEditText.getLineCount();
                        m_lineheight = mEditText.getLineHeight();
                    }
                });
            } catch (InterruptedException e) {
                DebugUtil.LogException(TAG, e);
            }
        }
    }

    /**
     * Each forwarded edit takes a new snapshot, so a revert always goes back to the text as it was
     * just before the rejected keystroke. The guard keeps revertText from overwriting that
     * snapshot.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        DebugUtil.LogWarn(
                TAG,
                String.format(
                        "%s beforeTextChanged, " +
                                "content: %s, " +
                                "isShowing? %s, " +
                                "isFromSelfReverse? %s",
                        mInputName,
                        s,
                        isShowing,
                        isFromSelfReverse));
        if (isShowing && !isFromSelfReverse) {
            this.originStr = s.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s 为改变后的完整字符串
        // start 是开始相同的位置
        // before 是被原始字符串替换掉的长度
        // count 新字符串保留的长度，但不包括start之前的字符长度
        this.savedBefore = before;

        DebugUtil.LogWarn(
                TAG,
                String.format(
                        "%s onTextChanged, " +
                                "content: %s, " +
                                "start: %d, " +
                                "before: %d, " +
                                "count: %d, " +
                                "isShowing? %s, " +
                                "isFromSelfReverse? %s",
                        mInputName,
                        s,
                        start,
                        before,
                        count,
                        isShowing,
                        isFromSelfReverse));
        // For example, typing "c" at the end of "ab" gives start 2, before 0, count 1, so native
        // gets "c" with range 1. Deleting the "c" gives count 0, so native gets "\b" with range 0.
        // Replacing "b" in "abc" with "x" gives "xc" from start 1 with range 1, because range is
        // count and not the length of the tail.
        if (isShowing && !isFromSelfReverse) {
            // The first forwarded edit clears this, so closing no longer sends the mode reset.
            checkInputted = false;
            mCursorPosition = start;

            this.textChangedStr = (count == 0) ? "\b" : s.toString().substring(start);
            this.textChangedRange = (count == 0) ? 0 : count;
            this.textChangeStart = start;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeOnTextChanged(textChangedStr, textChangeStart, textChangedRange);
                    } catch (InterruptedException e) {
                        DebugUtil.LogException(TAG, e);
                    }
                }
            };

            if (GameActivity.gameActivity != null) {
                if (GameActivity.gameActivity.uGLThread != null) {
                    GameActivity.gameActivity.uGLThread.queueEvent(runnable);
                }

                if (GameActivity.gameActivity.mGLView != null) {
                    GameActivity.gameActivity.mGLView.queueEvent(runnable);
                }
            }
        }

    }


    /**
     * Done closes the input and returns false, which leaves the default editor handling in place.
     * Send is consumed with true and passed to native. Other actions, and any action while not
     * showing, return false.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!isShowing) {
            DebugUtil.LogWarn(
                    TAG,
                    "onEditorAction.........isShowing = false"
            );

            return false;
        }
        DebugUtil.LogWarn(
                TAG,
                String.format(
                        "%s onEditorAction, " +
                                "actionId: %d",
                        mInputName,
                        actionId
                )
        );
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            closeInputFromUIThread();
            return false;
        } else if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendMessage();
            return true;
        }

        return false;
    }

    /**
     * Key events are only logged. Returning false leaves them to the EditText.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (isShowing)
            DebugUtil.LogWarn(
                    TAG,
                    String.format(
                            "%s onKey, " +
                                    "keyCode: %d",
                            mInputName,
                            keyCode
                    )
            );
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        DebugUtil.LogWarn(
                TAG,
                String.format(
                        "%s onFocusChange, " +
                                "hasFocus: %s",
                        mInputName,
                        hasFocus
                )
        );
    }

    public native boolean jniTextActionUp();

    /**
     * The view stays in the layout, hidden and with its listeners removed. purge is what removes
     * it. Exceptions during release are discarded.
     */
    public void release() {
        DebugUtil.LogWarn(
                TAG,
                String.format(
                        "%s release",
                        mInputName
                )
        );

        try {
            stopEventListening();

            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextInput.this.releaseSelf();
                    imeManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * This must run on the UI thread because it changes the view's visibility and listeners.
     */
    private void releaseSelf() {
        DebugUtil.LogWarn(
                TAG,
                String.format(
                        "%s releaseSelf",
                        mInputName
                )
        );

        isShowing = false;
        mEditText.setVisibility(View.INVISIBLE);
        mEditText.setOnFocusChangeListener(null);
        mEditText.setOnKeyListener(null);
        mEditText.setOnEditorActionListener(null);
        mEditText.removeTextChangedListener(this);
    }

    /**
     * This is static teardown: native release is queued on the GL thread, the keyboard timer is
     * cancelled, the shared view is removed and the IME manager is cleared. init must be called
     * again before any new input is shown.
     */
    public static void purge() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        };
        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }

            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }

        if (keyboardTimerTask != null) {
            keyboardTimerTask.cancel();
            keyboardTimerTask = null;
        }

        if (keyboardTimer != null) {
            keyboardTimer.cancel();
            keyboardTimer.purge();
            keyboardTimer = null;
        }

        if (mEditText != null) {
            GameActivity.gameActivity.getGameLayout().removeView(mEditText);
            mEditText = null;
        }
        imeManager = null;
    }

    private static native void releaseJNI();


    public String getInputName() {
        return mInputName;
    }

    public void setMCursorPosition(int mCursorPosition) {
        this.mCursorPosition = mCursorPosition;
    }

    public int getMCursorPosition() {
        DebugUtil.LogVerbose(
                TAG,
                "getMCursorPosition: " + mCursorPosition
        );
        return mCursorPosition;
    }

    /**
     * This reads the live selection start from the view, unlike getMCursorPosition, which returns
     * the start of the last forwarded change.
     */
    public int getCursorPosition() {
        return mEditText.getSelectionStart();
    }

    /**
     * setSelection runs later on the UI thread, and pos must be between 0 and the text length
     * there, or setSelection throws.
     */
    public void setCursorPosition(final int pos) {
        DebugUtil.LogDebug(
                TAG,
                String.format(
                        "setCursorPosition: %d",
                        pos
                )
        );

        if (mEditText != null) {
            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEditText.setSelection(pos);
                }
            });
        }
    }

    /**
     * These return the cached values from the last UI-thread refresh, not a live measurement.
     */
    public int getTextLineHeight() {
        return m_lineheight;
    }

    public int getTextLines() {
        return m_linecount;
    }

    /**
     * addTextChangedListener appends to a list, so this instance is removed first to keep it
     * registered only once. The other listeners are cleared for the same reason before they are
     * set.
     */
    private void setEditListener() {
        mEditText.setOnFocusChangeListener(null);
        mEditText.setOnKeyListener(null);
        mEditText.setOnEditorActionListener(null);
        mEditText.removeTextChangedListener(this);


        mEditText.setOnFocusChangeListener(TextInput.this);
        mEditText.setOnKeyListener(TextInput.this);
        mEditText.setOnEditorActionListener(TextInput.this);

        mEditText.addTextChangedListener(TextInput.this);
    }


    /**
     * This is a wrapper that discards any exception from showEditBox, including an interrupted
     * wait.
     */
    public void show() {
        try {
            showEditBox();
        } catch (Exception e) {

        }
    }

    private void stopEventListening() {
        GameActivity.gameActivity.getGameLayout().setImeBackKeyListener(null);
    }

    /**
     * This blocks the caller until the constructor's init runnable has finished. That runnable
     * needs the UI thread or the activity's handler, so this must not be called from the thread
     * that runnable is waiting to run on.
     */
    public void showEditBox() throws InterruptedException {
        DebugUtil.LogDebug(
                TAG,
                String.format(
                        "show, mEditText == null? %s",
                        mEditText == null
                )
        );

        synchronized (this) {
            while (!isInitComplete) {
                this.wait();
            }
        }

        // Native is told that editing has begun on the caller's thread, before any of the UI work
        // below runs.
        jniBeginEditing();

        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                debug(TAG, "showEditBox.......x: " + mEditText.getX());
                debug(TAG, "showEditBox.......y: " + mEditText.getY());

                debug(TAG, "showEditBox.......w: " + mEditText.getWidth());
                debug(TAG, "showEditBox.......h: " + mEditText.getHeight());

                setEditListener();
                // 重设监听
                GameActivity.gameActivity.getGameLayout().setImeBackKeyListener(TextInput.this);

                mEditText.setVisibility(View.VISIBLE);
                // The caret is placed at the end of the current text.
                mEditText.setSelection(mEditText.getText().toString().length());

                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                // The soft keyboard is requested 50 ms after focus. isShowing becomes true only
                // then, so edits before that moment are not forwarded.
                mEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imeManager.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                        isKeyboardShowing = true;
                        isShowing = true;
                    }
                }, 50);
            }
        });
    }

    /**
     * This is compatible mode's show, run directly by initInput on the thread running it. Edit
     * listeners are not attached here; the first touch does that through onTouch.
     */
    public void showwhileinit() {
        isEndEditing = false;
        isUIComplete = false;

        mEditText.requestFocus();
        mEditText.setVisibility(View.VISIBLE);
        mEditText.setSelection(mEditText.getText().toString().length());

        GameActivity.gameActivity.getGameLayout().invalidate();
        GameActivity.gameActivity.getGameLayout().requestLayout();

        isUIComplete = true;

        mEditText.setOnTouchListener(TextInput.this);

        isShowing = true;
        GameActivity.gameActivity.getGameLayout().setImeBackKeyListener(this);
    }

    /**
     * The first touch after a compatible-mode show attaches the edit listeners. Returning false
     * lets the EditText handle the touch as usual.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!isKeyboardShowing) {

            isKeyboardShowing = true;
            DebugUtil.LogDebug("asdfasdf", "ontouched");
            setEditListener();
        }

        return false;
    }

    /**
     * The IME back key takes the same close path as the Done action.
     */
    @Override
    public void onIMEBackKeyPressed() {
        DebugUtil.LogInfo(TAG, "onIMEBackKeyPressed...........");
        closeInputFromUIThread();
    }

    public void debug(String tag, String hint) {
        Log.v(tag, hint);
    }

    public void hide() throws InterruptedException {
        hideFromDoneKeyboard(false);
    }

    /**
     * In normal mode the caller blocks until the UI thread has moved the view. In compatible mode
     * it does nothing. For example, (100, 500) at scales 1.6875 and 1.6901 moves the view to (168,
     * 845).
     */
    public void setPos(final int x, final int y) {
        if (!USE_COMPATIBLE_MODE_NO_MOVE) {
            isUIComplete = false;

            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The UI runnable sets isUIComplete and calls notify while holding
                    // setPosBlock, so the waiting caller cannot miss the wakeup.
                    synchronized (setPosBlock) {
                        DebugUtil.LogInfo(TAG, "setPos, mWScale: " + mWScale);
                        DebugUtil.LogInfo(TAG, "setPos, mHScale: " + mHScale);
                        int newX = (int) (x * mWScale);
                        int newY = (int) (y * mHScale);
                        DebugUtil.LogDebug(
                                TAG,
                                String.format(
                                        "setPos, x %d, y %d, newX %d, newY %d",
                                        x,
                                        y,
                                        newX,
                                        newY
                                )
                        );

                        if (USE_COMPATIBLE_MODE_NO_MOVE) {
                            RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) mEditText.getLayoutParams();
                            ll.leftMargin = newX;
                            ll.topMargin = newY;
                            mEditText.setLayoutParams(ll);
                        } else {
                            mEditText.setX(newX);
                            mEditText.setY(newY);
                            debug(TAG, "setPos.......newX: " + newX);
                            debug(TAG, "setPos.......newY: " + newY);
                            debug(TAG, "setPos.......w: " + mEditText.getWidth());
                            debug(TAG, "setPos.......h: " + mEditText.getHeight());
                            debug(TAG, "Layout.......w: " + ((RelativeLayout) mEditText.getParent()).getWidth());
                            debug(TAG, "Layout.......h: " + ((RelativeLayout) mEditText.getParent()).getHeight());
                        }

                        isUIComplete = true;
                        setPosBlock.notify();
                    }
                }
            });

            // 等待 UI 线程完成位置设置
            synchronized (setPosBlock) {
                // The loop re-checks the flag after each wakeup. An interrupt is only logged, and
                // waiting continues.
                while (!isUIComplete) {
                    try {
                        setPosBlock.wait();
                    } catch (InterruptedException e) {
                        DebugUtil.LogException(TAG, e);
                    }
                }
            }
        }
    }

    /**
     * The size is scaled like initInput's, then applied on the UI thread. The isFromSetSize flag
     * is set there so isUnconcernedAction can report one resize as coming from here.
     */
    public void setSize(int w, int h) {
        if (mEditText != null) {
            final int newW = (int) (w * mWScale);
            final int newH = (int) (h * mHScale);
            DebugUtil.LogDebug(
                    TAG,
                    String.format(
                            "setSize, w %d, h %d, newW %d, newH %d",
                            w,
                            h,
                            newW,
                            newH
                    )
            );

            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isFromSetSize = true;
                    mEditText.initSize(newW, newH);
                    mEditText.requestLayout();
                }
            });
        }
    }

    /**
     * Only "UIKeyboardTypeChat" turns the action key into Send, which onEditorAction passes to
     * sendMessage. Null and every other value give Done.
     */
    private void setImeAction(String keyboardType) {
        if (keyboardType == null || !keyboardType.equals("UIKeyboardTypeChat")) {
            mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        } else {
            mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND);
        }
    }

    /**
     * Unknown names, null and empty strings all fall back to plain text. The multi-line flag is
     * added afterwards when isMultiLine is set, whatever the base type.
     */
    private void setKeyboardType(String keyboardType) {
        int type = InputType.TYPE_CLASS_TEXT;
        if (keyboardType == null ||
                keyboardType.length() < 1 ||
                keyboardType.equals("ASCIICapable")
                ) {
            type = InputType.TYPE_CLASS_TEXT;
        } else if (keyboardType.equals("NumbersAndPunctuation")) {
            type = InputType.TYPE_CLASS_NUMBER;
        } else if (keyboardType.equals("URL")) {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        } else if (keyboardType.equals("NumberPad")) {
            type = InputType.TYPE_CLASS_NUMBER;
        } else if (keyboardType.equals("PhonePad")) {
            type = InputType.TYPE_CLASS_PHONE;
        } else if (keyboardType.equals("NamePhonePad")) {
            type = InputType.TYPE_CLASS_TEXT;
        } else if (keyboardType.equals("EmailAddress")) {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (keyboardType.equals("Password")) {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        if (isMultiLine) {
            type = type | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        mEditText.setInputType(type);
    }

    public String getText() {
        Editable editable = mEditText.getText();
        String result = "";
        // A null Editable gives an empty string.
        if (editable == null) {
            result = "";
        } else {
            if (savedBefore > 0 || isEndEditing) {
                result = editable.toString();
            } else {
                // 输入操作未可确认完成，返回旧值
                result = this.originStr;
            }

            if (mEditText != null) {
                result = editable.toString();
            }
            DebugUtil.LogDebug(
                    TAG,
                    String.format(
                            "getText: %s",
                            result
                    )
            );
        }
        return result;
    }

    /**
     * The text is replaced on the UI thread. If listeners are attached and the input is showing,
     * the change is forwarded to native like typed text.
     */
    public void setText(final String text) {
        DebugUtil.LogDebug(
                TAG,
                String.format(
                        "setText: %s",
                        text
                )
        );
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEditText.setText(text);
                m_linecount = mEditText.getLineCount();
                m_lineheight = mEditText.getLineHeight();
            }
        });
    }

    /**
     * The limit is counted in default-charset bytes by nativeAfterTextChanged, and 0 turns it off.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    private void setFontSize(final int fontSize) {
        if (fontSize >= 0) {
            // For example, fontSize 40 with mHScale 1.69 gives 40 × 0.5 × 1.69 = 33.8, passed as
            // 33 in setTextSize's default unit. A negative size is ignored.
            final float fontSizeScale = FONTSIZE_IOS_TO_ANDROID_SCALE * mHScale;
            final float scaledFontSize = fontSize * fontSizeScale;
            DebugUtil.LogDebug(
                    TAG,
                    String.format(
                            "setFontSize : %d, resize to: %f",
                            fontSize,
                            scaledFontSize
                    )
            );

            mEditText.setTextSize((int) scaledFontSize);
        }
    }

    private void setFontColor(final int color) {
        mEditText.setTextColor(color);
    }

    private void setAlpha(int alpha) {
        if (alpha >= 0) {
            // For example, alpha 128 gives 0x80FFFFFF, white at about half opacity. A negative
            // alpha is ignored.
            mEditText.setBackgroundColor(0xFFFFFF | (alpha << 24));
        }
    }

    private final static int COLOR_OPAQUE = 0xFFFFFFFF;
    private final static int COLOR_ALPHA = 0x77FFFFFF;

    /**
     * This does nothing in compatible mode or before init finishes. Otherwise the keyboard height
     * is screenHeight − offsetY, and the view is moved or shrunk so it stays above offsetY. Zero
     * is reported when the layout looks closed. The method always returns offsetY, which the
     * closed-by-curH case replaces with screenHeight.
     */
    @Override
    public int onWindowResize(int new_w, int dh, int w, int offsetY, boolean isOpen, final int screenHeight, final int curH) {
        if (USE_COMPATIBLE_MODE_NO_MOVE) {
            //do nothing in the mode and keep the EditText position
            Log.v("onWindowResize", "USE_COMPATIBLE_MODE_NO_MOVE");
        } else if (isInitComplete) {
            int height = 0;

            debug("onWindowResize", "DeviceInfo.getScreenWidth: " + DeviceInfo.getScreenWidth());
            debug("onWindowResize", "DeviceInfo.getScreenHeight: " + DeviceInfo.getScreenHeight());
            debug("onWindowResize", "offsetY: " + offsetY);

            height = screenHeight - offsetY;

            debug("onWindowResize", "screenHeight: " + screenHeight);
            debug("onWindowResize", "curHeight: " + offsetY);
            debug("onWindowResize", "height: " + height);

            if (mEditText != null) {

                debug("onWindowResize", "mEditText.getY( ): " + mEditText.getY());

                // When offsetY is above the view's top, the view shifts by dh from its base. In
                // the placeholder state the base is the stored real y, not the current y of 0.
                if (offsetY < mEditText.getY()) {
                    float offsetY_B = 0;
                    if (mFirstInit) {
                        offsetY_B = mInitOffsetY;
                    } else {
                        offsetY_B = mEditText.getY();
                    }

                    debug("onWindowResize", "offsetY_B: " + offsetY_B);
                    float offsetY_E = offsetY_B + dh;
                    mEditText.setY(offsetY_E);
                    debug("onWindowResize", "offsetY_E: " + offsetY_E);
                }

                debug("onWindowResize", "mEditText.getMeasureWidth( ): " + mEditText.getMeasureWidth());
                debug("onWindowResize", "mEditText.getMeasureHeight( ): " + mEditText.getMeasureHeight());
                // When offsetY cuts through a view taller than 100 px, the view is shrunk to end
                // 40 px above offsetY. For example, a view at y 600 with height 700 and offsetY
                // 1000 gets 1000 − 600 − 40 = 360. If the result is not positive, the view is
                // moved up so its bottom sits at offsetY.
                if (offsetY > mEditText.getY()
                        && offsetY < (mEditText.getY() + mEditText.getMeasureHeight())
                        && mEditText.getMeasureHeight() > 100) {

                    //Input height re-calculation
                    int newInputHeight = (int) (offsetY - mEditText.getY() - 40);
                    if (newInputHeight > 0) {
                        mEditText.initSize(mEditText.getMeasureWidth(), newInputHeight);
                        mEditText.requestLayout();
                    }
                    //Position re-calculation
                    else {

                        float offsetY_B = offsetY - mEditText.getMeasureHeight();
                        debug("onWindowResize", "offsetB_E: " + offsetY_B);
                        mEditText.setY(offsetY_B);
                    }
                }


                debug("onWindowResize", "dh: " + dh);
                debug("onWindowResize", "mFirstInit.... " + mFirstInit);
                // The first resize ends the placeholder state, as the delayed runnable in
                // initInput would.
                if (mFirstInit) {
                    mFirstInit = false;

                    mEditText.initSize(TextInput.mInitWidth, TextInput.mInitHeight);
                    mEditText.setCursorVisible(true);
                    mEditText.setTextColor(Color.BLACK);

                    mEditText.requestLayout();
                }

                // 键盘已收起时不再上报高度
                if (offsetY == screenHeight || (dh > 0 && offsetY == curH)) {
                    if (dh > 0 && offsetY == curH) {
                        float offsetY_B = mEditText.getY() + screenHeight - curH;
                        mEditText.setY(offsetY_B);

                        offsetY = screenHeight;
                        height = 0;
                    } else {
                        height = 0;
                    }
                }

                // Clearing this stops the delayed mode reset that initInput scheduled.
                if (checkShowing) {
                    checkShowing = false;
                }

            }
            final int dheight = height;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    DebugUtil.LogInfo(TAG, "jniNotifyKeyboard height11111: " + dheight);

                    // A positive height goes to native in design units, e.g. 820 px / 1.6901 =
                    // 485. Zero closes the input through the back-key path. Both happen only while
                    // no restart is flagged and an input has been created.
                    if (dheight > 0) {
                        synchronized (GameActivity.sGameRestart) {
                            if (!GameActivity.sGameRestart && GameActivity.sTextInputInited) {
                                TextInput.this.jniNotifyKeyboardShown(DeviceInfo.getScreenWidth(), (int) (dheight / mHScale));
                            }
                        }
                    } else {
                        synchronized (GameActivity.sGameRestart) {
                            if (!GameActivity.sGameRestart && GameActivity.sTextInputInited) {
                                TextInput.this.onIMEBackKeyPressed();
                            }
                        }
                        GameActivity.gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    mCurOffset = dheight;
                    DebugUtil.LogInfo(TAG, "jniNotifyKeyboard height22222: " + dheight);
                }
            };
            if (GameActivity.gameActivity != null) {
                if (GameActivity.gameActivity.uGLThread != null) {
                    GameActivity.gameActivity.uGLThread.queueEvent(runnable);
                }

                if (GameActivity.gameActivity.mGLView != null) {
                    GameActivity.gameActivity.mGLView.queueEvent(runnable);
                }
            }
        }

        return offsetY;
    }

    public native void jniNotifyKeyboardHidden();

    /**
     * This runs on the GL thread from hideFromDoneKeyboard. After native is told the keyboard is
     * hidden, the UI thread sets a fixed system-UI visibility flag value on KitKat and later.
     */
    public void jniNotifyKeyboardHidden_custom() {
        jniNotifyKeyboardHidden();

        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 键盘退出后隐藏虚拟按键
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    GameActivity.gameActivity.getWindow().getDecorView().setSystemUiVisibility(5894);
                }
            }
        });
    }

    /**
     * This is called on the caller's thread at the start of showEditBox, before the view becomes
     * visible.
     */
    public native void jniBeginEditing();

    /**
     * str is the changed text from insertPos to the end, or "\b" with range 0 for a pure deletion.
     * The return value is stored as canTextChange and decides whether the edit is kept.
     */
    public native boolean jniChangeCharacter(String str, int insertPos, int range);

    public native void jniEndEditing();

    /**
     * onWindowResize calls this with the screen width in pixels and the keyboard height converted
     * to design units.
     */
    public native void jniNotifyKeyboardShown(int offsetX, int offsetY);

    public native void jniSendMessage();

    /**
     * This is sent when an input closes with no forwarded edit, and 2000 ms after init if no
     * window resize has arrived.
     */
    public native void jniNotifyModeReset();
}
