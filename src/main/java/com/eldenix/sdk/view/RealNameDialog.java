/*
 * Dialog that collects a real name and an ID card number and submits them through
 * AntiAddictionManager; it cannot be cancelled by the back key or an outside touch. Its views are
 * built in onCreate when the dialog is first shown. The close icon reports onCancel and dismisses.
 * The submit button checks the inputs locally and sends the request only if they pass. On success
 * the dialog closes, reports onConform, clears both fields, stores the age and adult flag on the
 * current user and toasts the server message. On failure it only toasts and stays open for another
 * try.
 */
package com.eldenix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldenix.sdk.manager.AntiAddictionManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.ResourceMan;

public class RealNameDialog extends Dialog implements android.view.View.OnClickListener{

    private EditText et_realname_name, et_realname_idcard;
    private ImageView iv_close;
    private Button btn_realname;
    private DialogDismissCallback dismissListener;
    /**
     * Used for the validation and result toasts. The request itself is sent with SdkAppManager's
     * context.
     */
    private Context mContext;


    public RealNameDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SdkAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));

        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

    }

    private void initView() {
        setContentView(ResourceMan.getLayoutId(getContext(), SdkAppManager.getInstance().getResName("SDK_DIALOG_REALNAME")));
        iv_close = findViewById(ResourceMan.getResourceId(getContext(), "iv_close"));
        btn_realname = findViewById(ResourceMan.getResourceId(getContext(), "btn_realname"));
        et_realname_name = findViewById(ResourceMan.getResourceId(getContext(), "et_realname_name"));
        et_realname_idcard = findViewById(ResourceMan.getResourceId(getContext(), "et_realname_idcard"));

        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(this);
        btn_realname.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
    }


    @Override
    public void onClick(View v) {
        if (iv_close.getId() == v.getId()) {
            pop();
        } else if (btn_realname.getId() == v.getId()) {
            String realname = et_realname_name.getText().toString();
            String idcard = et_realname_idcard.getText().toString();
            // A failed check has already shown its own toast, so nothing more happens.
            if (checkParams(realname,idcard)) {
                AntiAddictionManager.getInstance().realNameAuthRequest(SdkAppManager.getInstance().getContext(), realname, idcard, new RealNameAuthCallBack() {
                    @Override
                    public void authSuccess(ResultCode resultCode) {
                        // dismiss() runs before onConform, so the listener sees the dialog already
                        // closed.
                        dismiss();
                        if (dismissListener != null) {
                            dismissListener.onConform();
                        }
                        et_realname_name.setText("");
                        et_realname_idcard.setText("");
                        // optInt returns 0 when the response data has no age, which is not adult.
                        UserInformation.getInstance().getmUser().setAge(resultCode.data.optInt("age"));
                        // Example: an age of 18 gives adult true, and 17 gives false.
                        UserInformation.getInstance().getmUser().setAdult(resultCode.data.optInt("age") >= 18);
                        CommonUtils.showToast(mContext, resultCode.msg);
                    }

                    @Override
                    public void authFail(String msg) {
                        // Both fields keep their text, so the user can correct them and submit
                        // again.
                        CommonUtils.showToast(mContext, msg);
                    }
                });
            }

        }

    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty name, name
     * longer than 8 characters, empty ID, then ID length outside 15 to 18. For example, a
     * 2-character name with a 16-character ID passes, because only lengths are checked, not digits
     * or format.
     */
    private boolean checkParams(String realname, String idcard) {
        if (TextUtils.isEmpty(realname)) {
            CommonUtils.showToast(mContext, "请填写您的姓名");
            return false;
        }

        if (realname.length() > 8) {
            CommonUtils.showToast(mContext, "请填写您正确的姓名");
            return false;
        }

        if (TextUtils.isEmpty(idcard)) {
            CommonUtils.showToast(mContext, "请填写您的身份证号码");
            return false;
        }

        if (idcard.length()<15 || idcard.length()>18) {
            CommonUtils.showToast(mContext, "请检查身份证号码长度");
            return false;
        }

        return true;
    }

    public void setDismissListener(DialogDismissCallback listener) {
        dismissListener = listener;
    }

    /**
     * Mirrors the success path: the listener runs first, then the dialog closes.
     */
    private void pop() {
        if (dismissListener != null) {
            dismissListener.onCancel();
        }
        dismiss();
    }

    /**
     * onConform means verification succeeded; onCancel means the close icon was used.
     */
    public interface DialogDismissCallback {
        void onConform();

        void onCancel();
    }

    /**
     * Implemented inline in onClick and passed to realNameAuthRequest; authFail receives the
     * message that is toasted.
     */
    public interface RealNameAuthCallBack {

        void authSuccess(ResultCode resultCode);

        void authFail(String errorMsg);
    }
}
