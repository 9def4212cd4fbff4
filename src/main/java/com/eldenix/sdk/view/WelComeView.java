/*
 * Shows a centered, long-duration toast that uses a custom welcome layout, with the given string
 * placed in that layout's text view. Each show call posts its work to the main looper. The first
 * post builds the toast and stores it and its text view in static fields, and every later call
 * reuses them, only changing the text and showing it again.
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.ScreenUtils;

public class WelComeView {
    private static TextView tv_username;
    private static Toast mToast;

    private static void initToast(Context context) {
        synchronized (WelComeView.class) {

            mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            // The 50 dp offset is converted to pixels for this screen, which moves the toast that
            // far off the exact center.
            mToast.setGravity(Gravity.CENTER, 0, ScreenUtils.dip2px(context, 50));
            // The layout name comes from SdkAppManager and is then resolved to an id at runtime,
            // so the layout ships with the app's resources. The parent is null because the toast
            // owns the view.
            View view = LayoutInflater.from(context).inflate(
                    ResourceMan.getLayoutId(
                            context,
                            SdkAppManager.getInstance().getResName(
                                    "SDK_TOAST_WELCOME_LAYOUT")), null);
            tv_username = view.findViewById(ResourceMan
                    .getResourceId(context, "tv_username"));
            mToast.setView(view);

        }
    }

    public static void show(final Context context, final String text) {
        // The lock covers only queuing the Runnable; the toast work itself runs later on the main
        // thread.
        synchronized (WelComeView.class) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Built once, on the main looper a toast needs, from the first caller's
                    // application context, so no activity is kept; later contexts are ignored.
                    if (mToast == null) {
                        initToast(context.getApplicationContext());
                    }
                    // If the inflated layout has no matching text view, nothing is ever shown.
                    if (tv_username != null) {
                        tv_username.setText(text);
                        mToast.show();
                    }
                }
            });

        }
    }

}
