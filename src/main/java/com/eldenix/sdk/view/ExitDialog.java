/*
 * Wraps an alert dialog that asks the user to confirm leaving and reports the choice through
 * Callback. The constructor builds the dialog once. Each show() clears the confirm flag, displays
 * the dialog, restyles its two buttons and hides the floating view. However the dialog closes, the
 * dismiss listener shows the floating view again for the activity, then calls onCancel unless the
 * confirming button set isOK first.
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

public class ExitDialog {

    private final Callback callback;

    private AlertDialog dialog;

    /**
     * Read by the dismiss listener to tell a confirm apart from any other close, such as the
     * second button or the back key.
     */
    private boolean isOK = false;

    public ExitDialog(Activity activity, Callback callback){
        this.callback = callback;
        initDialog(activity);
    }

    private void initDialog(final Activity activity){
        TextView title = new TextView(activity);
        title.setPadding(10, 35, 10, 10);
        title.setTextColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);
        // The custom title view has no text and stays hidden, so the dialog shows only the message
        // and the buttons.
        title.setVisibility(View.GONE);
        final TextView message = new TextView(activity);
        message.setText("您确认要退出吗？");
        message.setTextColor(Color.DKGRAY);
        message.setPadding(10, 35, 10, 10);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(16);

        dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setView(message).setCustomTitle(title)
                .setNegativeButton("确 定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isOK = true;
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setPositiveButton("取消", null)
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
            // The buttons are styled after dialog.show() because the alert dialog creates its
            // button views at that point; both get the same size and blue colour.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextSize(16);
            positiveButton.setTextColor(Color.rgb(40, 141, 254));
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextSize(16);
            negativeButton.setTextColor(Color.rgb(40, 141, 254));
            try{
                // Looks up the platform title divider by its full name. If the lookup fails or the
                // view is missing, the exception is caught and printed, and the dialog keeps the
                // theme's look.
                int dividerId = dialog.getContext().getResources().getIdentifier( "android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                divider.setBackgroundColor(Color.TRANSPARENT);
                divider.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Hidden while the dialog is up; only the dismiss listener shows it again.
            FloatViewManager.getInstance().hideFloatView();
        }
    }

    public interface Callback {
        void onCancel();

        void onConfirm();
    }
}
