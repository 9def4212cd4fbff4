package com.eldenix.sdk.utils.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so the SDK needs no generated R class.
 * A missing name gives 0.
 */
public class ResourceMan {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    /** A window animation style, for PopupWindow.setAnimationStyle. */
    public static int getAnimId(Context context, String name) {
        return getId(context, name, "style");
    }
}
