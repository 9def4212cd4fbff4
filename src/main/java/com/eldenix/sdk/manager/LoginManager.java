/*
 * Runs the SDK's account flows: password, SMS-code and openid logins, registration, fetching an
 * auto-set account, and logout. Each request method packs form fields into a Bundle, sends them
 * through DoRequestUtils to a URL looked up by name in UrlManager, and handles the reply in a
 * DataCallback. Every accepted login or registration goes through loginSuccessCallback. It saves
 * the account, sets the shared UserInformation user, turns on auto-login, and then chains either
 * the notice dialog or, for a user not marked adult, the real-name dialog. Logins the server
 * rejects clear the login flag and report onFailure to the caller's SdkCallback.
 */
package com.eldenix.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldenix.sdk.activity.SdkFragmentActivity;
import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.fragment.SdkFragmentManager;
import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.SQUserInfo;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.DateTimeUtil;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.view.NoticeDialog;
import com.eldenix.sdk.view.RealNameDialog;

import org.json.JSONObject;

public class LoginManager {

    private static LoginManager instance;

    public static LoginManager getInstance(){
        if(instance == null){
            synchronized (LoginManager.class){
                if(instance == null){
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }


    /**
     * The password is checked locally first. If that check fails, only a toast shows and the
     * callback is never called, so callers must not wait for onFailure in that case.
     */
    public void normalLoginRequest(final Activity activity, final String userName, final String password, final SdkCallback callback){
        if(!verifyPassword(activity,password)){
            return;
        }
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError (String errorMsg) {
                Logger.e("normalLoginRequest error:" + errorMsg);
                SDKUtil.showToastByData(activity, errorMsg);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess (ResultCode resultCode) {
                Logger.i("normalLoginRequest success:" + resultCode.toString());
                // Code 1 means accepted. The token from data and the typed user name become the
                // saved Account. onFinished gets null because the user state has already been set
                // by loginSuccessCallback just before it.
                if (resultCode.code == 1) {
                    String token = resultCode.data.optString("token");
                    Account account = new Account(userName, token);
                    loginSuccessCallback(activity,account,resultCode.data);
                    // loginSuccessCallback only opens dialogs and does not wait for them, so
                    // onFinished fires while the notice or real-name dialog may still be on
                    // screen.
                    callback.onFinished(null);
                } else {
                    callback.onFailure();
                    SDKUtil.showToastByData(activity, resultCode.msg);
                    UserInformation.getInstance().setLogin(false);
                }
            }
        };

        Bundle bundle = new Bundle();
        bundle.putString("userid", userName);
        bundle.putString("pwd", password);
        HttpRequestEntity requestEntity = new HttpRequestEntity(bundle);

        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("LOGIN_URL"),activity,requestEntity,"sdk_loading"));

    }


    /**
     * No length check is made on the SMS code. The phone number becomes the stored account name.
     */
    public void phoneLoginRequest(final Activity activity, final String phone, final String smsCode, final SdkCallback callback){


        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String errorMsg) {
                Logger.e("phoneLoginRequest error:" + errorMsg);
                SDKUtil.showToastByData(activity, errorMsg);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode resultCode) {
                Logger.i("phoneLoginRequest success:" + resultCode.toString());
                if (resultCode.code == 1) {
                    String token = resultCode.data.optString("token");
                    Account account = new Account(phone, token);
                    loginSuccessCallback(activity,account,resultCode.data);
                    callback.onFinished(null);
                } else {
                    callback.onFailure();
                    SDKUtil.showToastByData(activity, resultCode.msg);
                    UserInformation.getInstance().setLogin(false);
                }
            }
        };

        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("code", smsCode);


