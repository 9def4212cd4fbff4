/*
 * Checks and requests Android runtime permissions for the SDK through one shared instance that
 * holds the current Activity. Each request first filters a fixed list down to the permissions
 * still missing. It then hands only those to ActivityCompat with a request code, so the results
 * arrive in that Activity's permission callback, where hasAllPermissionsGranted can read them.
 * Observers registered on the instance hear of changes only when noticePermissionChanged is
 * called. A blocking dialog can send the user to the app's settings page.
 */
package com.eldenix.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.eldenix.sdk.utils.permissions.IPermission;
import com.eldenix.sdk.utils.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class PermissionManager extends Observable implements IPermission{

    /**
     * Request code passed with the base list; the camera and settings flows pass other named
     * codes.
     */
    public static final int PERMISSION_REQUEST_CODE = 0;
    private static PermissionManager instance;

    /**
     * Base permissions asked for by requestPermissions; the array is public and non-final, so
     * callers can replace it before a request.
     */
    public static String[] PERMISSIONS = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };

    /**
     * Permissions for the camera upload flow; the storage entries repeat those in PERMISSIONS, and
     * ones already granted are filtered out before asking.
     */
    public static String[] PERMISSIONS_CAMERA = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    };

    /**
     * Target of every check and request; each getInstance call replaces it, so it is always the
     * Activity passed most recently.
     */
    private Activity activity;

    private PermissionManager(Activity activity){
        this.activity = activity;
    }

    /**
     * One helper (and its observers) for the process; each call points it at the Activity given,
     * so requests go to a live one.
     */
    public static PermissionManager getInstance(Activity activity){
        if(instance == null){
            instance = new PermissionManager(activity);
        }
        instance.activity = activity;
        return instance;
    }

    private void goSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Log.d("PermissionManager", "getPackageName(): " + context.getPackageName());
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Below API 23 this returns true without asking the system, since permissions are granted at
     * install; for example, on SDK_INT 21 result stays true. From API 23 on, the check used
     * depends on the app's target SDK.
     */
    public static boolean selfPermissionGranted(Context context, String permission) {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= 23, 就要使用Context.checkSelfPermission来检查
                if (context.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
            } else {
                // targetSdkVersion < 23, 就要使用兼容的PermissionChecker来检查
                if (PermissionChecker.checkSelfPermission(context, permission)
                        != PermissionChecker.PERMISSION_GRANTED) {
                    result = false;
                }
            }
        }

        Logger.i("permission："+permission+", granted: " + result);

        return result;
    }


    @Override
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        // Any value other than PERMISSION_DENIED counts as granted; for example,
        // {PERMISSION_GRANTED, PERMISSION_DENIED} returns false at the second entry.
        for (int grantResult : grantResults) {
            // An empty result array counts as all granted.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void initPermissions() {
        Logger.i("initPermissions()");
        requestPermissions();
    }

    @Override
    public boolean lacksPermission(String permission) {
        // Checks against the stored Activity, so getInstance must have been called with a live one
        // first.
        return !selfPermissionGranted(activity,permission);
    }

    @Override
    public boolean lacksPermissions(String... permissions){
        boolean lacks = false;
        for(String permission:permissions){
            // Once one permission is found missing, || skips the remaining checks: for (A, B) with
            // A missing, B is never checked. An empty argument list returns false.
            lacks = lacks||lacksPermission(permission);
        }
        return lacks;
    }

    @Override
    public void noticePermissionChanged(int state) {
        // setChanged is required because Observable.notifyObservers does nothing unless the
        // changed flag is set, and the flag is cleared after notifying; state reaches each
        // observer's update as its argument.
        setChanged();
        notifyObservers(state);
    }

    @Override
    public boolean requestCameraPermissions() {
        // Collects only the camera-flow permissions still missing, so the system dialog lists none
        // the user has already granted.
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS_CAMERA.length; i++) {
            if (lacksPermission(PERMISSIONS_CAMERA[i])) {
                permissionList.add(PERMISSIONS_CAMERA[i]);
            }
        }

        // Returns true only when a request was sent and a permission callback with the camera
        // upload code will follow; false means all were already granted.
        if (permissionList.size() > 0) {
            requestRealPermissions(activity, permissionList.toArray(new String[permissionList.size()]),PERMISSION_REQUEST_CODE_CAMERA_UPLOAD);
            return true;
        }

        return false;
    }

    @Override
    public void requestPermissions(){
        Logger.i("requestPermissions:"+PERMISSIONS);
        // Uses the same filter as the camera flow: if storage is granted but READ_PHONE_STATE is
        // not, only that one is requested. Nothing is sent when all are granted.
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (lacksPermission(PERMISSIONS[i])) {
                permissionList.add(PERMISSIONS[i]);
            }
        }

        if (permissionList.size() > 0) {
            requestRealPermissions(activity, permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void requestRealPermissions(Activity activity, String[] permissions, int requestCode) {
        // Asynchronous: the outcome arrives in the Activity's onRequestPermissionsResult with
        // requestCode, not as a return value.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public void showPermissionDialog(final Context context, String msg) {
        // The message is followed by a fixed assurance sentence, and the single button opens this
        // app's details page in system settings.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage(msg + " 我们保证权限获取仅用于必要功能")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The context must be an Activity, since the cast needs it and
                                // startActivityForResult is an Activity method.
                                Activity activity = (Activity) context;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + activity.getPackageName()));
                                // startActivityForResult with the settings code brings the user's
                                // return back to the Activity's onActivityResult, where
                                // permissions can be checked again.
                                activity.startActivityForResult(intent, PERMISSION_REQUEST_CODE_SETTING);
                                dialog.dismiss();
                            }
                        }).create();
        // Not cancelable: back presses and outside taps do not close it, so the button is the only
        // way out.
        alertDialog.setCancelable(false);
        alertDialog.show();
        return;
    }

}
