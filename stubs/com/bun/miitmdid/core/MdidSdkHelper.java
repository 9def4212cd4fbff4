package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;

/**
 * Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.MdidSdkHelper, on a machine that has no
 * device identifier service: every device is unsupported.
 */
public class MdidSdkHelper {

    private static final String TAG = "MdidSdkHelper";

    /** 不支持的设备 */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * Answers "unsupported device" at once; no identifiers exist, so the listener is not called.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (isLogOn) {
            Log.w(TAG, "InitSdk: no device identifier service, code " + INIT_ERROR_DEVICE_NOSUPPORT);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
