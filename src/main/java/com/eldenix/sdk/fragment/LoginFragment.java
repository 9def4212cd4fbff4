/*
 * Login screen with two modes, account-and-password or phone-and-SMS-code, chosen by the static
 * currentLoginType and shown by switchLoginTypeView. initView wires the controls to onClick, which
 * routes each tap by view id. initViewData runs on every onCreateView and restores the agreement
 * checkbox, reloads saved accounts and re-applies the current mode. Both login paths check input
 * and then the agreement box before calling LoginManager, and they finish the activity on success.
 * Saved accounts fill the fields and, when there are two or more, can be picked from a drop-down
 * PopupWindow that is built lazily and sized by updatePopupWindowHeight.
 */
package com.eldenix.sdk.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldenix.sdk.manager.AccountManager;
import com.eldenix.sdk.manager.AgreementManager;
import com.eldenix.sdk.manager.CodeManager;
import com.eldenix.sdk.manager.LoginManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.SdkCallback;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.utils.util.ScreenUtils;
import com.eldenix.sdk.utils.util.SoftKeyBordUtils;
import com.eldenix.sdk.view.AccountListAdapter;
import com.eldenix.sdk.view.AgreementDialog;
import com.eldenix.sdk.view.CountDownView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 
 * @description 登录
 */
public class LoginFragment extends BaseUserFragment implements AdapterView.OnItemClickListener {
	public final static String TAG = "LoginFragment";

	private TextView tv_register_service;

	private Button btn_register;
	private Button btn_login;
	private CheckBox cb_user_agreement;

	private View v_switch_nav_index_account;
	private View v_switch_nav_index_phone;

	private View ll_switch_nav_index_account;
	private View ll_switch_nav_index_phone;

	private View ll_normal_login_account;
	private View ll_normal_login_phone;

	private TextView tv_go_find_pwd;

	public static int LOGIN_TYPE_ACCOUNT = 1;
	public static int LOGIN_TYPE_PHONE = 2;
	/**
	 * Static, so the chosen mode is shared by every instance and outlives a recreated view within
	 * the process; onClick updates it before calling switchLoginTypeView.
	 */
	public static int currentLoginType = LOGIN_TYPE_ACCOUNT;

	protected ImageView iv_account_list;

	protected PopupWindow listViewPopupWindow;
	/**
	 * Row height in dp, converted with dip2px in updatePopupWindowHeight. In initPopWindow it is
	 * passed unconverted as a pixel height until updatePopupWindowHeight replaces it.
	 */
	protected int ACCOUNT_LISTITEM_HEIGHT = 39;
	/**
	 * Saved accounts in display order, reversed by initAccountData; the popup adapter, onItemClick
	 * and the delete callback all index into this list.
	 */
	protected List<Account> accountInfo = new ArrayList<Account>();

	private EditText et_phone;
	private EditText et_phone_code;

	private CountDownView count_down_view;

	/**
	 * Separate from the base class field of the same name, which the base initView reads; the eye
	 * toggle in onClick flips only this one.
	 */
	private boolean isPwdDisplay = false;

