/*
 * Singleton OkHttp wrapper that sends GET, POST, PUT and DELETE requests and delivers asynchronous
 * results on the main thread. Query strings come from parseMap2URLParams. Request bodies wrap the
 * parameters as JSON, passed through Encrypt.encode, under a "params" key. Text responses pass
 * through Encrypt.decode before they reach the NetworkCallback. One client serves every request;
 * setTimeOut rebuilds it with a cookie jar persisted through the application context, so a timeout
 * change affects every request sent afterwards. The stream variants hand the raw response stream
 * to the callback, and synGet blocks and returns that stream.
 */
package com.eldenix.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.eldenix.sdk.utils.util.Encrypt;
import com.eldenix.sdk.utils.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";
    private static Context mContext;
    public static final String INVALID = "invalid";
    private OkHttpClient mOkHttpClient;
    /**
     * Every asynchronous callback is posted through this handler, so callbacks run on the main
     * thread even though OkHttp completes calls on its own threads.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * In seconds; applied alike to the connect, read and write timeouts.
     */
    private int mTimeOut = 30;

    private static NetworkUtils instance;

    /**
     * Only the first caller's application context is kept. Later contexts are ignored, and it is
     * the one used for cookie storage.
     */
    public static NetworkUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                if (instance == null) {
                    // This must be set before the constructor runs, because the constructor builds
                    // the cookie persistor from mContext.
                    mContext = context.getApplicationContext();
                    instance = new NetworkUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The client is built at once, with the default timeout, for requests made before any
     * setTimeOut.
     */
    private NetworkUtils() {
        setTimeOut(mTimeOut);
    }

    private String getUrlWithParams(String url, Map<String, Object> params) {
        return parseMap2URLParams(url, params);
    }

    public static String parseMap2URLParams(String url, Map<String, Object> params) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (params == null) {
            return url;
        }
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        for (String key : params.keySet()) {
            url += key + "=" + Uri.encode(String.valueOf(params.get(key))) + "&";
        }
        // Strips the trailing "&". With an empty map it strips the separator just added, so the
        // URL comes back unchanged.
        return url.substring(0, url.length() - 1);
    }

    /**
     * Replaces the client instead of changing it. newCall reads the field at send time, so calls
     * already in flight keep the old timeouts.
     */
    public void setTimeOut(int timeOut) {
        mTimeOut = timeOut;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(mTimeOut, TimeUnit.SECONDS);
        builder.readTimeout(mTimeOut, TimeUnit.SECONDS);
        builder.writeTimeout(mTimeOut, TimeUnit.SECONDS);

        // Each rebuild creates a fresh in-memory cookie cache over a SharedPreferences persistor
        // for the application context, so stored cookies carry over between clients.
        mOkHttpClient = builder.cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(mContext))).build();
    }

    private RequestBody getFormBody(Map<String, Object> params) {
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        if (params != null && params.size() > 0) {
            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                formEncodingBuilder.add(entry.getKey(), entry.getValue().toString());
            }
        }
        return formEncodingBuilder.build();
    }

        /**
         * The body has the form {"params": <encoded JSON of the map>}. On a JSONException the
         * method returns null, which is then passed on to the request builder.
         */
        private RequestBody getRequestBodyByJson(Map<String, Object> params) {
            RequestBody requestBody = null;

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("params", Encrypt.encode(new JSONObject(params).toString()));

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                requestBody = RequestBody.create(JSON, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return requestBody;
        }

    /**
     * Returns a ConnectivityManager type constant for the active connected network, or -1 when
     * there is no manager or no connected network.
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectionManager != null) {
            networkInfo = connectionManager.getActiveNetworkInfo();
        }
        if (networkInfo != null && networkInfo.isConnected()) {

            return networkInfo.getType();
        } else
            return -1;
    }

    /**
     * Returns the type name of the active connected network, or "NETWORK_INVAILD" when there is
     * none.
     */
    public static String getNetWorkTypeName(Context context) {
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getTypeName();
        } else
            return "NETWORK_INVAILD";
    }

    private void addHeaders(Request.Builder builder, Map<String, String> header) {
        if (header != null && header.size() > 0) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    private Request.Builder getBuilderWithUrl(String url) {
        return new Request.Builder().url(url);
    }

    private void sendRequest(Request request,final NetworkCallback callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                       if (callback != null) callback.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read here, off the main thread, because string() does blocking I/O and closes
                // the body. A connection lost while reading is a failure like any other.
                final String data;
                try {
                    data = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && !TextUtils.isEmpty(request.toString())) {
                            // Only 2xx statuses reach onSuccess, and only after decoding. Other
                            // statuses are logged and reported as a failure, and their body,
                            // already read above, is discarded.
                            if (response.isSuccessful()) {
                                    callback.onSuccess(Encrypt.decode(data));
                            } else {
                                Logger.d("==response Failure ==[" + response.request().url().toString() + "]==Code:" + response.code());
                                callback.onFailure();
                            }
                        }
                    }
                });
            }
        });
    }

    private void sendRequestCallbackStream(Request request,final NetworkCallback callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status is not checked here, so error responses also reach onSuccess with
                // their body stream.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                                // The response is not closed here; the callback owns the stream
                                // and must close it after reading.
                                callback.onSuccess(response.body().byteStream());
                        }
                    }
                });
            }
        });
    }

    /**
     * Blocks the calling thread, so it must not run on the main thread, where Android rejects
     * network I/O. Returns the body stream for a 2xx status and null otherwise, closing the
     * response only in the non-2xx case.
     */
    private InputStream sendSynRequest(Request request){
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().byteStream();
            }
            response.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    public void delete(String url, Map<String, Object> params, NetworkCallback callback) {
        Request request = getBuilderWithUrl(url).delete(getRequestBodyByJson(params)).build();
        sendRequest(request, callback);
    }

    public void get(String url, NetworkCallback callback) {
        get(url, null, callback);
    }

    public void get(String url, Map<String, Object> params, NetworkCallback callback) {
        // With an empty URL the callback is never invoked, so the caller gets neither success nor
        // failure.
        if (TextUtils.isEmpty(url)){
            Logger.e(TAG,"url is invalid! please check!");
            return;
        }
        // Param values are URL-encoded into the query string; keys are taken as they are.
        Request request = getBuilderWithUrl(getUrlWithParams(url, params)).build();
        sendRequest(request, callback);
    }

    public void getCallbackStream(String url, Map<String, Object> params, NetworkCallback callback) {
        Request request = getBuilderWithUrl(getUrlWithParams(url, params)).get().build();
        sendRequestCallbackStream(request, callback);
    }

    public void post(String url, Map<String, Object> params, NetworkCallback callback) {
        if (TextUtils.isEmpty(url)){
            Logger.e(TAG,"url is invalid! please check!");
            return;
        }
        // The parameters travel only in the JSON body; the URL is sent as given.
        Request request = getBuilderWithUrl(url).post(getRequestBodyByJson(params)).build();
        sendRequest(request, callback);
    }

    public void postCallbackStream(String url, Map<String, Object> params, NetworkCallback callback) {
        Request request = getBuilderWithUrl(url).post(getRequestBodyByJson(params)).build();
        sendRequestCallbackStream(request, callback);
    }

    public void put(String url, Map<String, Object> params, NetworkCallback callback) {
        Request request = getBuilderWithUrl(url).put(getRequestBodyByJson(params)).build();
        sendRequest(request, callback);
    }

    /**
     * Takes no parameters and uses whichever timeout the shared client was last built with.
     */
    public InputStream synGet(String url){
        Request request = getBuilderWithUrl(url).build();
        return sendSynRequest(request);
    }

}
