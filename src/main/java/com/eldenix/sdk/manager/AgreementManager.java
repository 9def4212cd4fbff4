/*
 * Manages the user-agreement dialog and two persisted flags: whether the user has checked the
 * agreement, and whether the dialog has ever been shown. Agreement URLs are built from the
 * USER_AGREEMENT base URL and a numeric type. showAgreementView stores the dismiss callback and
 * then calls showAgreementDialog, which reuses one dialog instance until destroyDialog clears it.
 */
package com.eldenix.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.view.AgreementDialog;

/**
 * 用户协议管理类
 */

public class AgreementManager {

    /**
     * These values are appended to the agreement URL path by getUserAgreementUrl.
     */
    public static final int AGREEMENT_URL_FLAG_YSZC = 1;
    public static final int AGREEMENT_URL_FLAG_ZCXY = 2;
    public static final String KEY_AGREEMENT_CHECKED = "KEY_AGREEMENT_CHECKED";
    public static final String KEY_AGREEMENT_FIRST_FLAG = "KEY_AGREEMENT_FIRST_FLAG";
    public static final String TAG = "AgreementManager";
    private AgreementDialog agreementDialog;
    private boolean isAgreementChecked; //本地保持用户是否选中
    private static AgreementManager instance;

    public static AgreementManager getInstance() {
        if (instance == null) {
            synchronized (AgreementManager.class) {
                if (instance == null) {
                    instance = new AgreementManager();
                }
            }
        }
        return instance;
    }

    private AgreementDialog.DialogDismissCallback callback;

    /**
     * The checked state is read from preferences only once, here. After that, setAgreementChecked
     * keeps memory and preferences in step.
     */
    private AgreementManager() {
        isAgreementChecked = ApplicationPrefUtils.getBoolean(SdkAppManager.getInstance().getContext(), KEY_AGREEMENT_CHECKED, false);
    }

    /**
     * The dialog is built with the first context passed in and reused until destroyDialog. If it
     * is already showing, the call does nothing, so a new URL or callback is not applied. An empty
     * URL falls back to type 1. Showing the dialog stores 1 under the first-time key, which makes
     * isFirst return false from then on.
     */
    private void showAgreementDialog(Context context, String url) {
        if (agreementDialog == null) {
            agreementDialog = new AgreementDialog(context);
        }
        if (!agreementDialog.isShowing()) {
            agreementDialog.show();
            if (TextUtils.isEmpty(url)){
                url = getUserAgreementUrl(AGREEMENT_URL_FLAG_YSZC);
            }
            agreementDialog.loadUrl(url);
            agreementDialog.setDismissListener(callback);
            ApplicationPrefUtils.setInt(SdkAppManager.getInstance().getContext(), KEY_AGREEMENT_FIRST_FLAG, 1);
        }
    }

    /**
     * Clearing the reference means the next show builds a new dialog with whatever context is then
     * supplied.
     */
    public void destroyDialog() {
        if (agreementDialog != null) {
            agreementDialog.dismiss();
        }
        agreementDialog = null;
    }

    /**
     * @param type 1，隐私政策  2，注册协议
     */
    public String getUserAgreementUrl(int type) {
        String url = UrlManager.getInstance().getUrlByName("USER_AGREEMENT");
        // For type 2, the result is the USER_AGREEMENT base URL followed by "/2".
        return url + "/" + type;
    }

    public boolean isAgreementChecked() {
        return isAgreementChecked;
    }

    /**
     * Returns true until showAgreementDialog has stored 1. The default of 0 covers a key that has
     * never been written.
     */
    public boolean isFirst() {
        int flag = ApplicationPrefUtils.getInt(SdkAppManager.getInstance().getContext(), KEY_AGREEMENT_FIRST_FLAG, 0);
        return flag != 1;
    }

    public boolean isShowAgreementDialog() {
        return agreementDialog != null && agreementDialog.isShowing() ? true : false;
    }

    public void setAgreementChecked(boolean agreementChecked) {
        isAgreementChecked = agreementChecked;
        ApplicationPrefUtils.setBoolean(SdkAppManager.getInstance().getContext(), KEY_AGREEMENT_CHECKED, agreementChecked);
    }

    public void showAgreementView(Context context, AgreementDialog.DialogDismissCallback callback) {
        showAgreementView(context, callback, getUserAgreementUrl(AGREEMENT_URL_FLAG_YSZC));
    }

    public void showAgreementView(Context context, AgreementDialog.DialogDismissCallback callback, String url) {
        // The callback must be stored before showAgreementDialog runs, because that method
        // attaches the field to the dialog.
        this.callback = callback;
        showAgreementDialog(context, url);
    }
}
