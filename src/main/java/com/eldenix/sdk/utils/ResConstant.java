/*
 * Keeps the names of the SDK's resources as public static strings so that code can find them by
 * name at run time. Each value has to match the name of a resource the app ships, and a value that
 * matches nothing is not caught at compile time, only when the lookup runs.
 */
package com.eldenix.sdk.utils;

/** Resource names, read by field name through SdkAppManager.getResName. */
public class ResConstant {

    /**
     * Renaming a layout file means changing the matching string here, since nothing links the two
     * at build time.
     */
    public static String SDK_MAIN_ACTIVITY_LAYOUT = "sdk_main_activity_layout";
    public static String SDK_MAIN_ACTIVITY_FRAGMENT_LAYOUT = "sdk_main_activity_fragment_layout";
    public static String SDK_DIALOG_WEBVIEW_LAYOUT = "sdk_dialog_webview_layout";
    public static String SDK_POP_ACCOUNT_LIST = "sdk_pop_account_list";
    public static String SDK_ITEM_ACCOUNT_LIST = "sdk_item_account_list";
    public static String SDK_ITEM_PAY_LIST = "sdk_item_pay_list";
    public static String SDK_ITEM_TRUMPET_LIST = "sdk_item_trumpet_list";
    public static String SDK_ITEM_VOUCHER_LIST = "sdk_item_voucher_list";
    public static String SDK_DIALOG_SAVE_ACCOUNT = "sdk_dialog_save_account";
    public static String SDK_DIALOG_AGREEMENT = "sdk_dialog_agreement";
    public static String SDK_DIALOG_NOTICE = "sdk_dialog_notice";
    public static String SDK_DIALOG_REALNAME = "sdk_dialog_realname";
    public static String SDK_DIALOG_UPDATE = "sdk_dialog_update";
    public static String SDK_COUNT_DOWN_LAYOUT = "sdk_count_down_layout";
    public static String SDK_LOADING_DIALOG_LAYOUT = "sdk_loading_dialog_layout";
    public static String SDK_TOAST_LAYOUT = "sdk_toast_layout";
    public static String SDK_TOAST_WELCOME_LAYOUT = "sdk_toast_welcome_layout";
    /**
     * These fields are static but not final, so code can replace a name at run time before it is
     * looked up.
     */
    public static String SDK_DIALOG_STYLE = "sdk_dialog_style";
    public static String SDK_LOADING_DIALOG_STYLE = "sdk_loading_dialog_style";
    public static String SDK_EDIT_TEXT_STYLE = "sdk_edit_text_style";
    public static String SDK_ICON_OK = "sdk_icon_ok";
    public static String SDK_ICON_ERROR = "sdk_icon_error";
    public static String SDK_DRAWABLE_LOADING = "sdk_drawable_loading";
    public static String SDK_GET_VERIFY_CODE = "sdk_get_verify_code";
    public static String SDK_GET_VERIFY_CODE_SUCCESS = "sdk_get_verify_code_success";

    /**
     * The fragment layouts use a different field naming, ending in LAYOUT_NAME, while their values
     * keep the same sdk_ prefix as the rest.
     */
    public static String LOGIN_FRAGMENT_LAYOUT_NAME = "sdk_login_fragment_layout";
    public static String REG_FRAGMENT_LAYOUT_NAME = "sdk_reg_fragment_layout";
    public static String PAY_FRAGMENT_LAYOUT_NAME = "sdk_pay_fragment_layout";
    public static String VOUCHER_FRAGMENT_LAYOUT_NAME = "sdk_voucher_fragment_layout";
    public static String TRUMPET_FRAGMENT_LAYOUT_NAME = "sdk_trumpet_fragment_layout";
}
