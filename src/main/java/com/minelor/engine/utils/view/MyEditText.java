package com.minelor.engine.utils.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * Keeps the size last given to initSize, which TextInput reads before a layout pass has measured
 * the view.
 */
public class MyEditText extends EditText {
    private int measureWidth = 0;
    private int measureHeight = 0;

    public MyEditText(Context context) {
        super(context);
    }

    public void initSize(int w, int h) {
        measureWidth = w;
        measureHeight = h;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(w, h);
        }
        params.width = w;
        params.height = h;
        setLayoutParams(params);
    }

    public int getMeasureWidth() {
        return measureWidth;
    }

    public int getMeasureHeight() {
        return measureHeight;
    }
}
