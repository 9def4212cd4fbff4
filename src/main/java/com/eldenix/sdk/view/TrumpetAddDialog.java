/*
 * Builds a light-themed AlertDialog with one single-line, unmasked text field and reports the
 * outcome through Callback. The positive button hands the entered text to onConfirm, while the
 * negative button, the back key or any other dismissal without confirming produces onCancel. isOK,
 * cleared in show() and set on confirm, separates the two outcomes, so the same instance can be
 * shown repeatedly.
 */
package com.eldenix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.ResourceMan;

public class TrumpetAddDialog {

    private AlertDialog dialog;
    private boolean isOK = false;
    private final Callback callback;

    public TrumpetAddDialog(Activity activity, Callback callback) {
        this.callback = callback;
        initDialog(activity);
    }

    private void initDialog(final Activity activity) {
        TextView title = new TextView(activity);
        title.setText("添加小号");
        title.setPadding(10, 35, 10, 10);
        title.setTextColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);

        final EditText et = new EditText(activity);
        et.setHint("请输入小号昵称");
        et.setSingleLine(true);
        // The one-argument setTextAppearance exists from API 23 on; earlier versions use the
        // overload that also takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            et.setTextAppearance(ResourceMan.getStyleId(activity, SdkAppManager.getInstance().getResName("SDK_EDIT_TEXT_STYLE")));
        else
            et.setTextAppearance(activity, ResourceMan.getStyleId(activity, SdkAppManager.getInstance().getResName("SDK_EDIT_TEXT_STYLE")));
        dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(et)
                .setCustomTitle(title)
                .setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // onDismiss arrives afterwards via the dialog's handler, so this flag is
                        // already set when the listener checks it, and a confirm never also
                        // reports a cancel.
                        isOK = true;
                        if (callback != null)
                            callback.onConfirm(et.getText().toString());
                    }
                })
                .setNegativeButton("取 消", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null && !isOK)
                    callback.onCancel();
            }
        });
        // Outside touches are ignored, yet the back key can still cancel, and that cancel reaches
        // onCancel through the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        if (dialog != null) {
            isOK = false;
            dialog.show();
            // The buttons exist only once show() has built the dialog's views, so they are styled
            // afterwards.
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setTextSize(20);
            positive.setTextColor(Color.rgb(40, 141, 254));
            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negative.setTextSize(20);
            negative.setTextColor(Color.rgb(40, 141, 254));
        }
    }


    public interface Callback {

        void onConfirm(String nickName);

        void onCancel();
    }

}
