/*
 * Shows an alert dialog that asks the user to confirm signing out of the current account and
 * reports the choice through Callback. The dialog is built once in the constructor. Each show()
 * clears the confirm flag, displays the dialog, restyles both buttons and hides the floating view.
 * On every dismissal the listener shows the floating view again for the activity, then calls
 * onCancel unless the confirm button set isOK.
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

import com.eldenix.sdk.floatview.FloatViewManager;

public class LogoutDialog {

    private final Callback callback;

    private AlertDialog dialog;

    /**
     * Lets the dismiss listener tell a confirm apart from the cancel button, the back key or any
     * other close.
     */
    private boolean isOK = false;

    public LogoutDialog(Activity activity, Callback callback){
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
        message.setText("您确定要退出当前帐号吗？");
        message.setTextColor(Color.DKGRAY);
        message.setPadding(10, 35, 10, 10);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(16);

        dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setView(message).setCustomTitle(title)
                .setPositiveButton("确 定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isOK = true;
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取 消", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activity != null) {
                    FloatViewManager.getInstance().showFloatView(activity);
                }
                if (callback != null && !isOK) {
                    callback.onCancel();
                }
            }
        });
    }

    public void show() {
        if (dialog != null) {
            isOK = false;
            dialog.show();
            // The button views are fetched after dialog.show(), once the alert dialog has created
            // them; both get text size 18 and the same blue.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextSize(18);
            positiveButton.setTextColor(Color.rgb(40, 141, 254));
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextSize(18);
            negativeButton.setTextColor(Color.rgb(40, 141, 254));
            try{
                // Resolves the platform title divider by its full name. A failed lookup or a
                // missing view throws, the exception is caught, and the theme's look stays.
                int dividerId = dialog.getContext().getResources().getIdentifier( "android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                divider.setBackgroundColor(Color.TRANSPARENT);
                divider.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Paired with the showFloatView call in the dismiss listener.
            FloatViewManager.getInstance().hideFloatView();
        }
    }

    public interface Callback {
        void onCancel();

        void onConfirm();
    }
}
