/*
 * Sends real-name verification requests and shows the real-name dialog. realNameAuthRequest posts
 * the current user's login account, the name and the ID number to REALNAME_AUTH_URL. It reports a
 * result code of 1 as authSuccess, and reports both a network error and any other code as
 * authFail. A single RealNameDialog is kept together with the context it was built from, so that
 * it can be rebuilt when that context changes.
 */
package com.eldenix.sdk.manager;

import android.content.Context;
import android.os.Bundle;

import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.view.RealNameDialog;

public class AntiAddictionManager {

    private static AntiAddictionManager instance;
    private RealNameDialog realNameDialog;
    /**
     * Holds the context realNameDialog was created with. The two are compared by reference to
     * decide whether the dialog can be reused.
     */
    private Context realNameContext;

    public static AntiAddictionManager getInstance() {
        if (instance == null) {
            synchronized(AntiAddictionManager.class) {
                if (instance == null) {
                    instance = new AntiAddictionManager();
                }
            }
        }
        return instance;
    }

    public void realNameAuthRequest(Context context, String realName, String idNum, RealNameDialog.RealNameAuthCallBack callBack){

        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                Logger.e("realNameAuthRequest error:" + error);
                // The raw error string from the request layer is passed on as the failure message.
                callBack.authFail(error);
            }

            @Override
            public void callbackSuccess(ResultCode resultCode) {
                Logger.i("realNameAuthRequest success:" + resultCode.toString());
                // Only code 1 counts as verified. Any other code reports the server's msg through
                // authFail.
                if (resultCode.code == 1){
                    callBack.authSuccess(resultCode);
                } else {
                    Logger.e("实名认证失败：" + resultCode.msg);
                    callBack.authFail(resultCode.msg);
                }
            }
        };
        Bundle bundle = new Bundle();
        // The user id comes from the login account of the user currently held in UserInformation.
        bundle.putString("userid", UserInformation.getInstance().getmUser().getLogin_account());
        bundle.putString("realname", realName);
        bundle.putString("idcard", idNum);
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(bundle);
        RequestModel requestModel = new RequestModel(UrlManager.getInstance().getUrlByName("REALNAME_AUTH_URL"), context, httpRequestEntity,"sdk_name_auth_loading");
        DoRequestUtils.doRequest(context, dataCallback, requestModel);
    }


    /**
     * The dialog is built with SdkAppManager's context and reused while that context stays, so it
     * never shows on the window of an activity that has gone. The dismiss listener is reset on
     * every call.
     */
    public void showRealNameAuthDialog(RealNameDialog.DialogDismissCallback callback) {
        Context context = SdkAppManager.getInstance().getContext();
        if (realNameDialog == null || realNameContext != context) {
            realNameDialog = new RealNameDialog(context);
            realNameContext = context;
        }
        realNameDialog.show();
        // The listener is set after show and replaced on every call, so only the latest callback
        // is notified.
        realNameDialog.setDismissListener(callback);

    }
}
