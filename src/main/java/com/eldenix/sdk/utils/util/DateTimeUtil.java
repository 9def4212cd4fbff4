package com.eldenix.sdk.utils.util;

public class DateTimeUtil {

    /**
     * Seconds since the epoch.
     */
    public static long getUnixTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Whole seconds in a span of milliseconds, e.g. 59999 gives 59.
     */
    public static long getSecond(long millis) {
        return millis / 1000;
    }
}
