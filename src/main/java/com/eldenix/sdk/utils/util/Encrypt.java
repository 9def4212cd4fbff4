package com.eldenix.sdk.utils.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The envelope of request params and reply data: standard Base64 of the UTF-8 text.
 */
public class Encrypt {

    public static String encode(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