	@Override
	public void initView() {
		super.initView();
		Logger.i(TAG, "initView");

		cb_user_agreement = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),
				"cb_user_agreement"));

		tv_register_service = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),
				"tv_register_service"));

		btn_register = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "btn_register"));
		btn_login = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "btn_login"));

		iv_account_list = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),
				"iv_account_list"));

		ll_switch_nav_index_account = mContentView
				.findViewById(ResourceMan.getResourceId(getActivity(), "ll_switch_nav_index_account"));
		ll_switch_nav_index_phone = mContentView
				.findViewById(ResourceMan.getResourceId(getActivity(), "ll_switch_nav_index_phone"));

		v_switch_nav_index_account = mContentView
				.findViewById(ResourceMan.getResourceId(getActivity(), "v_switch_nav_index_account"));
		v_switch_nav_index_phone = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),
				"v_switch_nav_index_phone"));

		et_phone = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "et_phone"));
		et_phone_code = (EditText) mContentView
				.findViewById(ResourceMan.getResourceId(getActivity(), "et_phone_code"));

		count_down_view = (CountDownView) mContentView
				.findViewById(ResourceMan.getResourceId(getActivity(), "count_down_view"));

		ll_normal_login_account = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),
				"ll_normal_login_account"));
		ll_normal_login_phone = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),
				"ll_normal_login_phone"));

		tv_go_find_pwd = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),
				"tv_go_find_pwd"));

		tv_register_service.setClickable(true);

		tv_register_service.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		iv_account_list.setOnClickListener(this);
		ll_switch_nav_index_account.setOnClickListener(this);
		ll_switch_nav_index_phone.setOnClickListener(this);
		count_down_view.setOnClickListener(this);
		tv_go_find_pwd.setOnClickListener(this);

		// Done on the keyboard goes through btn_login's click, so it takes the same onClick path,
		// and the same mode check, as a tap.
		registerSoftInputDoneEvent(et_pwd, new SoftInputDoneEvent() {
			@Override
			public void doneEvent() {
				if (btn_login != null) {
					btn_login.performClick();
				}
			}
		});

		registerSoftInputDoneEvent(et_phone_code, new SoftInputDoneEvent() {
			@Override
			public void doneEvent() {
				if (btn_login != null) {
					btn_login.performClick();
				}
			}
		});
	}

	/**
	 * Runs on every onCreateView, even when the view is reused, so the checkbox, account fields
	 * and mode view are re-applied each time.
	 */
	@Override
	public void initViewData() {
		super.initViewData();
		Logger.i(TAG, "initViewData");

		/** 设置用户协议是否默认勾选 */
		cb_user_agreement.setChecked(AgreementManager.getInstance().isAgreementChecked());

		/** 加载已存的账号 */
		initAccountData();
		/** 切换登录方式,加载登录切换页面 */
		switchLoginTypeView(currentLoginType);
	}

	/** 校验用户协议勾选状态 */
	private boolean checkAgreement() {

		// 用户没有勾选用户服务协议校验失败
		if (cb_user_agreement.isChecked() == false) {
			SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), "sdk_not_read_user_agreement"));
			return false;
		}
		return true;
	}

	/** 账号登录信息校验 */
	private boolean checkInfo(String account, String pwd) {
		// The username is checked first, so with both fields empty only the account-empty message
		// shows.
		if (TextUtils.isEmpty(account)) {
			SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), "sdk_account_empty"));
		} else if (TextUtils.isEmpty(pwd)) {
			SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), "sdk_pwd_empty"));
		} else {
			return true;
		}
		return false;
	}

	/** 手机登录信息校验 */
	private boolean checkPhoneInfo(String phoneNumber) {
		// Spaces are removed before the length test, so a 13-character entry with two spaces
		// passes as 11. Only the length is checked, not the characters.
		if (TextUtils.isEmpty(phoneNumber)) {
			SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), "sdk_phone_empty"));
		} else if (phoneNumber.replace(" ", "").length() != 11) {
			SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), "sdk_phone_error"));
		} else {
			return true;
		}
		return false;
	}

	/** 快速游戏/账号登录 */
	private void executeAccountReq() {
		final String username = et_username.getText().toString();
		final String pwd = et_pwd.getText().toString();

		// Field checks run before the agreement check, so an empty field is reported even when the
		// box is unticked.
		if (!checkInfo(username, pwd)) {
			return;
		}

		if (!checkAgreement()) {
			return;
		}

		// Failure leaves the screen and fields as they are; success closes the hosting activity.
		SdkCallback callback = new SdkCallback() {
			@Override
			public void onFinished(String accountJson) {
				// Null once the screen's activity is gone while the request ran.
				if (getActivity() != null) {
					getActivity().finish();
				}
			}

			@Override
			public void onFailure() {
			}
		};

		// The password length alone picks the request: 32 or more characters go to
		// quickLoginRequest, and a 10-character password goes to normalLoginRequest.
		if (pwd.length() >= 32) {
			LoginManager.getInstance().quickLoginRequest(getActivity(), username, pwd, callback);
		} else {
			LoginManager.getInstance().normalLoginRequest(getActivity(), username,
					pwd, callback);
		}
	}

	/** 手机登录 */
	private void executePhoneReq() {

		final String phoneNum = et_phone.getText().toString();
		final String msgCode = et_phone_code.getText().toString();

		if (!checkPhoneInfo(phoneNum)) {
			return;
		}

		if (!checkAgreement()) {
			return;
		}

		LoginManager.getInstance().phoneLoginRequest(getActivity(), phoneNum, msgCode, new SdkCallback() {
			@Override
			public void onFinished(String accountJson) {
				// Saved only after a successful login; switchLoginTypeView reads this key back to
				// prefill the phone field.
				ApplicationPrefUtils.setString(SdkAppManager.getInstance().getContext(), "KEY_LOGIN_PHONE", phoneNum);
				if (getActivity() != null) {
					getActivity().finish();
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}

	/**
	 * 获取手机验证码
	 */
	private void getVerifyCode(String phoneNumber) {
		// There are two gates: the countdown view must be enabled, and the static
		// CountDownView.isSendCodeValid flag must be set. If either fails, the tap is silently
		// ignored.
		if (!count_down_view.isEnabled()) {
			return;
		}

		if (!CountDownView.isSendCodeValid) {
			return;
		}

		sendSMSRequest(phoneNumber);
	}

	/**
	 * 手机SDK获取验证码
	 */
	private void sendSMSRequest(String phoneNumber) {
		// Uses the same phone checks as login, so a bad number shows a toast and no SMS request is
		// sent.
		if (!checkPhoneInfo(phoneNumber)) {
			return;
		}

		CodeManager.getInstance().getSMSCode(getActivity(), phoneNumber, new SdkCallback() {
			@Override
			public void onFinished(String sendCode) {
				// The countdown starts only after the code request succeeds, so a failed request
				// starts no countdown.
				startCountDown();
				requestFocus(et_phone_code);
				// new Handler() binds to the looper of the thread running onFinished. The keyboard
				// toggle runs 200 ms after focus moves to et_phone_code.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getContext() returns null once the fragment is detached, and the catch
                        // absorbs the resulting exception.
                        try {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
			}

			@Override
			public void onFailure() {
			}
		});
	}

	/**
	 * 设置用户协议勾选状态
	 */
	private void setAgreementChecked(boolean isChecked) {
		if (cb_user_agreement != null) {
			cb_user_agreement.setChecked(isChecked);
		}
	}

	/**
	 * 获取验证码成功后防止频繁请求调用倒计
	 */
	private void startCountDown() {
		if (count_down_view != null) {
			count_down_view.prepareCountDownTime();
			count_down_view.startCountDownTime();
		}
	}

	/**
	 * The parameter shadows the static field of the same name. Each call re-registers the clear
	 * buttons for the visible mode's fields and stores the mode under KEY_LOGIN_TYPE, a key the
	 * code here does not read back.
	 */
	private void switchLoginTypeView(int currentLoginType) {
		Logger.i("currentLoginType ==> " + currentLoginType);
		if (currentLoginType == LOGIN_TYPE_PHONE) {
			v_switch_nav_index_account.setVisibility(View.INVISIBLE);
			v_switch_nav_index_phone.setVisibility(View.VISIBLE);

			ll_normal_login_account.setVisibility(View.GONE);
			ll_normal_login_phone.setVisibility(View.VISIBLE);

			registerCleanEditText(et_phone, "iv_clean3");
			registerCleanEditText(et_phone_code, "iv_clean4");
			// Bound to the main looper so the EditText is touched on the UI thread. After 200 ms
			// the saved phone, or an empty string if none is saved, replaces whatever is in
			// et_phone.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String phone = ApplicationPrefUtils.getString(SdkAppManager.getInstance().getContext(),
                            "KEY_LOGIN_PHONE","");
                    et_phone.setText(phone);
                }
            }, 200);

		} else {
			v_switch_nav_index_account.setVisibility(View.VISIBLE);
			v_switch_nav_index_phone.setVisibility(View.INVISIBLE);

			ll_normal_login_account.setVisibility(View.VISIBLE);
			ll_normal_login_phone.setVisibility(View.GONE);

			registerCleanEditText(et_username, "iv_clean");
			registerCleanEditText(et_pwd, "iv_clean2");
		}

		/** 保存登录方式*/
		ApplicationPrefUtils.setInt(getActivity(), "KEY_LOGIN_TYPE", currentLoginType);
	}

	protected void initAccountData() {
		accountInfo = AccountManager.getInstance().getAccountsList(getActivity());
		// Reversed so the last entry returned by AccountManager comes first and fills the fields
		// below.
		Collections.reverse(accountInfo);

		int accountSize = accountInfo.size();
		// The list arrow shows only when there is a choice, i.e. two or more accounts;
		// showAccountListPop also requires two.
		if (accountSize <= 1) {
			iv_account_list.setVisibility(View.GONE);
		} else {
			iv_account_list.setVisibility(View.VISIBLE);
		}
		if (accountSize>0) {
			et_username.setText(accountInfo.get(0).getName());
			et_pwd.setText(accountInfo.get(0).getToken());
			et_username.setSelection(accountInfo.get(0).getName().length());
			// Masks the restored value without changing isPwdDisplay, so the next eye tap flips
			// from whatever that field holds.
			changePwdDisplayState(et_pwd, false);
		}

	}

	/**
	 * Built once, because showAccountListPop calls it only while listViewPopupWindow is null; the
	 * adapter is given the accountInfo list held at that moment.
	 */
	protected void initPopWindow() {
		View loginListPopupView = LayoutInflater.from(getActivity()).inflate(
				ResourceMan.getLayoutId(getActivity(), SdkAppManager.getInstance().getResName("SDK_POP_ACCOUNT_LIST")), null);
		ListView listView = loginListPopupView.findViewById(ResourceMan.getResourceId(getActivity(),
				"lv_account_list"));

		listView.setAdapter(new AccountListAdapter(getActivity(), accountInfo, new AccountListAdapter.Callback() {
			@Override
			public void delete(int position) {
				Account account = accountInfo.get(position);
				if (accountInfo == null || accountInfo.size() <= 0) {
					return;
				}
				Logger.d("del account:" + account.getName());
				// If the deleted account is the one shown in the username field, both fields are
				// cleared.
				String showAccount = et_username.getText().toString().trim();

				/** 判断当前删除的是否是显示的用户 */
				if (account.getName().equals(showAccount)) {
					Logger.i("检测到删除的和显示的帐号一致：" + showAccount);
					et_username.setText("");
					et_pwd.setText("");
				}

				// Removed from storage first and then from the local list, after which the popup
				// height is recomputed from the new size.
				AccountManager.getInstance().removeAccount(getContext(), account);


				accountInfo.remove(account);
				updatePopupWindowHeight();
				int accountSize = accountInfo.size();
				// With one account left, the popup closes, the arrow hides and that account fills
				// the fields, which matches initAccountData's rule for a single account.
				if (accountSize <= 1) {
					if (listViewPopupWindow != null) listViewPopupWindow.dismiss();
					iv_account_list.setVisibility(View.GONE);
					Account firstAccount = accountInfo.get(0);
					et_username.setText(firstAccount.getName());
					et_pwd.setText(firstAccount.getToken());
				} else {
					iv_account_list.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void empty() {
				et_username.setText("");
				et_pwd.setText("");
				listViewPopupWindow.dismiss();
			}
		}));
		listView.setOnItemClickListener(this);

		// The width matches the username field at this moment; the height is a placeholder until
		// updatePopupWindowHeight runs at the end of this method.
		listViewPopupWindow = new PopupWindow(listView, et_username.getWidth(), ACCOUNT_LISTITEM_HEIGHT, true);
		// Replaces the ListView given to the constructor with the inflated root, which contains
		// that ListView.
		listViewPopupWindow.setContentView(loginListPopupView);

		listViewPopupWindow.setTouchable(true);
		// Undoes the styling applied in showAccountListPop, however the popup is closed.
		listViewPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (et_username != null) {
					et_username.setBackgroundResource(ResourceMan.getDrawableId(getContext(), "sdk_edittext_bg"));
					iv_account_list.setImageResource(ResourceMan.getDrawableId(getContext(), "sdk_account_list_down"));
				}
			}
		});
		updatePopupWindowHeight();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Views are matched by id, one branch per tap; for login, the static currentLoginType
		// picks the phone or the account request.
		if (btn_login.getId() == v.getId()) {
			if (currentLoginType == LOGIN_TYPE_PHONE) {
				executePhoneReq();
			} else {
				executeAccountReq();
			}
		} else if (iv_account_list.getId() == v.getId()) {
			showAccountListPop(et_username);
		} else if (btn_register.getId() == v.getId()) {
			SdkFragmentManager.getInstance().goFragmentView(LoginFragment.this, SdkFragmentManager.ACCOUNT_REG);
		} else if (iv_pwd_eye.getId() == v.getId()) {
			// Flips this class's isPwdDisplay and applies it, e.g. masked becomes visible on the
			// first tap.
			isPwdDisplay = !isPwdDisplay;
			changePwdDisplayState(et_pwd, isPwdDisplay);
		} else if (ll_switch_nav_index_account.getId() == v.getId()) {
			currentLoginType = LOGIN_TYPE_ACCOUNT;
			switchLoginTypeView(currentLoginType);
		} else if (ll_switch_nav_index_phone.getId() == v.getId()) {
			currentLoginType = LOGIN_TYPE_PHONE;
			switchLoginTypeView(currentLoginType);
		} else if (count_down_view.getId() == v.getId()) {
			getVerifyCode(et_phone.getText().toString());
		} else if (tv_register_service.getId() == v.getId()) {
			// Only confirming the agreement dialog ticks the checkbox; cancelling leaves it
			// unchanged.
			AgreementManager.getInstance().showAgreementView(getActivity(), new AgreementDialog.DialogDismissCallback() {
				@Override
				public void onConform() {
					setAgreementChecked(true);
				}

				@Override
				public void onCancel() {
				}
			});
		} else if (tv_go_find_pwd.getId() == v.getId()) {
			String url = UrlManager.getInstance().getUrlByName("FIND_PWD_URL");
			UrlManager.getInstance().startWebView(getActivity(), url, "找回密码", null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		listViewPopupWindow.dismiss();
		// position indexes accountInfo directly, the same list the adapter shows.
		et_username.setText(accountInfo.get(position).getName());
		et_pwd.setText(accountInfo.get(position).getToken());
	}

	/**
	 * Works as a toggle: the list is shown only when it is hidden and there are at least two
	 * accounts, and it is dismissed in every other case.
	 */
	protected void showAccountListPop(final EditText etView) {
		if (listViewPopupWindow == null) {
			initPopWindow();
		}
		if (etView != null && !listViewPopupWindow.isShowing() && accountInfo.size() >= 2) {
			// The keyboard is closed first and the popup appears 100 ms later. Meanwhile the
			// username field gets a top-half background and the arrow points up, until onDismiss
			// restores both.
			SoftKeyBordUtils.closeKeyboard(etView, getActivity());
			etView.postDelayed(new Runnable() {
				@Override
				public void run() {
					et_username.setBackgroundResource(ResourceMan.getDrawableId(getContext(), "sdk_edittext_half_top_bg"));
					iv_account_list.setImageResource(ResourceMan.getDrawableId(getContext(), "sdk_account_list_up"));
					// The -3 pixel vertical offset pulls the popup up so it overlaps the bottom
					// edge of the field.
					listViewPopupWindow.showAsDropDown(etView, 0, -3);
				}
			}, 100);
		} else {
			listViewPopupWindow.dismiss();
		}
	}

	/**
	 * Shows at most three rows: 5 accounts give 39 × 3 = 117 dp, 2 accounts give 78 dp, and a null
	 * list gives one row. The dp value is then converted to pixels.
	 */
	protected void updatePopupWindowHeight() {
		if (listViewPopupWindow == null) {
			return;
		}

		int height;
		if (accountInfo == null) {
			height = ACCOUNT_LISTITEM_HEIGHT;
		} else {
			int accountSize = accountInfo.size();
			if (accountSize >= 3) {
				height = ACCOUNT_LISTITEM_HEIGHT * 3;
			} else {
				height = ACCOUNT_LISTITEM_HEIGHT * accountSize;
			}
		}
		int accountHeight = ScreenUtils.dip2px(getContext(), height);
		Logger.i("popwindow accountHeight:" + accountHeight + ",size:" + accountInfo.size());
		listViewPopupWindow.setHeight(accountHeight);
		listViewPopupWindow.setFocusable(true);

		// A popup already on screen is resized in place; otherwise the new height applies the next
		// time it is shown.
		if (listViewPopupWindow.isShowing() == true) {
			listViewPopupWindow.update(et_username.getWidth(), accountHeight);
		}
	}

}