        // This request uses the three-argument entity with both flags true, as registration does,
        // whereas the password and openid logins use the single-argument form.
        HttpRequestEntity requestEntity = new HttpRequestEntity(bundle,true,true);


        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("PHONE_LOGIN_URL"),activity,requestEntity,"sdk_loading"));

    }

    /**
     * openId is sent as "openid". userName is not sent and is only used as the stored account
     * name.
     */
    public void quickLoginRequest(final Activity activity, final String userName, final String openId, final SdkCallback callback){
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError (String errorMsg) {
                Logger.e("quickLoginRequest error:" + errorMsg);
                SDKUtil.showToastByData(activity, errorMsg);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess (ResultCode resultCode) {
                Logger.i("quickLoginRequest success:" + resultCode.toString());
                if (resultCode.code == 1) {
                    String token = resultCode.data.optString("token");
                    // The stored account takes the caller's userName, not anything from the reply,
                    // so the name shown later is whatever the caller passed.
                    Account account = new Account(userName, token);
                    loginSuccessCallback(activity,account,resultCode.data);
                    callback.onFinished(null);
                } else {
                    callback.onFailure();
                    SDKUtil.showToastByData(activity, resultCode.msg);
                    UserInformation.getInstance().setLogin(false);
                }
            }
        };
        Bundle bundle = new Bundle();

        bundle.putString("openid", openId);
        HttpRequestEntity requestEntity = new HttpRequestEntity(bundle);

        DoRequestUtils.doRequest(activity,dataCallback,new RequestModel(UrlManager.getInstance().getUrlByName("QUICK_LOGIN_URL"),activity,requestEntity,"sdk_loading"));
    }


    /**
     * Sends no fields and stores nothing. On code 1 the whole data object goes to the caller as a
     * JSON string for it to parse. Unlike the logins, neither failure path shows a toast.
     */
    public void getAutoSetAccountRequest(final Activity activity,final SdkCallback callback){
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String errorMsg) {
                Logger.e("getAutoSetAccountRequest error:" + errorMsg);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode resultCode) {
                Logger.i("getAutoSetAccountRequest success:" + resultCode.toString());
                if (resultCode.code == 1) {
                    callback.onFinished(resultCode.data.toString());
                } else {
                    Logger.e("getAutoSetAccount fail");
                    callback.onFailure();
                }
            }
        };
        HttpRequestEntity requestEntity = new HttpRequestEntity();
        DoRequestUtils.doRequest(activity,dataCallback,new RequestModel(UrlManager.getInstance().getUrlByName("GET_AUTO_ACCOUNT"),activity,requestEntity));
    }

    /**
     * Same flow as normalLoginRequest with the same local password check. A transport error here
     * also clears the login flag, which the login methods do not do.
     */
    public void registerRequest(final Activity activity, final String userName, final String password, final SdkCallback callback){
        if(!verifyPassword(activity,password)){
            return;
        }
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError (String errorMsg) {
                Logger.e("registerRequest error:" + errorMsg);
                SDKUtil.showToastByData(activity, errorMsg);
                UserInformation.getInstance().setLogin(false);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess (ResultCode resultCode) {
                Logger.i("registerRequest success:" + resultCode.toString());
                if (resultCode.code == 1) {
                    String token = resultCode.data.optString("token");
                    Account account = new Account(userName, token);
                    // A new registration logs the user straight in through the same path as a
                    // login, so the dialogs that follow a login also follow a registration.
                    loginSuccessCallback(activity, account, resultCode.data);
                    callback.onFinished(null);
                } else {
                    SDKUtil.showToastByData(activity, resultCode.msg);
                    UserInformation.getInstance().setLogin(false);
                    callback.onFailure();
                }
            }
        };

        Bundle bundle = new Bundle();
        bundle.putString("userid", userName);
        bundle.putString("pwd", password);
        HttpRequestEntity requestEntity = new HttpRequestEntity(bundle, true, true);

        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("REGISTER_URL"), activity,requestEntity,"sdk_register_loading"));
    }

    /**
     * Sends no request. It removes the AUTO_LOGIN flag that loginSuccessCallback sets, clears the
     * user and the login flag, and then reports code 10000 with an empty Bundle to the callback
     * registered under 3. Cancelling the real-name dialog also runs it.
     */
    public void logoutRequest(final Activity activity){
        ApplicationPrefUtils.remove(activity,"AUTO_LOGIN");
        UserInformation.getInstance().setmUser(null);
        UserInformation.getInstance().setLogin(false);
        CallbackManager.getInstance().getCallback(3).onSuccess(10000, new Bundle());
    }

    private void loginSuccessCallback(Activity activity,Account account,JSONObject resultJson){
        // The account is saved to AccountManager before the user state is set, using the activity
        // as context.
        AccountManager.getInstance().addAccount(activity, account);

        // optInt gives 0 for a missing key. A reply without adult is therefore treated as not
        // adult and leads to the real-name dialog, and age falls back to 0.
        int adult = resultJson.optInt("adult");
        int age = resultJson.optInt("age");

        SQUserInfo user = new SQUserInfo();
        user.setLogin_account(account.getName());
        user.setLogin_token(account.getToken());
        user.setAdult(adult != 0);
        user.setAge(age);
        UserInformation.getInstance().setmUser(user);
        UserInformation.getInstance().setTcLoginTime(DateTimeUtil.getUnixTime());

        //保存用户登录信息
        ApplicationPrefUtils.setBoolean(activity,"AUTO_LOGIN", true);
        // SHOW_ACCOUNT keeps the login account name. For a phone login this is the phone number.
        ApplicationPrefUtils.setString(activity,"SHOW_ACCOUNT", user.getLogin_account());

        // Adults go straight to the notice. Others get the real-name dialog: cancelling it logs
        // them out at once, and confirming it continues to the notice.
        if (user.isAdult()) {
            showNoticeDialog();
        } else {//显示实名制框
            AntiAddictionManager.getInstance().showRealNameAuthDialog(new RealNameDialog.DialogDismissCallback() {
                @Override
                public void onCancel() {
                    logoutRequest(activity);
                }
                @Override
                public void onConform() {
                    showNoticeDialog();
                }
            });
        }
    }


    /**
     * The follow-up activity starts from onDismiss. When the notice request fails, NoticeManager
     * calls onDismiss directly, so the activity still opens. It uses the SDK app context rather
     * than the login activity.
     */
    private void showNoticeDialog(){
        NoticeManager.getInstance().showNoticeDialog(new NoticeDialog.DialogDismissCallback() {
            @Override
            public void onDismiss() {
                // The Intent carries the TRUMPET fragment type, which SdkFragmentActivity reads
                // through SdkFragmentManager.FRAGMENT_TYPE.
                Context context = SdkAppManager.getInstance().getContext();
                Intent intent = new Intent(context, SdkFragmentActivity.class);
                intent.putExtra(SdkFragmentManager.FRAGMENT_TYPE, SdkFragmentManager.TRUMPET);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Rejects an empty password and any password shorter than 6 characters, each with its own
     * toast. For example, "12345" fails and "123456" passes. There is no upper limit and no check
     * on which characters are used.
     */
    private boolean verifyPassword(Activity activity, String password) {
        if (TextUtils.isEmpty(password)) {
            CommonUtils.showToast(activity, "密码不能为空");
            return false;
        }
        if (password.length() < 6) {
            CommonUtils.showToast(activity, "密码不能少于6位数");
            return false;
        }
        return true;
    }
}
