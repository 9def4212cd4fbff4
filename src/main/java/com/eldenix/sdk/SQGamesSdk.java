/*
 * Singleton facade the game calls for every SDK operation; each call is forwarded to one shared
 * SQGamesSdkImpl. Activity lifecycle hooks also toggle FloatViewManager's canShowFloat flag.
 * sdkInit, sdkLogin and sdkGamePay store the passed Activity as the shared context, which
 * onRequestPermissionsResult later casts back to Activity. Result callbacks are registered in
 * CallbackManager under slots 1 to 5, and the setters return the singleton so they can be chained.
 */
package com.eldenix.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eldenix.sdk.callback.BaseGameSDKCallback;
import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.floatview.FloatViewManager;
import com.eldenix.sdk.manager.PermissionManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.GameRoleInfo;
import com.eldenix.sdk.model.PayInfo;
import com.eldenix.sdk.utils.permissions.IPermission;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.SDKUtil;

/**
 * Describe: SDK功能代理类
 */
public class SQGamesSdk {

    public static final String TAG = "SQGamesSdk";

    private Context context;
    private static SQGamesSdk instance;
    /**
     * Static but assigned in the private constructor, so it exists once getInstance has built the
     * singleton.
     */
    private static SQGamesSdkImpl gamesSDKImpl;

    private SQGamesSdk() {
        gamesSDKImpl = new SQGamesSdkImpl();
    }

    /**
     * Creates the singleton lazily; the second null check inside the lock stops a thread that
     * waited on the lock from building another instance.
     */
    public static SQGamesSdk getInstance() {
        if (instance == null) {
            synchronized (SQGamesSdk.class) {
                if (instance == null) {
                    instance = new SQGamesSdk();
                }
            }
        }
        return instance;
    }
    /**
     * 打开悬浮
     */
    public void displayFloatView(Activity activity) {
        gamesSDKImpl.displayFloatView(activity);
    }

    /**
     * 关闭悬浮
     */
    public void hideFloatView(Activity activity) {
        gamesSDKImpl.hideFloatView(activity);
    }
    public void onCreate(Activity activity) {
        gamesSDKImpl.onCreate(activity);
    }

    public void onRestart(Activity activity) {
        Logger.i("sdk onRestart ~");
        gamesSDKImpl.onRestart(activity);
    }

    public void onStart(Activity activity) {
        Logger.i("sdk onStart ~");
        gamesSDKImpl.onStart(activity);
    }

    public void onResume(Activity activity) {
        Logger.i("sdk onResume ~");
        // The flag is raised before the impl's onResume shows the float view; pause, stop and
        // destroy lower it before the impl hides or destroys the view.
        FloatViewManager.getInstance().setCanShowFloat(true);
        gamesSDKImpl.onResume(activity);
    }

    public void onPause(Activity activity) {
        Logger.i("sdk onPause ~");
        FloatViewManager.getInstance().setCanShowFloat(false);
        gamesSDKImpl.onPause(activity);
    }

    public void onStop(Activity activity) {
        Logger.i("sdk onStop ~");
        FloatViewManager.getInstance().setCanShowFloat(false);
        gamesSDKImpl.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        FloatViewManager.getInstance().setCanShowFloat(false);
        Logger.i("sdk onDestroy ~");
        gamesSDKImpl.onDestroy(activity);

    }
    /**
     * Only the picture-upload and camera-upload request codes are acted on, and each re-checks the
     * current permission state instead of reading grantResults.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.i("sdk onRequestPermissionsResult,requestCode:" + requestCode);

        // 存储权限请求, 相机及存储权限请求
        if(requestCode == IPermission.PERMISSION_REQUEST_CODE_SELECT_PIC_UPLOAD) {
            // getContext() must hold an Activity here, as set by sdkInit, sdkLogin or sdkGamePay.
            // Other request codes are ignored.
            if (!PermissionManager.getInstance((Activity)getContext()).lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionManager.getInstance((Activity)getContext()).noticePermissionChanged(requestCode);
            } else {
                CommonUtils.showToast(getContext(), "请开启手机存储权限后重试");
            }
        } else if(requestCode == IPermission.PERMISSION_REQUEST_CODE_CAMERA_UPLOAD) {
            // Camera upload needs both camera and storage; if both are missing, the camera check
            // comes first, so only the camera toast is shown.
            if (!PermissionManager.getInstance((Activity)getContext()).lacksPermission(Manifest.permission.CAMERA) && !PermissionManager.getInstance((Activity)getContext()).lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionManager.getInstance((Activity)getContext()).noticePermissionChanged(requestCode);
            } else {
                if (PermissionManager.getInstance((Activity)getContext()).lacksPermission(Manifest.permission.CAMERA)) {
                    CommonUtils.showToast(getContext(), "请开启相机权限后重试");
                } else if (PermissionManager.getInstance((Activity)getContext()).lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    CommonUtils.showToast(getContext(), "请开启手机存储权限后重试");
                }
            }
        }

    }

    /**
     * Only logs; the intent is not passed on.
     */
    public void onNewIntent(Intent intent) {
        Logger.i("sdk onNewIntent ~");
    }

