package com.minelor.GamePlatformExt;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks resources up by type and name in the context's package, so that the code needs no R
 * class. A name that is not there throws Resources.NotFoundException.
 */
public class ResUtil {

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getRawId(Context context, String name) {
        return getResId(context, name, "raw");
    }

    private static int getResId(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException(type + "/" + name);
        }
        return id;
    }
}
