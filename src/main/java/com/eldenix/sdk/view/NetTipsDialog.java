/*
 * Alert dialog that warns a download will use mobile data and asks whether to continue. Only the
 * confirm button reports anything: it closes the dialog and calls Callback.onConfirm. The cancel
 * button, the back key or any other close just dismisses, with no callback. Unlike the exit and
 * logout dialogs, it leaves the floating view alone.
 */
package com.eldenix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NetTipsDialog {

    private final Callback callback;

    private AlertDialog dialog;

    public NetTipsDialog(Activity activity, Callback callback){
        this.callback = callback;
        initDialog(activity);
    }

    private void initDialog(final Activity activity){
        TextView title = new TextView(activity);
        title.setText("温馨提示");
        title.setPadding(10, 35, 10, 10);
        title.setTextColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);
        final TextView message = new TextView(activity);
        // 当前处于2G/3G/4G网络，下载将耗费流量\r是否继续下载？
        message.setText("当前处于2G/3G/4G网络，下载将耗费流量" + "\r" + "是否继续下载？");
        message.setPadding(10, 35, 10, 10);
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(16);

        dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setView(message).setCustomTitle(title)
                .setPositiveButton("确 定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A null callback is allowed; the dialog still closes.
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取 消", null)
                .create();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            // Both buttons exist only after dialog.show(), so they are styled here, with text size
            // 18 and a blue colour.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextSize(18);
            positiveButton.setTextColor(Color.rgb(40, 141, 254));
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextSize(18);
            negativeButton.setTextColor(Color.rgb(40, 141, 254));
            try{
                // Finds the platform title divider by its full resource name. If the name or the
                // view is missing, the exception is caught and printed, and the dialog stays as
                // shown.
                int dividerId = dialog.getContext().getResources().getIdentifier( "android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                divider.setBackgroundColor(Color.TRANSPARENT);
                divider.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Has only a confirm method, because cancelling is never reported.
     */
    public interface Callback {

        void onConfirm();
    }
}