    /**
     * Also hands the context to SdkAppManager so both hold the same reference.
     */
    public void setContext(Context context) {
        this.context = context;
        SdkAppManager.getInstance().setContext(context);
    }

    public Context getContext() {
        return context;
    }


    /**
     * SDK初始化
     *
     */
    public void sdkInit(Activity activity) {
        setContext(activity);
        gamesSDKImpl.sdkInit(activity);
    }
    /**
     * 走SDK登录流程
     *
     */
    public void sdkLogin(Activity activity) {
        setContext(activity);
        // setContext runs even when isFastClick() is true and the login itself is skipped.
        if (!SDKUtil.isFastClick()) {
            gamesSDKImpl.sdkLogin(activity);
        }
    }
    /**
     * 游戏内中的角色信息上报SDK
     */
    public void sdkReportRoleInfo(Activity activity, GameRoleInfo info) {
        // Unlike init, login and pay, this does not update the stored context.
        gamesSDKImpl.sdkReportRoleInfo(activity, info);
    }
    /**
     * 走SDK支付流程
     *
     */
    public void sdkGamePay(Activity activity, PayInfo info) {
        setContext(activity);
        if (!SDKUtil.isFastClick()) {
            gamesSDKImpl.sdkGamePay(activity, info);
        }
    }

    /**
     * 走SDK登出流程
     *
     */
    public void sdkLogout(Activity activity) {
        // Uses the no-dialog logout path, so the request goes out without confirmation.
        gamesSDKImpl.sdkLogout(activity);
    }
    /**
     * 走SDK退出流程
     *
     */
    public void sdkExit(Activity activity) {
        gamesSDKImpl.exit(activity);
    }

    /**
     * 设置sdk初始化结果回调
     */
    public SQGamesSdk setInitCallback(BaseGameSDKCallback callback) {
        // SQGamesSdkImpl.sdkInit invokes slot 1 directly, so this should be set before sdkInit.
        CallbackManager.getInstance().setCallback(1, callback);
        // Returns the static instance, which is this object because the constructor is only
        // reached through getInstance.
        return instance;
    }

    /**
     * 设置sdk登录成功回调
     */
    public SQGamesSdk setLoginCallback(BaseGameSDKCallback callback) {
        CallbackManager.getInstance().setCallback(2, callback);
        return instance;
    }

    /**
     * 设置sdk登出成功回调
     */
    public SQGamesSdk setLogoutCallback(BaseGameSDKCallback callback) {
        // Slot 3 receives logout failures such as -10003 when no user is logged in.
        CallbackManager.getInstance().setCallback(3, callback);
        return instance;
    }

    /**
     * 设置sdk支付结果回调
     */
    public SQGamesSdk setPayCallback(BaseGameSDKCallback callback) {
        CallbackManager.getInstance().setCallback(4, callback);
        return instance;
    }

    /**
     * 设置sdk退出结果回调
     */
    public SQGamesSdk setExitCallback(BaseGameSDKCallback callback) {
        // Slot 5 gets onSuccess(10000) when the player confirms the exit dialog.
        CallbackManager.getInstance().setCallback(5, callback);
        return instance;
    }

}
