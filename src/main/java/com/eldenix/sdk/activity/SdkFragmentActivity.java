/*
 * Hosts one SDK fragment chosen by the FRAGMENT_TYPE intent extra. PAY hides the floating view and
 * opens the payment fragment, TRUMPET opens its fragment, and any other value (0 when the extra is
 * absent) opens none. Back is ignored on TRUMPET and reported as a payment cancellation on PAY,
 * and the floating view is shown again when the activity is destroyed.
 */
package com.eldenix.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.floatview.FloatViewManager;
import com.eldenix.sdk.fragment.SdkFragmentManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;

public class SdkFragmentActivity extends FragmentActivity {

	public final String TAG = SdkFragmentActivity.class.getSimpleName();

	/**
	 * Set by showFragment in onCreate and read by onBackPressed to decide how back behaves.
	 */
	private int fragmentType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "FragmentInit");
		super.onCreate(savedInstanceState);
		setContentView(ResourceMan.getLayoutId(this, SdkAppManager.getInstance().getResName(
				"SDK_MAIN_ACTIVITY_FRAGMENT_LAYOUT")));
		showFragment();
	}
	
	@Override
	protected void onDestroy() {
		FloatViewManager.getInstance().showFloatView(SdkAppManager.getInstance().getContext());
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// 小号页面不响应返回键；充值页面返回视为支付取消
		if(fragmentType != SdkFragmentManager.TRUMPET){
			if (fragmentType == SdkFragmentManager.PAY) {
				// Reports failure code -10006 to the callback registered under key 4 before super
				// closes the activity.
				CallbackManager.getInstance().getCallback(4)
					.onFailure(-10006, "支付取消");
			}
			super.onBackPressed();
		}
	}

	private void showFragment() {
		// Clears the SDK fragment stack before the new fragment is opened.
		SdkFragmentManager.getInstance().fragmentSdkStackClear();
		fragmentType = getIntent().getIntExtra(SdkFragmentManager.FRAGMENT_TYPE ,
					0);
		if(fragmentType == SdkFragmentManager.PAY){
			FloatViewManager.getInstance().hideFloatView();
			SdkFragmentManager.getInstance().goFragmentView(SdkFragmentActivity.this, SdkFragmentManager.PAY);
		} else if(fragmentType == SdkFragmentManager.TRUMPET){
			SdkFragmentManager.getInstance().goFragmentView(SdkFragmentActivity.this, SdkFragmentManager.TRUMPET);
		}
	}
}
