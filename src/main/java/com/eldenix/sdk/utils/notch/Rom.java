/*
 * Each check compares a fixed maker name, ignoring case, against both Build.MANUFACTURER and
 * Build.BRAND, so a match on either field counts.
 */
package com.eldenix.sdk.utils.notch;

import android.os.Build;

/**
 * Tells the maker's system by Build.MANUFACTURER or Build.BRAND.
 */
public class Rom {

    public static boolean isEmui() {
        return is("huawei") || is("honor");
    }

    public static boolean isMiui() {
        return is("xiaomi");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    private static boolean is(String name) {
        // equalsIgnoreCase returns false for a null argument, so a missing Build value simply
        // means no match.
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
