package com.eldenix.sdk.activity;

/**
 * Marks the screens that show a web page (WebViewActivity, AgreementDialog).
 */
public interface IWebUrl {
}
