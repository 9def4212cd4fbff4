/*
 * Shows centred toasts with a custom layout, reusing one static Toast and its message view for
 * every call. The first show() builds both; later calls only replace the text and show the toast
 * again. All access goes through the class lock.
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.ResourceMan;

public class ToastView {

    private static Toast toast;
    private static TextView tv_message;

    private static void initToast(Context context) {
        synchronized (ToastView.class) {
            // Built once, with the first caller's application context, which the static fields
            // keep referencing.
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            View toastView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, SdkAppManager.getInstance().getResName("SDK_TOAST_LAYOUT")), null);
            tv_message = toastView.findViewById(ResourceMan.getResourceId(context, "tv_message"));
            toast.setView(toastView);
        }
    }

    public static void show(Context context, int resId) {
        synchronized (ToastView.class) {
            // Resolves the string resource and delegates. The nested synchronized block re-enters
            // a lock this thread already holds.
            show(context, context.getResources().getText(resId).toString());
        }
    }

    public static void show(Context context, CharSequence text) {
        synchronized (ToastView.class) {
            // The null check and the creation run under the same lock, so only one Toast is ever
            // built.
            if (toast == null) {
                initToast(context.getApplicationContext());
            }
            tv_message.setText(text);
            toast.show();
        }
    }
}
