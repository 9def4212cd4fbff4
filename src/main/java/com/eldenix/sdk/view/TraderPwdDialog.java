/*
 * Builds a light-themed AlertDialog with one masked, single-line text field and reports the
 * outcome through Callback. The positive button passes the typed text to onConfirm, and any other
 * way of closing, such as the negative button or the back key, ends in onCancel from the dismiss
 * listener. The isOK flag tells those two paths apart: show() resets it and the positive button
 * sets it. The dialog is built once in the constructor and can be shown again through show().
 */
package com.eldenix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.ResourceMan;

public class TraderPwdDialog {

    private AlertDialog dialog;
    private boolean isOK = false;
    private final Callback callback;

    public TraderPwdDialog(Activity activity, Callback callback) {
        this.callback = callback;
        initDialog(activity);
    }

    private void initDialog(final Activity activity) {
        TextView title = new TextView(activity);
        title.setText("二级交易密码");
        title.setPadding(10, 35, 10, 10);
        title.setTextColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);

        final EditText et = new EditText(activity);
        et.setHint("请输入安全码");
        et.setSingleLine(true);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // API 23 and up take the style id alone, while older versions need the (Context, int)
        // overload; the id is resolved from the name SdkAppManager maps for SDK_EDIT_TEXT_STYLE.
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
                        // The dismiss listener is delivered later through the dialog's message
                        // handler, so setting the flag right after dismiss() still stops onCancel
                        // from firing alongside onConfirm.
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
                // This runs for every way the dialog closes, including the negative button, whose
                // null listener still lets AlertDialog dismiss.
                if (callback != null && !isOK)
                    callback.onCancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        if (dialog != null) {
            isOK = false;
            dialog.show();
            // getButton returns null until show() has built the dialog's views, so the buttons are
            // styled only after showing.
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setTextSize(20);
            positive.setTextColor(Color.rgb(40, 141, 254));
            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negative.setTextSize(20);
            negative.setTextColor(Color.rgb(40, 141, 254));
        }
    }


    public interface Callback {

        void onConfirm(String pwd);

        void onCancel();
    }

}
