/*
 * Login entry screen. It keeps the screen on, shows the agreement dialog on first use, and then
 * showFragment picks a path. With the "hasLogin" extra true, autoLogin tries a quick login with
 * the most recent account and finishes on success. Otherwise, or when no account is stored or the
 * login fails, it opens the account fragment. Back does nothing.
 */
package com.eldenix.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.eldenix.sdk.fragment.LoginFragment;
import com.eldenix.sdk.fragment.SdkFragmentManager;
import com.eldenix.sdk.manager.AccountManager;
import com.eldenix.sdk.manager.AgreementManager;
import com.eldenix.sdk.manager.LoginManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.SdkCallback;
import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.view.AgreementDialog;

public class SdkLoginActivity extends FragmentActivity {
    public final String TAG = SdkLoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "init");
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResourceMan.getLayoutId(this, SdkAppManager.getInstance().getResName("SDK_MAIN_ACTIVITY_LAYOUT")));
        try {
            // Cancel and confirm both continue to showFragment, and so does an exception while
            // showing the agreement, so every path in onCreate reaches the login flow.
            if (AgreementManager.getInstance().isFirst()) {
                AgreementManager.getInstance().showAgreementView(SdkLoginActivity.this, new AgreementDialog.DialogDismissCallback() {
                    @Override
                    public void onCancel() {
                        showFragment();
                    }
                    @Override
                    public void onConform() {
                        showFragment();
                    }
                });
            } else {
                showFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("SDKLoginActivity onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i("SDKLoginActivity onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the agreement dialog held by AgreementManager once the activity is gone.
        AgreementManager.getInstance().destroyDialog();
    }

    /**
     * Left empty so back cannot leave the login screen; it closes only through finish after a
     * successful quick login.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Uses the stored name and token of the last logged-in account; with none stored it falls
        // through to the account UI.
        Account lastLoginAccount = AccountManager.getInstance().getRecentlyLoginAccount(this);
        if (lastLoginAccount != null) {
            LoginManager.getInstance().quickLoginRequest(this, lastLoginAccount.getName(),
                    lastLoginAccount.getToken(), new SdkCallback() {
                        @Override
                        public void onFinished(final String value) {
                            // A successful quick login ends this activity.
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            goAccountUI();
                        }
                    });
        } else {
            goAccountUI();
        }
    }

    private void goAccountUI() {
        // Reads the last login type saved under KEY_LOGIN_TYPE, defaulting to the account type,
        // into the static LoginFragment.currentLoginType before the account fragment is opened.
        int loginType = ApplicationPrefUtils.getInt(this, "KEY_LOGIN_TYPE",
                LoginFragment.LOGIN_TYPE_ACCOUNT);
        LoginFragment.currentLoginType =  loginType;
        SdkFragmentManager.getInstance().fragmentSdkStackClear();
        SdkFragmentManager.getInstance().goFragmentView(SdkLoginActivity.this, SdkFragmentManager.ACCOUNT);
    }

    private void showFragment() {
        // The "hasLogin" extra defaults to false, so a missing extra goes straight to the account
        // UI.
        boolean isHasLogin = getIntent().getBooleanExtra("hasLogin", false);
        if (isHasLogin) {
            autoLogin();
        } else {
            goAccountUI();
        }
    }
}
