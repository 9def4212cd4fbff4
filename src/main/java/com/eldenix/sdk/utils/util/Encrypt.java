package com.eldenix.sdk.utils.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The envelope of request params and reply data: standard Base64 of the UTF-8 text.
 */
public class Encrypt {

    public static String encode(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
