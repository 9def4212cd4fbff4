/*
 * Gathers the values sent with requests, such as device ids, language, OS and app version, screen
 * size and the channel from the manifest, and shows toasts through ToastView. Several getters
 * return an empty string rather than null or an exception when a value is missing or can't be
 * read, so callers can join the results directly.
 */
package com.eldenix.sdk.utils.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.eldenix.sdk.view.ToastView;

import java.util.Locale;

/**
 * Toasts and the device, app and channel facts sent with every request.
 */
public class CommonUtils {

    /**
     * Meta-data keys that getChannel reads from the application entry of the manifest.
     */
    private static final String KEY_AGENT_ID = "ELDENIX.SDK.AGENT_ID";
    private static final String KEY_AGENT_PID = "ELDENIX.SDK.AGENT_PID";

    public static void showToast(Context context, String msg) {
        ToastView.show(context, msg);
    }

    /**
     * IMEI, read only when READ_PHONE_STATE is granted; "" otherwise or when the system refuses
     * (newer systems throw for apps that are not privileged).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        try {
            // checkCallingOrSelfPermission also passes when the app itself holds the permission,
            // so the check works outside an IPC call.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String deviceId = tm.getDeviceId();
            // A device without telephony can return null here, which is mapped to the same empty
            // result as the other failure cases.
            return deviceId == null ? "" : deviceId;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes an empty string so that getUnionDeviceId always has a string to join.
        return androidId == null ? "" : androidId;
    }

    public static String getSystemLanguage() {
        // Only the language part of the locale, e.g. zh for zh_CN, without the country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * {agent id, agent pid} from the manifest meta-data; a missing entry is "".
     */
    public static String[] getChannel(Context context) {
        String[] channel = new String[]{"", ""};
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                // Numeric meta-data values come back as Integer, hence String.valueOf.
                if (bundle.containsKey(KEY_AGENT_ID)) {
                    channel[0] = String.valueOf(bundle.get(KEY_AGENT_ID));
                }
                if (bundle.containsKey(KEY_AGENT_PID)) {
                    channel[1] = String.valueOf(bundle.get(KEY_AGENT_PID));
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unknown package, leaves both entries empty.
            e.printStackTrace();
        }
        return channel;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest sets none.
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * One id for the device: the md5 of android id, IMEI and mac address together.
     */
    public static String getUnionDeviceId(Context context) {
        // The three parts are joined with no separator, so on a device without the phone
        // permission the IMEI part is empty and the hash rests on the android id and mac address
        // alone.
        return Md5Util.md5(getAndroidID(context) + getDeviceId(context) + MacAddressUtil.getMacAddress(context));
    }

    /**
     * "width*height" in pixels, e.g. "1080*2340".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The metrics follow the current orientation, so the two numbers swap when the screen
        // turns.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        // String.valueOf turns the CharSequence label into a String.
        return String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
    }
}
