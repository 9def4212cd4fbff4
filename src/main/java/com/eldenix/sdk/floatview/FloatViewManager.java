/*
 * Keeps the one FloatView and allows it to show only when the user is logged in and canShowFloat
 * is set. It records the screen size in static fields that FloatView reads for edge snapping.
 * Show, hide and destroy post their work to the main looper, and updateWindow is how FloatView
 * moves its own popup.
 */
package com.eldenix.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.utils.util.ScreenUtils;

public class FloatViewManager {
	private static final String TAG =FloatViewManager.class.getSimpleName();
	public static int screenWidth;
	public static int screenHeight;
	private boolean canShowFloat = true;
	private static volatile FloatViewManager instance;

	private FloatView floatView;

	/**
	 * Double-checked locking on a volatile field creates a single instance even with concurrent
	 * first calls.
	 */
	public static FloatViewManager getInstance() {
		if (instance == null) {
			synchronized (FloatViewManager.class) {
				if (instance == null) {
					instance = new FloatViewManager();
				}
			}
		}
		return instance;
	}
	
	public void showFloatView(final Context context) {
		Logger.printLog(TAG, "FloatViewManager showFloatView");
		if (!UserInformation.getInstance().isLogin()) {
			Logger.printErrorLog(TAG, "Not Login, showFloatView FALSE");
			return;
		}

		 if (!isCanShowFloat()) {
			Logger.printErrorLog(TAG, "isCanShowFloat NO, showFloatView FALSE");
			return;
		 }

		// The screen size is refreshed on each show, before the view is built, because
		// FloatView.initParams uses screenWidth for the right-edge position.
		screenWidth = ScreenUtils.getScreenWidth(context);
		screenHeight = ScreenUtils.getScreenHeight(context);
		if (floatView == null) {
			floatView = new FloatView(context);
		}

		// This check comes after creation, so the view can be built even when the activity is not
		// running.
		if (!SDKUtil.isActivityRunning(context)) {
			Logger.e(TAG,"Activity not running! showFloatView FALSE");
			return;
		}

		new Handler(Looper.getMainLooper())
				.post(new Runnable() {
					@Override
					public void run() {
						try {
							// The context must be an Activity; a failed cast or show is caught and
							// logged.
							floatView.startFloatView((Activity) context);
						} catch (Exception e) {
							Logger.e("悬浮窗显示异常！");
							e.printStackTrace();
						}
					}
				});
	}

	public void notifyUpdate() {
		if (floatView != null) {
			floatView.notifyUpdate();
		}
	}

	public void destroyFloatView() {
		Logger.i("FloatWindowManager destroyFloatView");
		if (floatView != null) {
			new Handler(Looper.getMainLooper())
					.post(new Runnable() {
						@Override
						public void run() {
							try {
								floatView.stopWatchDog();
								floatView.hideView();
								// Clearing the reference makes the next showFloatView build a new
								// view, which rereads the saved side and y.
								floatView = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	public void hideFloatView() {
		if (floatView != null) {
			// isShowing is checked on the calling thread, before the hide is posted.
			if(floatView.isShowing()) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							floatView.hideView();
						} catch (Exception e) {
							Logger.e("悬浮窗隐藏异常！");
							e.printStackTrace();
						}
						
					}
				});
			}
		}
	}

	
	public void initFloat(FloatView floatView) {
		this.floatView = floatView;
	}
	
	public boolean isCanShowFloat() {
		return canShowFloat;
	}
	public void setCanShowFloat(boolean canShowFloat) {
		this.canShowFloat = canShowFloat;
	}

	public void updateWindow(WindowManager.LayoutParams params) {
		if (floatView == null) {
			Logger.printErrorLog(TAG, "isCanShowFloat NO, floatView is NULL,please init first!");
			return;
		}

		// MATCH_PARENT equals -1, which PopupWindow.update takes as keep the current size, so only
		// x and y change.
		floatView.update(params.x,params.y,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
	}

}
