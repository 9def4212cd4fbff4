/*
 * Exposes native actions to web pages shown in a DWebView. Each method marked @JavascriptInterface
 * acts on the hosting activity, the WebView or SDK-wide managers. sdkCall routes a method name
 * plus a JSON argument object to those same methods after checking the name against
 * supportMethods. WebView work is posted to the view and toasts are run on the UI thread. The
 * activity and WebView given to the constructor are shared by every method, and most actions check
 * them for null first. sdkLogout is left out of supportMethods, so sdkCall answers that name with
 * the no-such-method result.
 */
package com.eldenix.sdk.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.eldenix.sdk.SQGamesSdk;
import com.eldenix.sdk.floatview.FloatViewManager;
import com.eldenix.sdk.manager.AccountManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.model.SdkJSResult;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.view.AccountImageDialog;

import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class JsApi {
	public static final String TAG = JsApi.class.getSimpleName();
	
	/**
	 * Finished by sdkCloseBox and sdkLogout, and used as the context for clipboard, toast and
	 * preference calls; the close, copy and logout paths skip their work when it is null.
	 */
	private Activity mActivity;
	private DWebView mWebView;
	
	//普通支持方法集合
	public String [] supportMethods = new String[]{
			 METHOD_SDKCLEARWEB,
			 METHOD_SDKCLOSEBOX,
			 METHOD_SDKCOPY,
			 METHOD_SDKGETSCREEN,
			 METHOD_SDKOPENAPP,
			 METHOD_SDKSYNCACCOUNT,
			 METHOD_SDKRELOAD,
			 METHOD_SDKTOAST
     };
	//方法名集合
	private final static String METHOD_SDKCLEARWEB = "sdkClearWeb"; //清除WEB缓存
	/**
	 * These are compile-time constants, so supportMethods above gets their values even though it
	 * is declared earlier in the class.
	 */
	private final static String METHOD_SDKCLOSEBOX = "sdkCloseBox";//关闭WEB
	private final static String METHOD_SDKCOPY = "sdkCopy";//复制文本到剪切板
	private final static String METHOD_SDKGETSCREEN = "sdkGetScreen";//弹出账号信息截图框
	private final static String METHOD_SDKOPENAPP = "sdkOpenApp";//打开指定应用
	private final static String METHOD_SDKSYNCACCOUNT = "sdkSyncAccount";//同步当前游戏账号
	private final static String METHOD_SDKRELOAD = "sdkReload";//刷新当前页面
	private final static String METHOD_SDKTOAST = "sdkToast";//toast提示信息

	public JsApi(Activity activity, DWebView webView) {
		this.mActivity = activity;
		this.mWebView = webView;
	}

	/**
	 * @Description  判断是否支持校验方法
	 */
	private boolean supportMethod(String methodName) {
		// Exact, case-sensitive match against the whitelist; since supportMethods is public and
		// not final, its current contents decide what sdkCall will run.
		for(String method : supportMethods){
			if(method.equals(methodName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an empty string after a handled call and a JSON no-such-method string otherwise,
	 * e.g. "sdkCopy" with {"msg":"abc"} copies abc and returns "", while "sdkLogout" returns the
	 * not-found result.
	 */
	public String sdkCall(String method, JSONObject jsonObject){
		if(!supportMethod(method)){
			return new SdkJSResult().getNoSuchMethodResult(method).toString();
		}
		if(method.equalsIgnoreCase(METHOD_SDKCLEARWEB)) {
			sdkClearWeb(jsonObject);
		}else if(method.equalsIgnoreCase(METHOD_SDKCLOSEBOX)){
			sdkCloseBox();
		}else if(method.equalsIgnoreCase(METHOD_SDKCOPY)){
			// optString gives an empty string for a missing "msg" key, which sdkCopy and sdkToast
			// then ignore.
			sdkCopy(jsonObject.optString("msg"));
		}else if(method.equalsIgnoreCase(METHOD_SDKGETSCREEN)){
			sdkGetScreen(jsonObject);
		}else if(method.equalsIgnoreCase(METHOD_SDKOPENAPP)){
			sdkOpenApp(jsonObject.optString("msg"));
		}else if(method.equalsIgnoreCase(METHOD_SDKSYNCACCOUNT)){
			sdkSyncAccount(jsonObject);
		}else if(method.equalsIgnoreCase(METHOD_SDKRELOAD)){
			sdkReload();
		}else if(method.equalsIgnoreCase(METHOD_SDKTOAST)){
			sdkToast(jsonObject.optString("msg"));
		}
		
		return "";
	}
	
	/**
	 * Does nothing unless a non-null JSON object is passed; its content is only logged, and any
	 * exception is printed and swallowed.
	 */
	@JavascriptInterface
	public void sdkClearWeb(JSONObject jsonObject) {
		try {
			if (jsonObject != null) {
				Logger.i(TAG, "----js call native function:sdkClearWeb:" + jsonObject.toString());
				if (mWebView != null) {
					Logger.i("start clear web cache!");
					// Page scripts call in on the bridge's thread; the WebView takes calls on the UI
					// thread only.
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							// true also removes the disk-cached files, not just the in-memory
							// cache.
							mWebView.clearCache(true);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void sdkCloseBox() {
		Logger.i(TAG, "----js call native function:sdkCloseBox");
		// Finishes whichever activity was passed in, which for WebViewActivity closes the web
		// screen.
		if(mActivity != null){
			mActivity.finish();
		}
	}
	
	@JavascriptInterface
	public void sdkCopy(final String msg) {
		Logger.i(TAG, "----js call native function:sdkCopy");
		// Null or empty text is skipped entirely, with no clipboard write and no toast.
		if(mActivity != null && !TextUtils.isEmpty(msg)){
			ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			if(cmb != null){
				cmb.setPrimaryClip(ClipData.newPlainText(null, msg));
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						CommonUtils.showToast(mActivity, "已复制到剪贴板");
					}
				};
				// The clipboard write happens on the calling thread; only the confirmation toast
				// is moved to the UI thread.
				mActivity.runOnUiThread(runnable);
			}
		}
	}

	/**
	 * Finishes this activity first, then asks the SDK to log out using the context kept by
	 * SdkAppManager cast to an Activity.
	 */
	@JavascriptInterface
	public void sdkLogout() {
		Logger.i(TAG, "----js call native function:sdkLogout");
		if(mActivity != null){
			mActivity.finish();
			SQGamesSdk.getInstance().sdkLogout((Activity)SdkAppManager.getInstance().getContext());
		}
	}
	
	/**
	 * Shows the dialog only when both "account" and "pwd" are non-empty; the dialog is shown
	 * before its fields and tip state are filled in.
	 */
	@JavascriptInterface
	public void sdkGetScreen(JSONObject jsonObject) {
		try {
			if (jsonObject != null) {
				// 参数含密码，不写入日志
				Logger.i(TAG, "----js call native function:sdkGetScreen");
				String account = jsonObject.optString("account");
				String pwd = jsonObject.optString("pwd");
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
					AccountImageDialog accountImageDialog = new AccountImageDialog(SdkAppManager.getInstance().getContext());
					accountImageDialog.showDialog();
					accountImageDialog.setAccountInfo(account,pwd);
					accountImageDialog.setTipsState(AccountImageDialog.STATE_SAVE_OK);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the URL straight to SDKUtil.openApp with the SdkAppManager context; any exception is
	 * printed and swallowed.
	 */
	@JavascriptInterface
	public void sdkOpenApp(String url) {
		try {
			Logger.i("sdkOpenApp :" + url);
			SDKUtil.openApp(SdkAppManager.getInstance().getContext(), url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void sdkSyncAccount(JSONObject jsonObject) {
		try {
			if (jsonObject != null) {
				// 参数含token，不写入日志
				Logger.i(TAG, "----js call native function:sdkSyncAccount");
				String account = jsonObject.optString("account");
				String token = jsonObject.optString("token");
				// Only the account is required; a missing token is stored as an empty string in
				// the Account.
				if (!TextUtils.isEmpty(account)) {
					ApplicationPrefUtils.setString(mActivity, "SHOW_ACCOUNT", account);
					AccountManager.getInstance().addAccount(mActivity,new Account(account, token));
					
					// Runs after both the preference write and the AccountManager update.
					FloatViewManager.getInstance().notifyUpdate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void sdkReload() {
		try {
			if (mWebView != null) {
				Logger.i("start sdkReload web !");
				// Any load still in progress is stopped before the page is reloaded.
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						mWebView.stopLoading();
						mWebView.reload();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows msg as a toast on the UI thread; a null or empty msg shows nothing.
	 */
	@JavascriptInterface
    public void sdkToast(final String msg) {
	Logger.i(TAG, "----js call native function:sdkToast");
	    if (!TextUtils.isEmpty(msg)) {
	        Runnable runnable = new Runnable() {
	            @Override
	            public void run() {
	                CommonUtils.showToast(mActivity, msg);
	            }
	        };
	        mActivity.runOnUiThread(runnable);
	    }
    }
}
