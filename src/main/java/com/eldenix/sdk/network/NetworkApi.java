/*
 * Adapts BaseApi for callers that want a parsed ResultCode. compatibleGet and compatiblePost
 * URL-encode the parameter keys, drop null values and send the request. onDealSuccess then turns
 * the response text into a ResultCode for the NetworkCallback. mUrl keeps the latest request URL
 * only for the response log.
 */
package com.eldenix.sdk.network;

import android.content.Context;

import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.utils.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkApi extends BaseApi {
    private NetworkCallback mCallback;
    private String mUrl = "";

    /**
     * Extends NetworkErrorCallback, so one object serves both as BaseApi's error callback and as
     * the target for results.
     */
    public interface NetworkCallback extends NetworkErrorCallback {
        void onSuccess(ResultCode result);
    }

    public NetworkApi(Context context, NetworkCallback callback) {
        super(context, callback);
        mCallback = callback;
    }

    public void compatibleGet(String url, HashMap<String, Object> params) {
        Logger.d("==request[GET]==\n" + NetworkUtils.parseMap2URLParams(url, params));
        mUrl = url;
        // params must not be null because size() is called on it. Keys are URL-encoded here and
        // values become strings; NetworkUtils.get then encodes the values, so {"a b": "x&y"}
        // becomes ?a+b=x%26y.
        Map<String, Object> encodeParams = new HashMap<>(params.size());
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value != null) {
                try {
                    encodeParams.put(URLEncoder.encode(entry.getKey(), "UTF-8"), value.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        super.get(url, encodeParams);
    }

    public void compatiblePost(String url, HashMap<String, Object> params) {
        Logger.d("==request[POST]==\n" + NetworkUtils.parseMap2URLParams(url, params));
        mUrl = url;
        // The encoded keys and string values end up inside the JSON body that NetworkUtils.post
        // builds.
        Map<String, Object> encodeParams = new HashMap<>(params.size());
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value != null) {
                try {
                    encodeParams.put(URLEncoder.encode(entry.getKey(), "UTF-8"), value.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        super.post(url, encodeParams);
    }

    @Override
    public void onDealSuccess(int requestCode, String response) {
        Logger.d("==response==[" + mUrl + "]\n" + response);
        try {
            ResultCode result = new ResultCode(new JSONObject(response));
            mCallback.onSuccess(result);
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON object is reported as a network error, so callers cannot
            // tell it apart from a transport failure.
            mCallback.onNetworkError();
        }
    }

}
