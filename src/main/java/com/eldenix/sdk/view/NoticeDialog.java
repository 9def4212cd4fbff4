/*
 * Notice dialog that shows a message with a close icon and an OK button, and cannot be cancelled
 * by the back key or an outside touch. Its views are built in onCreate, which the platform runs
 * when the dialog is first shown or created. Either button calls the optional dismiss callback and
 * then closes the dialog.
 */
package com.eldenix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.ResourceMan;

public class NoticeDialog extends Dialog implements View.OnClickListener{


    private TextView tv_msg;
    private ImageView iv_close;
    private Button btn_ok;
    /**
     * Optional; when it is null, closing only dismisses the dialog.
     */
    private DialogDismissCallback dismissListener;

    public NoticeDialog(Context context){
        super(context, ResourceMan.getStyleId(context, SdkAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

    }

    private void initView() {
        setContentView(ResourceMan.getLayoutId(getContext(), SdkAppManager.getInstance().getResName("SDK_DIALOG_NOTICE")));
        iv_close = findViewById(ResourceMan.getResourceId(getContext(), "iv_close"));
        tv_msg = findViewById(ResourceMan.getResourceId(getContext(), "tv_msg"));
        btn_ok = findViewById(ResourceMan.getResourceId(getContext(), "btn_ok"));
        btn_ok.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The close icon and the OK button are handled the same way; clicks on any other view are
        // ignored.
        if (iv_close.getId() == v.getId() || btn_ok.getId() == v.getId()) {
            pop();
        }
    }

    /**
     * The callback runs before dismiss(), while the dialog is still showing.
     */
    private void pop() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        dismiss();
    }

    public void setDismissListener(DialogDismissCallback listener) {
        dismissListener = listener;
    }


    /**
     * Does nothing while tv_msg is still null, which is the case until onCreate has run.
     */
    public void setNoticeMsg(String noticeMsg) {
        if (tv_msg!=null){
            tv_msg.setText(noticeMsg);
        }
    }

    public interface DialogDismissCallback {
        void onDismiss();
    }
}
