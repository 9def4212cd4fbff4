package com.eldenix.sdk.utils.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.eldenix.sdk.view.ToastView;

public class SDKUtil {

    private static final long FAST_CLICK_INTERVAL = 500;
    // -1 until the first accepted call.
    private static long lastClickTime = -1;

    public static void showToastByData(Context context, String msg) {
        ToastView.show(context, msg);
    }

    public static void showToastById(Context context, int resId) {
        ToastView.show(context, resId);
    }

    /**
     * True when called again within 500 ms of the last accepted call; a fast call does not move
     * the window.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * True only for an Activity that is neither finishing nor destroyed.
     */
    public static boolean isActivityRunning(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        return isValidActivity((Activity) context);
    }

    public static boolean isValidActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * Starts the app's launch activity; false when the name is empty or the app is not installed.
     */
    public static boolean openApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
