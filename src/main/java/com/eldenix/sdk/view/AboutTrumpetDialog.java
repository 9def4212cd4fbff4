/*
 * Builds a light-themed alert dialog once, in the constructor, with a custom centred title and a
 * left-aligned body text. show() reuses that one instance: it clears isOK, shows the dialog, then
 * restyles the buttons. The positive button's listener sets isOK back to true.
 */
package com.eldenix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

/**
 * 弹出一个对话框
 *
 */
public class AboutTrumpetDialog {

    private AlertDialog dialog;

    private boolean isOK = false;


    public AboutTrumpetDialog(Activity activity) {
        initDialog(activity);
    }

    private void initDialog(Activity activity) {
        //自定义title布局
        TextView title = new TextView(activity);
        title.setText("关于小号");
        title.setPadding(10, 35, 10, 10);
        title.setTextColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);

        //自定义content
        TextView content = new TextView(activity);
        content.setText("        解决同区服玩多个角色需要重复创建账号的问题,同时也避免账号过多不易记住。");
        content.setTextColor(Color.DKGRAY);
        content.setPadding(10, 35, 10, 10);
        content.setGravity(Gravity.LEFT);
        content.setTextSize(16);

        // The dialog is only created here and not displayed. show() must be called to display it,
        // and each call to show() redisplays this same instance.
        dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(content)
                .setCustomTitle(title)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isOK = true;
                    }
                })
                .create();
    }

    public void show() {
        if (dialog != null) {
            isOK = false;
            dialog.show();
            // AlertDialog creates its button views when it is first shown. Fetching them here,
            // after dialog.show(), is what makes getButton return the positive button instead of
            // null.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextSize(18);
            positiveButton.setTextColor(Color.rgb(40, 141, 254));
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // no negative button is set, so it may be absent
            if (negativeButton != null) {
                negativeButton.setTextSize(18);
                negativeButton.setTextColor(Color.rgb(40, 141, 254));
            }
        }
    }

}
