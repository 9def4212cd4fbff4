/*
 * Static entry points that run one request through NetworkApi and report either the parsed
 * ResultCode or an error text to a DataCallback. A request can optionally be covered by a loading
 * dialog. GET goes through compatibleGet. POST goes through doRequestReal after the shared
 * client's timeout is reset. Streamed GETs go straight to NetworkUtils. A single static dialog is
 * shared by all calls: showing a new one dismisses the previous one, and the completion of any
 * request dismisses whichever dialog is current.
 */
package com.eldenix.sdk.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.view.LoadingDialog;

import java.io.InputStream;


public class DoRequestUtils {
    public static final String TAG = "DoRequestUtils";
    /**
     * Read and written only inside runnables and callbacks that are posted to the main looper, so
     * every access happens on the main thread.
     */
    static LoadingDialog dialog = null;

    public static void doGetRequest(final Context context, final DataCallback<ResultCode> callback, final RequestModel model) {
        // When a dialog is wanted, context must be an Activity because of the cast below. The show
        // runnable is posted before the request is sent, and the result is posted to the same main
        // looper, so the dismiss runs after the show.
        if (model.isShowDialog()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    clearRequestDialog();
                    dialog = new LoadingDialog((Activity) context);
                    if (model.getLoadingMsg() != null) {
                        dialog.show(model.getLoadingMsg());
                    } else dialog.show("");
                }
            });
        }
        new NetworkApi(context, new NetworkApi.NetworkCallback() {
            @Override
            public void onSuccess(ResultCode result) {
                Logger.i(TAG, "doGetRequest onSDKSuccess" + result.toString());
                clearRequestDialog();
                callback.callbackSuccess(result);
            }

            @Override
            public void onNetworkError() {
                Logger.e(TAG, "doGetRequest onNetworkError");
                clearRequestDialog();
                // Both transport failures and bodies that NetworkApi could not parse as JSON end
                // here, with this fixed message instead of any detail.
                callback.callbackError("网络异常,请检查后重试");
            }

            @Override
            public void onServerError(String error) {
                Logger.e(TAG, "doGetRequest onServerError");
                clearRequestDialog();
                callback.callbackError(error);
            }
        }).compatibleGet(model.getRequestUrl(), model.getParams());
    }

    public static void doRequest(final Context context, final DataCallback<ResultCode> callback, final RequestModel model) {
        // The timeout is stored on the singleton client, so 30 seconds also holds for every later
        // request, including doGetRequest and stream calls, until another setTimeOut call.
        NetworkUtils.getInstance(context).setTimeOut(30);
        doRequestReal(context, callback, model);
    }

    public static void doRequestWithShortTimeout(final Context context, final DataCallback<ResultCode> callback, final RequestModel model) {
        // Same as doRequest, but later requests through the shared client also inherit the
        // 10-second timeout.
        NetworkUtils.getInstance(context).setTimeOut(10);
        doRequestReal(context, callback, model);
    }

    public static void doRequestCallbackStream(final Context context, final DataCallback<InputStream> callback, final RequestModel model) {
        // The model's parameters are not sent: only its URL is requested, no dialog is shown, and
        // the stream reaches the callback on the main thread, which then owns closing it.
        NetworkUtils.getInstance(context).getCallbackStream(model.getRequestUrl(), null, new NetworkCallback<InputStream>(){

            @Override
            public void onFailure() {
                callback.callbackError("网络异常，请检查后重试");
            }

            @Override
            public void onSuccess(InputStream result) {
                callback.callbackSuccess(result);
            }
        });
    }


    private static void doRequestReal(final Context context, final DataCallback<ResultCode> callback, final RequestModel model) {
        if (model.isShowDialog()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    clearRequestDialog();
                    dialog = new LoadingDialog((Activity) context);
                    if (model.getLoadingMsg() != null) {
                        dialog.show(model.getLoadingMsg());
                    } else dialog.show("");
                }
            });
        }

        new NetworkApi(context, new NetworkApi.NetworkCallback() {
            @Override
            public void onSuccess(ResultCode result) {
                clearRequestDialog();
                callback.callbackSuccess(result);
            }

            @Override
            public void onNetworkError() {
                clearRequestDialog();
                callback.callbackError("网络异常，请检查后重试");
            }

            @Override
            public void onServerError(String error) {
                clearRequestDialog();
                callback.callbackError(error);
            }
        }).compatiblePost(model.getRequestUrl(), model.getParams());
    }

    private static void clearRequestDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
