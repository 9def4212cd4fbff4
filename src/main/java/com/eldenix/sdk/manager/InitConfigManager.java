/*
 * Fetches the SDK's init configuration from the server and keeps the float-view settings it
 * returns, for later reads by the getters. init sends an empty request to the URL registered as
 * INIT_URL. When the reply has code 1, the callback passes the reply's floatView object to
 * initFloatView, which overwrites the game box name and download URL and the award and share
 * flags. Until that reply arrives, and after any failed reply, the getters return the starting
 * values: empty strings and false. All of this state lives on the one instance handed out by
 * getInstance.
 */
package com.eldenix.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.Logger;

import org.json.JSONObject;

public class InitConfigManager {
    public static final String TAG = InitConfigManager.class.getSimpleName();

    private String boxPackageName = "";
    private String boxPackageDownUrl = "";
    /**
     * Boxed Booleans start as false and are only ever assigned comparison results, so unboxing
     * them in the getters never meets null.
     */
    private Boolean isShowFloatShare = false;
    private Boolean isShowFloatAward = false;

    private static InitConfigManager instance;

    public static InitConfigManager getInstance(){
        if (instance == null){
            instance = new InitConfigManager();
        }
        return instance;
    }


    /**
     * Returns at once, and the settings change later when the callback runs. A transport error or
     * a non-1 code only logs, which leaves any values from an earlier call in place.
     */
    public void init(Context context){
        Logger.printLog(TAG,"package manager request start init");
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String errorMsg) {
                Logger.e("SDK get Init Config failed! error:" + errorMsg);
            }

            @Override
            public void callbackSuccess(ResultCode resultCode) {
                if (resultCode.code == 1) {
                    Logger.printLog(TAG, "init success:" +resultCode.toString());
                    // optJSONObject gives null when floatView is absent, and initFloatView returns
                    // early in that case.
                    initFloatView(resultCode.data.optJSONObject("floatView"));
                } else {
                    Logger.printLog(TAG, "init fail");
                }
            }
        };
        HttpRequestEntity requestEntity = new HttpRequestEntity();
        DoRequestUtils.doRequest(context,dataCallback,new RequestModel(UrlManager.getInstance().getUrlByName("INIT_URL"),context,requestEntity,"sdk_init_config_loading"));
    }

    private void initFloatView(JSONObject jsonObject){
        // Each section is optional, and so is the whole float view object. A missing section
        // leaves its fields as they were, and optString gives "" for a missing key.
        if (jsonObject == null) {
            return;
        }
        JSONObject floatGameBox = jsonObject.optJSONObject("gameBox");
        if(floatGameBox != null){
            boxPackageName = floatGameBox.optString("appname");
            boxPackageDownUrl = floatGameBox.optString("appurl");
        }
        JSONObject actv = jsonObject.optJSONObject("actv");
        if(actv != null){
            // Only an open value of exactly 1 turns the flag on. A missing key reads as 0 and
            // gives false, so a section without open switches the flag off.
            isShowFloatAward = actv.optInt("open") == 1;
        }
        JSONObject mp = jsonObject.optJSONObject("mp");
        if(mp != null){
            isShowFloatShare = mp.optInt("open") == 1;
        }
    }

    public String getBoxPackageName() {
        return boxPackageName;
    }

    public String getBoxPackageDownUrl() {
        return boxPackageDownUrl;
    }

    /**
     * The game box counts as shown only when both the name and the URL are non-empty. For example,
     * a gameBox section with appname set but no appurl gives false.
     */
    public boolean isShowFloatGameBox(){
        return !TextUtils.isEmpty(boxPackageName) && !TextUtils.isEmpty(boxPackageDownUrl);
    }

    public boolean isShowFloatAward(){
        return isShowFloatAward;
    }

    public boolean isShowFloatShare(){
        return isShowFloatShare;
    }
}
