/*
 * Carries out the SDK operations that SQGamesSdk forwards. Lifecycle hooks show the float view on
 * resume, hide it on pause and destroy it on destroy. Login and pay open new activities, while
 * logout (optionally after a dialog) and exit report results through CallbackManager slots 3 and
 * 5. Pay and role reporting return silently unless UserInformation reports a logged-in user.
 */
package com.eldenix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldenix.sdk.activity.SdkFragmentActivity;
import com.eldenix.sdk.activity.SdkLoginActivity;
import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.floatview.FloatViewManager;
import com.eldenix.sdk.fragment.SdkFragmentManager;
import com.eldenix.sdk.manager.DataReportManager;
import com.eldenix.sdk.manager.InitConfigManager;
import com.eldenix.sdk.manager.LoginManager;
import com.eldenix.sdk.model.GameRoleInfo;
import com.eldenix.sdk.model.PayInfo;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.notch.NotchScreenManager;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.view.ExitDialog;
import com.eldenix.sdk.view.LogoutDialog;

/**
 * Describe: SDK功能实现类
 */
public class SQGamesSdkImpl {
    public static final String TAG = SQGamesSdkImpl.class.getSimpleName();

    public SQGamesSdkImpl() {
    }

    public void onCreate(Activity activity) {
        Logger.i("sq onCreate() ~");
    }

    public void onRestart(Activity activity) {

    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        displayFloatView(activity);
    }

    public void onPause(Activity activity) {
        hideFloatView(activity);
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        FloatViewManager.getInstance().destroyFloatView();
    }

    /**
     * Device info and config are loaded before the init callback fires, and slot 1 is called
     * unconditionally with code 10000 and an empty Bundle, before the notch check runs.
     */
    public void sdkInit(Activity activity) {
        // 收集信息
        UserInformation.getInstance().initCellPhoneInfo(activity);
        // 初始化配置
        InitConfigManager.getInstance().init(activity);
        // SDK初始化回调
        CallbackManager.getInstance().getCallback(1).onSuccess(10000, new Bundle());
        // 初始化刘海屏
        NotchScreenManager.getInstance(activity).initCheckNotchScreen(activity);
    }

    public void sdkLogin(Activity activity) {
        // When the AUTO_LOGIN preference is true, the login screen gets hasLogin=true; otherwise
        // it starts with no extra.
        boolean autoLogin = ApplicationPrefUtils.getBoolean(activity, "AUTO_LOGIN", false);
        if (autoLogin) {
            Intent intent =new Intent(activity, SdkLoginActivity.class);
            intent.putExtra("hasLogin",true);
            activity.startActivity(intent);
        } else {
            activity.startActivity(new Intent(activity, SdkLoginActivity.class));
        }
    }

    private void sdkRealLogout(Activity activity) {
        Logger.i("sdkLogout , onConfirm ~");
        // The float view is destroyed first, so it goes away even when the user was not logged in
        // and the call fails with -10003.
        FloatViewManager.getInstance().destroyFloatView();
        if(!UserInformation.getInstance().isLogin()) {
            CallbackManager.getInstance().getCallback(3).onFailure(-10003, activity.getString(ResourceMan.getStringId(activity, "sdk_not_login")));
        } else {
            LoginManager.getInstance().logoutRequest(activity);
        }
    }
    public void sdkLogout(Activity activity) {
        sdkLogout(activity, false);
    }
    public void sdkLogout(Activity activity, boolean hasDialog) {
        // With a dialog, cancel reports -10005 to slot 3 and confirm runs the same path as the
        // no-dialog call.
        if(hasDialog) {
            new LogoutDialog(activity, new LogoutDialog.Callback() {
                @Override
                public void onCancel() {
                    CallbackManager.getInstance().getCallback(3).onFailure(-10005, "logout cancel!");
                }

                @Override
                public void onConfirm() {
                    sdkRealLogout(activity);
                }
            }).show();
        } else {
            sdkRealLogout(activity);
        }
    }

    public void sdkGamePay(Activity activity, PayInfo payInfo) {
        // Null info or no logged-in user returns without calling any callback.
        if (payInfo == null) {
            return;
        }
        if (!UserInformation.getInstance().isLogin()) {
            return;
        }
        Intent intent = new Intent(activity, SdkFragmentActivity.class);
        // The fragment activity picks the pay screen from this type extra; payInfo travels as an
        // Intent extra, so PayInfo must be storable in an Intent.
        intent.putExtra(SdkFragmentManager.FRAGMENT_TYPE, SdkFragmentManager.PAY);
        intent.putExtra("payInfo", payInfo);
        activity.startActivity(intent);
    }

    public void exit(Activity activity) {
        // A null or no-longer-running activity makes exit a no-op, and cancelling the dialog
        // reports nothing.
        if(activity == null || !SDKUtil.isActivityRunning(activity)) {
            return;
        }
        new ExitDialog(activity, new ExitDialog.Callback() {
            @Override
            public void onConfirm() {
                CallbackManager.getInstance().getCallback(5).onSuccess(10000, new Bundle());
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    public void sdkReportRoleInfo(Activity activity, GameRoleInfo info) {
        // Same guard as pay: null info or no logged-in user returns silently.
        if (info == null) {
            return;
        }
        if (!UserInformation.getInstance().isLogin()) {
            return;
        }
        // 记录上报角色的区服id
        UserInformation.getInstance().setData_server_id(info.getServerId());
        DataReportManager.getInstance().reportRoleUpdateData(activity, info);
    }

    /**
     * 展示悬浮图标
     */
    public void displayFloatView(Activity activity) {
        // Display and hide both lock on this object, so a show and a hide cannot run at the same
        // time.
        synchronized (this) {
            FloatViewManager.getInstance().showFloatView(activity);
        }
    }

    /**
     * 隐藏悬浮图标
     */
    public void hideFloatView(Activity activity) {
        synchronized (this) {
            FloatViewManager.getInstance().hideFloatView();
        }
    }

}
