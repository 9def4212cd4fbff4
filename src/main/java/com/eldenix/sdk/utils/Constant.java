/*
 * Holds the server endpoints as public static strings, each formed by joining BASE_URL with a
 * path, plus the signing key.
 */
package com.eldenix.sdk.utils;

/** Server addresses and the sign key, read by field name through UrlManager; every address is built on BASE_URL. */
public class Constant {

    public static String BASE_URL = "http://127.0.0.1:18766";

    /**
     * Each concatenation runs once, when the class is initialized, so assigning BASE_URL later
     * changes none of these; every address field would have to be reassigned on its own.
     */
    public static String INIT_URL = BASE_URL + "/sdk/init";
    public static String LOGIN_URL = BASE_URL + "/user/login";
    public static String PHONE_LOGIN_URL = BASE_URL + "/user/phone_login";
    public static String QUICK_LOGIN_URL = BASE_URL + "/user/quick_login";
    public static String GET_AUTO_ACCOUNT = BASE_URL + "/user/auto_account";
    public static String REGISTER_URL = BASE_URL + "/user/register";
    public static String REALNAME_AUTH_URL = BASE_URL + "/user/realname";
    public static String GET_SMS_CODE_URL = BASE_URL + "/sms/code";
    public static String PAY_TYPE_URL = BASE_URL + "/pay/types";
    public static String PAY_URL = BASE_URL + "/pay/order";
    public static String DATA_REPORT_ROLE_UPDATE = BASE_URL + "/data/role_update";
    public static String NOTICE_URL = BASE_URL + "/sdk/notice";
    public static String GET_XIAO_HAO_URL = BASE_URL + "/trumpet/list";
    public static String SET_XIAO_HAO_URL = BASE_URL + "/trumpet/add";
    public static String USER_AGREEMENT = BASE_URL + "/page/agreement";
    public static String FIND_PWD_URL = BASE_URL + "/page/find_pwd";
    public static String SDK_FLOAT_URL = BASE_URL + "/float";
    /**
     * Other code reads this field by its name SGIN_KEY, so renaming the field breaks that lookup.
     */
    public static String SGIN_KEY = "eldenix_sdk_sign_key";
}
