package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.JLibrary, on a machine that has no device
 * identifier service: there is no native library to load, so InitEntry only logs.
 */
public class JLibrary {

    private static final String TAG = "JLibrary";

    public static void InitEntry(Context context) {
        Log.i(TAG, "InitEntry: no device identifier service on this machine");
    }
}
