/*
 * Requests an SMS verification code for a phone number from GET_SMS_CODE_URL, using the request
 * helper's short-timeout variant. The outcome goes both to a toast on the given activity and to
 * the SdkCallback. A result code of 1 shows the localized success text and calls onFinished(null).
 * A network error or any other code shows the error text and calls onFailure.
 */
package com.eldenix.sdk.manager;

import android.app.Activity;
import android.os.Bundle;

import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;

public class CodeManager {

    public static final String TAG = "CodeManager";
    private static CodeManager instance;

    public static CodeManager getInstance() {
        if (instance == null) {
            synchronized(CodeManager.class) {
                if (instance == null) {
                    instance = new CodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * The activity is used three times: as the request context, to show toasts, and to resolve the
     * success string resource.
     */
    public void getSMSCode(final Activity activity, String phoneNumber, final SdkCallback callback){
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                SDKUtil.showToastByData(activity, error);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode resultCode) {
                Logger.i(TAG, "getSMSCode paramObject:" + resultCode.toString());
                if (resultCode.code == 1){
                    // The resource name is first mapped through SdkAppManager.getResName, and only
                    // then resolved to a string id and to text.
                    SDKUtil.showToastByData(activity, activity.getString(ResourceMan.getStringId(activity, SdkAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE_SUCCESS"))));
                    // The success result carries no data, so null is passed.
                    callback.onFinished(null);
                } else {
                    // A non-1 code shows the server's msg as the toast text.
                    SDKUtil.showToastByData(activity, resultCode.msg);
                    callback.onFailure();
                }
            }
        };
        Bundle params = new Bundle();
        params.putString("phone", phoneNumber);
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(params);
        RequestModel requestModel = new RequestModel(UrlManager.getInstance().getUrlByName("GET_SMS_CODE_URL"), activity, httpRequestEntity, "sdk_get_smscode_loading");
        // This uses the short-timeout request, unlike the plain doRequest used for real-name
        // verification.
        DoRequestUtils.doRequestWithShortTimeout(activity, dataCallback, requestModel);
    }
}
