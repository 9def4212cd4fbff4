/*
 * Screen that shows a web page. It reads url, title, isForPay and referer from the intent, shows a
 * loading dialog until progress reaches 80, registers JsApi under "jsApi", and loads the url,
 * adding a Referer header in pay mode. Its WebViewClient loads http and https links in place and
 * hands a fixed list of app URL schemes to the system with ACTION_VIEW before finishing. A failed
 * main-frame load closes the screen, while an SSL error only cancels the load. Back walks the
 * WebView history and calls close at its start, which dismisses the dialog, destroys the WebView
 * and finishes.
 */
package com.eldenix.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.AndroidBug5497Workaround;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.DWebView;

public class WebViewActivity extends Activity implements IWebUrl, View.OnClickListener {
    public static final String TAG = "WebViewActivity";

    // webview
    private DWebView webView;
    // 标题
    private TextView tv_title;
    // 返回按钮.
    private TextView tv_back;
    // 加载提示框
    private LoadingDialog loadingDialog;
    
    //是否为支付WEB界面
    private boolean isForPay = false;
    /**
     * Referer value used only when isForPay is true; the "referer" extra replaces it, with the
     * same value as fallback.
     */
    private String configReferer = "http://www.portal.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceMan.getLayoutId(this, SdkAppManager.getInstance().getResName("SDK_DIALOG_WEBVIEW_LAYOUT")));
        tv_title = findViewById(ResourceMan.getResourceId(this, "tv_title"));
        tv_back = findViewById(ResourceMan.getResourceId(this, "tv_back"));
        webView = findViewById(ResourceMan.getResourceId(this, "webView_dialog"));
        AndroidBug5497Workaround.assistActivity(this);

        // 网址
        String url = getIntent().getStringExtra("url");
        // 标题
        String title = getIntent().getStringExtra("title");
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(this);
        tv_title.setText(title);
        Logger.d("WebViewActivity init(),url:" + url + ",title:" + title);
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras at all, isForPay stays false and the default referer is kept.
            isForPay = bundle.getBoolean("isForPay", false);
            configReferer = bundle.getString("referer", "http://www.portal.example");
        }
        
        loadingDialog = new LoadingDialog(this);
        // Cancelable so the user can dismiss it before progress reaches 80.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        
        // JsApi gets this activity and view, so a page calling sdkCloseBox finishes this screen.
        webView.addJavascriptInterface(new JsApi(WebViewActivity.this, webView), "jsApi");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older callback acts only below M; from M on the request-based overload
                // handles errors, so each error is handled once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    handleWebError(errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // From M on this is called for every resource; only the page itself failing closes the screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                    handleWebError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.e("[webview] " + "onReceivedSslError");
                // Cancelling stops the page load, but the screen stays open because close is not
                // called here.
                handler.cancel();// 证书校验失败时终止加载
            }

            public void handleWebError(int errorCode, String description, String failingUrl) {
                Logger.e("[webview] " + "onReceivedError, errorCode: " + errorCode 
                        + ",description: " + description + ",url: " + failingUrl);

                if (failingUrl.startsWith("weixin://") || failingUrl.startsWith("alipays://") 
                            || failingUrl.startsWith("alipay://") || failingUrl.startsWith("tel://")
                            || failingUrl.startsWith("mqqapi://") || failingUrl.startsWith("mqq://")
                            || failingUrl.startsWith("mqqopensdkapi://") || failingUrl.startsWith("mqqwpa://")
                            || failingUrl.startsWith("mailto://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        CommonUtils.showToast(WebViewActivity.this, "请检查相关应用是否已经安装");
                        Logger.e("url不能处理，" + failingUrl);
                        close();
                        return;
                    }
                }
                close();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("shouldOverrideUrlLoading url=" + url);
                return processUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.i("shouldOverrideUrlLoading2 be call!");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    Logger.i("shouldOverrideUrlLoading2 url=" + url);
                    return processUrlLoading(view, url);
                }
                // Below Lollipop the request is reported as handled without loading anything.
                return true;
            }
            
            private boolean processUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // http and https pages are loaded by this view itself, and returning true
                    // stops the WebView loading them a second time. Outside pay mode, a URL
                    // containing "pagestyle=1" sets sensor landscape and one containing
                    // "pagestyle=2" sets sensor portrait. Because contains is used,
                    // "...?pagestyle=12" also matches "pagestyle=1" and gives landscape.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        Logger.i("[webview] open url:" + url);
                        if (!isForPay) {
                            if (url.contains("pagestyle=1")) {
                                Logger.i("检测到url包含竖屏：" + url);
                                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            } else if (url.contains("pagestyle=2")) {
                                Logger.i("检测到url包含横屏：" + url);
                                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            }
                            view.loadUrl(url);
                        } else {
                            Logger.i("isForPay , referer:" + configReferer);
                            Map<String, String> exHeaders = new HashMap<String, String>();
                            // Pay pages get the same Referer header on every in-page navigation as
                            // on the first load.
                            exHeaders.put("Referer", configReferer);
                            view.loadUrl(url, exHeaders);
                        }
                        return true;
                    } else if (url.startsWith("weixin://") || url.startsWith("alipays://") 
                            || url.startsWith("alipay://") || url.startsWith("tel://")
                            || url.startsWith("mqqapi://") || url.startsWith("mqq://")
                            || url.startsWith("mqqopensdkapi://") || url.startsWith("mqqwpa://")
                            || url.startsWith("mailto://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            CommonUtils.showToast(WebViewActivity.this, "请检查相关应用是否已经安装");
                            Logger.e("url不能处理，" + url);
                            finish();
                            return true;
                        }
                        // Uses finish rather than close, so the WebView is not destroyed on this
                        // path.
                        finish();
                        return true;
                    }
                }
                // Empty URLs and unlisted schemes return false, leaving the WebView to handle them
                // itself.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                // Each progress update at or above 80 dismisses the dialog, so it closes before
                // the page has fully loaded.
                if (loadingDialog != null && newProgress >= 80) {
                    loadingDialog.dismiss();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        // 加载网址
        if (!TextUtils.isEmpty(url)) {
            Logger.d("startWebView url=" + url);
            if (isForPay) {
                Map<String, String> exHeaders = new HashMap<String, String>();
                exHeaders.put("Referer", configReferer);
                webView.loadUrl(url, exHeaders);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The title-bar back view behaves the same as the system back key.
        if (v.getId() == tv_back.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null) {
            // Steps back through the page history first; the screen closes only when there is no
            // earlier page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                close();
            }
        } else {
            close();
        }
    }

    private void close() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (webView != null) {
            // Clears history and stops loading before destroy; after destroy the WebView must not
            // be used again, and finish follows.
            webView.clearHistory();
            webView.stopLoading();
            webView.destroy();
        }

        finish();
    }
}
