/*
 * Shared base for account screens. On first inflation it binds the username and password fields,
 * registering itself as their TextWatcher, whose methods are empty here, plus an optional eye icon
 * that switches password masking. Subclasses call registerSoftInputDoneEvent to act on the
 * keyboard's Done key, and registerCleanEditText to attach a clear button whose visibility follows
 * the field's text. cleanDone is the hook that receives the text the clear button removed.
 */
package com.eldenix.sdk.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenix.sdk.utils.util.EditTextUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;

/**
 * @description 账号基类
 */
public class BaseUserFragment extends BaseFragment implements  TextWatcher {
	
	protected EditText et_username;
	protected EditText et_pwd;
	
	protected ImageView iv_pwd_eye;
	
	/**
	 * Starting masking state that initView applies; false means the password is masked.
	 */
	protected boolean isPwdDisplay = false;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	
	@Override
	public void onClick(View v) {
	}
	
	protected void cleanDone(String removedText){}
	
	@Override
	public void initView() {
		super.initView();
		iv_pwd_eye = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "iv_pwd_eye"));
		if (iv_pwd_eye != null) {
			iv_pwd_eye.setOnClickListener(this);
		}
		
		// Unlike the eye icon, both fields are required: the listener calls below have no null
		// check, so the layout must contain et_username and et_pwd.
		et_username = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "et_username"));
		et_pwd = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "et_pwd"));
		
		et_username.addTextChangedListener(this);
		et_pwd.addTextChangedListener(this);
		
		// Runs after the lookups above because changePwdDisplayState does nothing while iv_pwd_eye
		// is null.
		changePwdDisplayState(et_pwd, isPwdDisplay);
	}
	
	public void requestFocus(EditText etView){
		if (etView != null) {
			etView.setFocusable(true);
			etView.requestFocus();
		}
	}
	
	interface SoftInputDoneEvent {
		void doneEvent();
	}
	
	/**
	 * Only the Done action is consumed: it hides the keyboard, runs the callback and returns true.
	 * Any other action returns false, so the default handling still runs.
	 */
	public void registerSoftInputDoneEvent(EditText etView, SoftInputDoneEvent callback){
		if (etView != null && callback != null) {
			etView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE){
						((InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(),0);
						callback.doneEvent();
						return true;
					}
					return false;
				}
			});
		}
	}
	
	public void changePwdDisplayState(final EditText etPwd,boolean isPwdDisplay){
		if (etPwd != null && iv_pwd_eye != null) {

			if (isPwdDisplay) {
				iv_pwd_eye.setImageResource(ResourceMan.getDrawableId(getContext(), "sdk_icon_eye_on"));
				etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

			} else {
				iv_pwd_eye.setImageResource(ResourceMan.getDrawableId(getContext(), "sdk_icon_eye_off"));
				etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// Puts the cursor after the last character when the masking changes, e.g. index 6 for
			// a six-character password.
			etPwd.setSelection(etPwd.getText().toString().length());
		}
	}
	
	public void registerCleanEditText(
			final EditText editText, 
			final String cleanResStr){
		if (editText == null) {
			return;
		}
		
		if (TextUtils.isEmpty(cleanResStr)) {
			Logger.e("registerCleanEditText fail! cleanResStr is NULL!");
			return;
		}
		
		// cleanResStr names a view inside this fragment's own layout, not a drawable.
		final View view = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), cleanResStr));
		
		if (view == null) {
			return;
		}
		
		if (editText.getText().toString().length() <= 0){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.i("cleanResStr:" + cleanResStr + ",click!");
				// The text is read before clearing, so cleanDone gets what was removed.
				String cleanResult = editText.getText().toString();
				if (editText != null) {
					editText.setText("");
				}
				cleanDone(cleanResult);
			}
		});
		// After the initial check above, this watcher re-applies the same rule on later edits:
		// hidden when empty, shown otherwise.
		EditTextUtils.addInputTextWatcher(editText, new EditTextUtils.Callback() {
			@Override
			public void callback() {
				if (editText.getText().toString().length() <= 0){
					view.setVisibility(View.GONE);
				}else {
					view.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
