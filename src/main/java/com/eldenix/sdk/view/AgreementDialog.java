/*
 * Shows agreement pages in a DWebView, with two tabs (yszc and zcxy), a close icon and a confirm
 * button. A tab click moves the underline views and loads the URL that AgreementManager returns
 * for that tab's flag. Confirm notifies the listener, dismisses the dialog and records the
 * agreement as checked. Close notifies onCancel and dismisses. Back and outside touches do
 * nothing, and no page loads until loadUrl or a tab switch is called. The views, including
 * iv_close, exist only after onCreate, so setForce and loadUrl act on them only once the dialog
 * has been shown.
 */
package com.eldenix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldenix.sdk.activity.IWebUrl;
import com.eldenix.sdk.activity.JsApi;
import com.eldenix.sdk.manager.AgreementManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;

import wendu.dsbridge.DWebView;

/**
 * 阅读协议的dialog
 */
public class AgreementDialog extends Dialog implements IWebUrl, View.OnClickListener{

    private static final String TAG = AgreementDialog.class.getSimpleName();
    private ImageView iv_close;
    private LinearLayout ll_agreement_switch_nav_index_yszc;
    private LinearLayout ll_agreement_switch_nav_index_zcxy;
    private View v_agreement_switch_nav_index_yszc;
    private View v_agreement_switch_nav_index_zcxy;
    private Button btn_ok;
    /**
     * The tab currently shown, as the flag passed to getUserAgreementUrl. It starts at the yszc
     * tab.
     */
    public int currentAgreementFlag = AgreementManager.AGREEMENT_URL_FLAG_YSZC;
    private DialogDismissCallback dismissListener;
    private DWebView webView_dialog;
    private boolean isForce = false;

    public AgreementDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SdkAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initView() {
        setContentView(ResourceMan.getLayoutId(getContext(), SdkAppManager.getInstance().getResName("SDK_DIALOG_AGREEMENT")));
        iv_close = findViewById(ResourceMan.getResourceId(getContext(), "iv_close"));
        ll_agreement_switch_nav_index_yszc = findViewById(ResourceMan.getResourceId(getContext(), "ll_agreement_switch_nav_index_yszc"));
        ll_agreement_switch_nav_index_zcxy = findViewById(ResourceMan.getResourceId(getContext(), "ll_agreement_switch_nav_index_zcxy"));
        v_agreement_switch_nav_index_yszc = findViewById(ResourceMan.getResourceId(getContext(), "v_agreement_switch_nav_index_yszc"));
        v_agreement_switch_nav_index_zcxy = findViewById(ResourceMan.getResourceId(getContext(), "v_agreement_switch_nav_index_zcxy"));
        btn_ok = findViewById(ResourceMan.getResourceId(getContext(), "btn_ok"));
        webView_dialog = findViewById(ResourceMan.getResourceId(getContext(), "webView_dialog"));
        // Page scripts reach JsApi under the name "jsApi". The owner activity passed to it is
        // whatever getOwnerActivity returns when initView runs.
        webView_dialog.addJavascriptInterface(new JsApi(getOwnerActivity(), webView_dialog), "jsApi");
        webView_dialog.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.e(TAG, "onReceivedSslError");
                // Cancelling stops the load of a page whose certificate fails, instead of
                // proceeding.
                handler.cancel();//证书错误时取消加载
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
                return true;
            }

            // http and https URLs are loaded in this same view and reported as handled; any other
            // scheme returns false, leaving the WebView's default handling.
            private boolean processUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });

        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(this);
        ll_agreement_switch_nav_index_yszc.setOnClickListener(this);
        ll_agreement_switch_nav_index_zcxy.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. A tab branch does nothing when that tab is already current, so
        // an active tab is never reloaded.
        if (v.getId() == iv_close.getId()) {
            onCancel();
        } else if (v.getId() == ll_agreement_switch_nav_index_yszc.getId()) {
            if (currentAgreementFlag != AgreementManager.AGREEMENT_URL_FLAG_YSZC) {
                currentAgreementFlag = AgreementManager.AGREEMENT_URL_FLAG_YSZC;
                v_agreement_switch_nav_index_yszc.setVisibility(View.VISIBLE);
                v_agreement_switch_nav_index_zcxy.setVisibility(View.INVISIBLE);
                loadUrl(AgreementManager.getInstance().getUserAgreementUrl(AgreementManager.AGREEMENT_URL_FLAG_YSZC));
            }
        } else if (v.getId() == ll_agreement_switch_nav_index_zcxy.getId()) {
            if (currentAgreementFlag != AgreementManager.AGREEMENT_URL_FLAG_ZCXY) {
                currentAgreementFlag = AgreementManager.AGREEMENT_URL_FLAG_ZCXY;
                v_agreement_switch_nav_index_yszc.setVisibility(View.INVISIBLE);
                v_agreement_switch_nav_index_zcxy.setVisibility(View.VISIBLE);
                loadUrl(AgreementManager.getInstance().getUserAgreementUrl(AgreementManager.AGREEMENT_URL_FLAG_ZCXY));
            }
        } else if (v.getId() == btn_ok.getId()) {
            onConform();
        }
    }

    /**
     * hide() is mapped to a full dismiss, so hiding also closes the dialog.
     */
    @Override
    public void hide() {
        super.dismiss();
    }

    /**
     * The listener runs before dismiss(); the agreement is recorded as checked only after the
     * dialog is dismissed.
     */
    private void onConform() {
        if (dismissListener != null) {
            dismissListener.onConform();
        }
        dismiss();
        //确认就标记为已同意
        AgreementManager.getInstance().setAgreementChecked(true);
    }

    public void onCancel(){
        if (dismissListener != null) {
            dismissListener.onCancel();
        }
        dismiss();
    }

    public void setDismissListener(DialogDismissCallback listener) {
        this.dismissListener = listener;
    }


    /**
     * The flag is always stored, but the icon is hidden only if iv_close already exists, that is,
     * after onCreate. initView itself always makes iv_close visible.
     */
    public void setForce(boolean force) {
        this.isForce = force;
        if(isForce && iv_close != null){
            iv_close.setVisibility(View.GONE);
        }
    }

    /**
     * 根据当前H5的展示切换
     */
    public void loadUrl(String url) {
        Logger.i("webView dialog load url:" + url);
        // An empty URL, or a call before onCreate has found the web view, is ignored.
        if (!TextUtils.isEmpty(url) && webView_dialog != null) {
            webView_dialog.loadUrl(url);
        }
    }

    /**
     * 关闭回调
     */
    public interface DialogDismissCallback {
        void onConform();//确认
        void onCancel();//返回
    }
}
