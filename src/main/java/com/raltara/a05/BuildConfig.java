package com.raltara.a05;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.raltara.a05";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 24011202;
    public static final String VERSION_NAME = "1.0.1";
}
