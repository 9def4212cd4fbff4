/*
 * Declares the permission-handling contract: request codes that tie a permission request to its
 * result callback, plus methods to check, request and report permissions.
 */
package com.eldenix.sdk.utils.permissions;

import android.app.Activity;
import android.content.Context;

public interface IPermission {
    /**
     * Request codes go out as requestCode to requestRealPermissions and come back with the result,
     * so each must differ from the others to be matched back to its action.
     */
    int PERMISSION_REQUEST_CODE = 0;

    /** 初始化阶段的权限请求回调编码 */
    int PERMISSION_REQUEST_CODE_INIT = 10000;
    /** 权限请求回调编码，读取IMEI */
    int PERMISSION_REQUEST_CODE_GET_IMEI = 10001;
    /** 权限请求回调编码，用于跳转到设置页面 */
    int PERMISSION_REQUEST_CODE_SETTING = 10100;

    /** 读取存储文件 */
    int PERMISSION_REQUEST_CODE_READ_ACCOUNT_FILE = 10300;
    /** 保存存储文件 */
    int PERMISSION_REQUEST_CODE_SAVE_ACCOUNT_FILE = 10301;
    /** 保存存储文件，保存文件和图片的权限。 */
    int PERMISSION_REQUEST_CODE_SAVE_ACCOUNT_BITMAP = 10302;
    /** 摄像头上传 */
    int PERMISSION_REQUEST_CODE_CAMERA_UPLOAD = 10303;
    /** 选择图片上传 */
    int PERMISSION_REQUEST_CODE_SELECT_PIC_UPLOAD = 10304;


    /**
     * Takes the grant results array from a permission result, which holds one entry per requested
     * permission.
     */
    boolean hasAllPermissionsGranted(int[] grantResults);

    void initPermissions();

    boolean lacksPermission(String permission);

    boolean lacksPermissions(String... permissions);

    void noticePermissionChanged(int state);

    boolean requestCameraPermissions();

    void requestPermissions();

    void requestRealPermissions(Activity activity, String[] permissions, int requestCode);

    void showPermissionDialog(Context context, String msg);
}
