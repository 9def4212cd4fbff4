/*
 * Sends two account requests for the logged-in user's trumpet entries and finishes a login with a
 * chosen trumpet. Each request sends the current login account as userid to a URL that UrlManager
 * looks up by field name. It turns the server's ResultCode into calls on the caller's SdkCallback:
 * code 1 passes the data array as a string to onFinished, while any other code or a network error
 * calls onFailure. loginGameSuccess updates the shared UserInformation and reports to the callback
 * that CallbackManager returns for 2.
 */
package com.eldenix.sdk.manager;

import android.content.Context;
import android.os.Bundle;

import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.Trumpet;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.view.WelComeView;

public class TrumpetManager {

    private static TrumpetManager instance;

    public static TrumpetManager getInstance(){
        if(null == instance){
            synchronized (TrumpetManager.class){
                if(null == instance){
                    instance = new TrumpetManager();
                }
            }
        }
        return instance;
    }


    public void trumpetRequest(Context context, SdkCallback callback){
        // Each response leads to exactly one call, either onFinished or onFailure.
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String msg) {
                Logger.e("trumpetRequest error:"+msg);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode data) {
                Logger.i("trumpetRequest success:"+data.toString());
                if (data.code == 1) {
                    callback.onFinished(data.dataArray.toString());
                }else{
                    callback.onFailure();
                }
            }
        };

        Bundle param = new Bundle();
        // Requires a logged-in user, since getmUser() is dereferenced directly.
        param.putString("userid",UserInformation.getInstance().getmUser().getLogin_account());
        HttpRequestEntity requestEntity = new HttpRequestEntity(param);
        DoRequestUtils.doRequest(context,dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("GET_XIAO_HAO_URL"),context,requestEntity,"sdk_get_trumpet_loding"));
    }

    public void addTrumpetRequest(Context context, String name,SdkCallback callback){
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String msg) {
                Logger.e("addTrumpetRequest error:"+msg);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode data) {
                Logger.i("addTrumpetRequest success:"+data.toString());
                // On success a toast confirms the addition before the callback runs; on failure
                // the server's msg is shown as a toast, then onFailure is called.
                if(1 == data.code){
                    SDKUtil.showToastByData(context,"添加小号成功");
                    callback.onFinished(data.dataArray.toString());
                } else {
                    CommonUtils.showToast(context, data.msg);
                    callback.onFailure();
                }
            }
        };

        Bundle param = new Bundle();
        param.putString("userid", UserInformation.getInstance().getmUser().getLogin_account());
        // name travels to the server as remark.
        param.putString("remark", name);
        HttpRequestEntity requestEntity = new HttpRequestEntity(param);
        DoRequestUtils.doRequest(context,dataCallback,new RequestModel(UrlManager.getInstance().getUrlByName("SET_XIAO_HAO_URL"),context,requestEntity,"sdk_add_trumpet_loading"));
    }

    public void loginGameSuccess(Context context, Trumpet trumpet){
        // Login state and the trumpet account are written before the callback fires, so its
        // handler sees the updated user.
        UserInformation.getInstance().setLogin(true);
        UserInformation.getInstance().getmUser().setTrumpet_account(trumpet.getUsername());
        Bundle bundle = new Bundle();
        // username is the trumpet's name, while the token, adult flag and age come from the main
        // account.
        bundle.putString("username",trumpet.getUsername());
        bundle.putString("token",UserInformation.getInstance().getmUser().getLogin_token());
        bundle.putBoolean("isAdult",UserInformation.getInstance().getmUser().isAdult());
        bundle.putInt("age",UserInformation.getInstance().getmUser().getAge());

        // Reports 10000 with the bundle to the callback CallbackManager returns for 2; the welcome
        // view afterwards still shows the main login account.
        CallbackManager.getInstance().getCallback(2).onSuccess(10000, bundle);

        WelComeView.show(context,UserInformation.getInstance().getmUser().getLogin_account());
    }
}
