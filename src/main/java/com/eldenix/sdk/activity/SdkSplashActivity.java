/*
 * Abstract splash screen that shows its layout and, after 3000 ms, calls the subclass's
 * onSplashStop through a Handler created with the activity, so on the thread that built it. Back
 * is ignored while the splash shows.
 */
package com.eldenix.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.eldenix.sdk.utils.util.ResourceMan;

public abstract class SdkSplashActivity extends Activity {
	/**
	 * Delay in milliseconds before onSplashStop runs.
	 */
	private long splashTime = 3000;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceMan.getLayoutId(this, "sdk_splash_layout"));
		startSplash();
	}

	private void startSplash() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onSplashStop();
			}
		}, splashTime);
	}

	/**
	 * Subclasses decide what follows the splash, such as starting the next screen.
	 */
	public abstract void onSplashStop();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed (or recreated) before the time is up: this one's splash does not end.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
	}
}
