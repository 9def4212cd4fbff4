/*
 * Modal loading indicator that runs a frame animation while shown and can show an optional message
 * line. Its style and layout are looked up by names from SdkAppManager through ResourceMan.
 * Neither the back key nor an outside touch can close it.
 */
package com.eldenix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;

public class LoadingDialog extends Dialog {

	public static final String TAG = "LoadingDialog";
	private AnimationDrawable anim;
	private ImageView iv_anim;
	private TextView tv_msg;
	private Activity mActivity;


	public LoadingDialog(Activity activity) {
		super(activity, ResourceMan.getStyleId(activity, SdkAppManager.getInstance().getResName("SDK_LOADING_DIALOG_STYLE")));
		this.mActivity=activity;
		init(activity);
	}


	private void init(Context context) {
		Logger.i(TAG, "init");
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(ResourceMan.getLayoutId(context, SdkAppManager.getInstance().getResName("SDK_LOADING_DIALOG_LAYOUT")));
		iv_anim = findViewById(ResourceMan.getResourceId(context, "iv_anim"));
		tv_msg = findViewById(ResourceMan.getResourceId(context, "tv_msg"));
		// The iv_anim view's background in that layout must be an AnimationDrawable, or this cast
		// throws.
		anim = (AnimationDrawable) iv_anim.getBackground();
		//此处需要将anim设为非只运行一次
		anim.setOneShot(false);
	}

	@Override
	public void dismiss() {
		// Does nothing when the dialog is not showing. Any exception from closing the window is
		// swallowed.
		if (isShowing()) {
			anim.stop();
			try {
				super.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void show() {
		// The animation starts only if the owning activity passes SDKUtil.isValidActivity. If
		// super.show() throws, the dialog falls back to dismiss().
		if(SDKUtil.isValidActivity(mActivity) && anim !=null){
			anim.start();
		}
		if (!isShowing()){
			try {
				super.show();
			} catch (Exception e){
				dismiss();
			}
		}
	}

	/**
	 * A null or empty message hides the text line. Plain show() keeps whatever text and visibility
	 * the last call to this method left.
	 */
	public void show(String message){
		if (tv_msg!=null){
			if (TextUtils.isEmpty(message)){
				tv_msg.setVisibility(View.GONE);
			}else{
				tv_msg.setVisibility(View.VISIBLE);
				tv_msg.setText(message);
			}
		}
		show();
	}

}
