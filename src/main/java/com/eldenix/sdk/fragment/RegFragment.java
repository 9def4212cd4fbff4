/*
 * Runs the account registration screen, using the username and password fields, the eye icon and
 * the clean helpers of BaseUserFragment. When the username field is empty, initViewData asks the
 * server for a suggested account and fills both fields. Register, or the keyboard's done key on
 * the password field, checks the input and the agreement box, then sends the register request. On
 * success the activity is closed and the new credentials are shown in a dialog on the activity
 * held by SdkAppManager.
 */
package com.eldenix.sdk.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldenix.sdk.manager.AgreementManager;
import com.eldenix.sdk.manager.LoginManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.SdkCallback;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.view.AccountImageDialog;
import com.eldenix.sdk.view.AgreementDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 注册
 */
public class RegFragment extends BaseUserFragment {
    public static final String TAG = "RegFragment";

    /**
     * Starts from AgreementManager's stored state; registration is refused while it is unchecked.
     */
    private CheckBox cb_user_agreement;

    private TextView tv_register_service;

    private Button btn_register;

    private TextView tv_back;


    @Override
    public void initView() {
        super.initView();

        Logger.i(TAG, "initView");

        cb_user_agreement = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "cb_user_agreement"));
        tv_register_service = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_register_service"));
        btn_register = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "btn_register"));
        tv_back = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_back"));

        tv_back.setVisibility(View.VISIBLE);

        tv_register_service.setClickable(true);
        tv_register_service.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_back.setOnClickListener(this);

        //自定义软键盘按钮事件
        registerSoftInputDoneEvent(et_pwd, new BaseUserFragment.SoftInputDoneEvent() {
            @Override
            public void doneEvent() {
                if(btn_register != null) {
                    btn_register.performClick();
                }
            }
        });
    }

    @Override
    public void initViewData() {
        super.initViewData();

        Logger.i(TAG, "initViewData");

        // Restores the agreement tick saved in AgreementManager.
        cb_user_agreement.setChecked(AgreementManager.getInstance().isAgreementChecked());

        // Links each field to the clean icon named by the given resource name.
        registerCleanEditText(et_username, "iv_clean");
        registerCleanEditText(et_pwd, "iv_clean2");

        et_username.setFocusable(true);
        et_username.requestFocus();

        requestAutoSetAccount();
    }

    /**
     * Only asks the server when the username field is empty. The reply's "userid" and "pwd" fill
     * both fields, and an empty "userid" leaves them untouched.
     */
    private void requestAutoSetAccount(){
        if(TextUtils.isEmpty(et_username.getText().toString())){
            LoginManager.getInstance().getAutoSetAccountRequest(getActivity(), new SdkCallback() {
                @Override
                public void onFinished(String info) {
                    Logger.i("requestAutoSetAccount callback");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(info);
                        final String username = jsonObject.optString("userid");
                        final String pwd = jsonObject.optString("pwd");
                        // getActivity() is null once the screen's activity is gone.
                        if(!TextUtils.isEmpty(username) && getActivity() != null) {
                            // The fields are changed on the UI thread. Emptiness is checked again
                            // there so text typed while the request ran is not overwritten.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.isEmpty(et_username.getText().toString())) {
                                        et_username.setText(username);
                                        et_pwd.setText(pwd);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    private void setAgreementChecked(boolean isChecked) {
        if (cb_user_agreement != null) {
            cb_user_agreement.setChecked(isChecked);
        }
    }

    /**
     * Checks run in order: username, then password, then agreement. The first failure shows its
     * toast and returns false; true only when all three pass.
     */
    private boolean checkInfo(String username, String pwd) {
        if (TextUtils.isEmpty(username)) {
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getContext(), "sdk_account_empty"));
        } else if (TextUtils.isEmpty(pwd)) {
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getContext(), "sdk_pwd_empty"));
        } else if (!cb_user_agreement.isChecked()) {
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getContext(), "sdk_not_read_user_agreement"));
        } else {
            return true;
        }
        return false;
    }

    /**
     * The values are read once into finals, so the success callback shows exactly what was sent.
     */
    private void execute() {
        final String username = et_username.getText().toString();
        final String pwd = et_pwd.getText().toString();
        if (!checkInfo(username, pwd)) {
            return;
        }
        LoginManager.getInstance().registerRequest(getActivity(), username, pwd, new SdkCallback() {
            @Override
            public void onFinished(String info) {
                // The register screen closes first (unless its activity is already gone). The
                // account dialog is then shown on the activity held by SdkAppManager, not on this
                // fragment's finishing activity.
                if (getActivity() != null) {
                    getActivity().finish();
                }

               //弹出注册成功的账号信息
               if (isAutoSetAccount(username)) {
                   if (SdkAppManager.getInstance().getContext() != null) {
                       ((Activity) SdkAppManager.getInstance().getContext()).runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               AccountImageDialog accountImageDialog = new AccountImageDialog(SdkAppManager.getInstance().getContext());
                               accountImageDialog.showDialog();
                               accountImageDialog.setAccountInfo(username, pwd);
                               accountImageDialog.setTipsState(AccountImageDialog.STATE_SAVE_OK);
                           }
                       });
                   }
               }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    //输入框清理图标的事件回调
    @Override
    protected void cleanDone(String account) {
        // After the base clean handling, a non-empty account also clears the password.
        super.cleanDone(account);
        if(isAutoSetAccount(account)){
            et_pwd.setText("");
        }
    }

    /**
     * Returns true for any non-empty account and false for null or empty.
     */
    private boolean isAutoSetAccount(String account){
        if(TextUtils.isEmpty(account)){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views before the checks below.
        super.onClick(v);

        if (tv_back.getId() == v.getId()) {
            // Back opens the account screen through the fragment manager instead of popping its
            // stack.
            SdkFragmentManager.getInstance().goFragmentView(this,SdkFragmentManager.ACCOUNT);
        }else if (btn_register.getId() == v.getId()) {
            execute();
        } else if (iv_pwd_eye.getId() == v.getId()) {
            // Flips the shared flag and applies it to the password field.
            isPwdDisplay = !isPwdDisplay;
            changePwdDisplayState(et_pwd, isPwdDisplay);
        }else if (tv_register_service.getId() == v.getId()) {
            AgreementManager.getInstance().showAgreementView(getActivity(), new AgreementDialog.DialogDismissCallback() {
                @Override
                public void onConform() {
                    // Confirming the agreement dialog ticks the box; cancelling leaves it as it
                    // was.
                    setAgreementChecked(true);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }


}
