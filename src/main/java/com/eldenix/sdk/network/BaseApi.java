/*
 * Base for request classes: get and post hand the URL and parameters to the shared NetworkUtils
 * client, with this instance as the callback. A transport failure goes to the error callback given
 * at construction. A successful body goes to the subclass through onDealSuccess, always with
 * request code 1.
 */
package com.eldenix.sdk.network;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApi implements NetworkCallback<String> {
    protected NetworkErrorCallback mErrorCallBack;
    private Context mContext;
    private static final int SUCCESS = 1;

    public BaseApi(Context context, NetworkErrorCallback callback) {
        mContext = context;
        mErrorCallBack = callback;
    }

    protected void get(final String url) {
        NetworkUtils.getInstance(mContext).get(url, null, this);
    }

    protected void get(final String url, final Map<String, Object> params) {
        NetworkUtils.getInstance(mContext).get(url, params, this);
    }

    protected void post(final String url) {
        NetworkUtils.getInstance(mContext).post(url, null, this);
    }

    protected void post(final String url, final Map<String, Object> params) {
        NetworkUtils.getInstance(mContext).post(url, params, this);
    }

    @Override
    public void onFailure() {
        mErrorCallBack.onNetworkError();
    }

    @Override
    public void onSuccess(String response) {
        onDealSuccess(SUCCESS, response);
    }

    /**
     * Receives the response text after NetworkUtils has already passed it through Encrypt.decode,
     * and only for responses with a 2xx status.
     */
    public abstract void onDealSuccess(int requestCode, String result);

    private String getMessage(String response) {
        String msg = "";
        try {
            JSONObject json = new JSONObject(response);
            msg = json.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * optInt yields 0 when "result" is missing or not numeric, so -1 comes back only when the body
     * is not valid JSON.
     */
    protected int getServerResponseCode(String response) {
        int code = -1;
        try {
            JSONObject json = new JSONObject(response);
            code = json.optInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }
}
