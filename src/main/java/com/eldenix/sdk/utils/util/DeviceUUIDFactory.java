/*
 * Gives one UUID per install through a lazily created singleton: the first call builds it, and
 * later calls return the same instance and ignore their context. Once saved in its own preferences
 * file, the value is read back on every later start, so it stays fixed even if the android id
 * changes.
 */
package com.eldenix.sdk.utils.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device UUID made once and then kept in SharedPreferences: derived from the android id when
 * there is one, random otherwise.
 */
public class DeviceUUIDFactory {

    private static final String PREFS_FILE = "eldenix_device_id";
    private static final String PREFS_DEVICE_ID = "device_uuid";

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile DeviceUUIDFactory instance;
    private final String uuid;

    public static DeviceUUIDFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceUUIDFactory.class) {
                if (instance == null) {
                    // Prefers the application context and falls back to the given context when
                    // that is null.
                    instance = new DeviceUUIDFactory(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    @SuppressLint("HardwareIds")
    private DeviceUUIDFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String saved = prefs.getString(PREFS_DEVICE_ID, null);
        if (!TextUtils.isEmpty(saved)) {
            uuid = saved;
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            // nameUUIDFromBytes is deterministic, so the same android id always yields the same
            // UUID, even after the saved value is cleared.
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        } else {
            // Without an android id the UUID is random, and only the saved copy keeps it stable
            // across starts.
            uuid = UUID.randomUUID().toString();
        }
        prefs.edit().putString(PREFS_DEVICE_ID, uuid).apply();
    }

    public String getDeviceUUID() {
        return uuid;
    }
}
