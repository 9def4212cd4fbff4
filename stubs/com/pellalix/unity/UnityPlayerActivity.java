package com.pellalix.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldenix.sdk.SQGamesSdk;
import com.eldenix.sdk.callback.BaseGameSDKCallback;
import com.eldenix.sdk.model.GameRoleInfo;
import com.eldenix.sdk.model.PayInfo;

/**
 * Stand-in for the Unity game's own activity, which the engine hosts. It does the game's part and
 * no more: forwards its lifecycle to SQGamesSdk, registers the five callbacks and shows what they
 * report, calls sdkInit when created, and has one button each for login, role report, pay, logout
 * and exit (Back exits too). The exit callback finishes it.
 */
public class UnityPlayerActivity extends Activity {

    private TextView tvStatus;
    private Button btnLogin;
    private Button btnReportRole;
    private Button btnPay;
    private Button btnLogout;
    private Button btnExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tvStatus = new TextView(this);
        btnLogin = new Button(this);
        btnLogin.setText("登录");
        btnReportRole = new Button(this);
        btnReportRole.setText("上报角色");
        btnPay = new Button(this);
        btnPay.setText("支付");
        btnLogout = new Button(this);
        btnLogout.setText("退出登录");
        btnExit = new Button(this);
        btnExit.setText("退出游戏");
        root.addView(tvStatus);
        root.addView(btnLogin);
        root.addView(btnReportRole);
        root.addView(btnPay);
        root.addView(btnLogout);
        root.addView(btnExit);
        setContentView(root);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQGamesSdk.getInstance().sdkLogin(UnityPlayerActivity.this);
            }
        });
        btnReportRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameRoleInfo info = new GameRoleInfo();
                info.setRoleId("10001");
                info.setRoleName("测试角色");
                info.setRoleLevel("1");
                info.setRoleBalance("0");
                info.setRolePower("100");
                info.setServerId("1");
                info.setServerName("一区");
                info.setExtParams("");
                SQGamesSdk.getInstance().sdkReportRoleInfo(UnityPlayerActivity.this, info);
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayInfo info = new PayInfo();
                info.setCpOrderId("cp" + System.currentTimeMillis());
                info.setRoleId("10001");
                info.setRoleName("测试角色");
                info.setServerId("1");
                info.setMoney(6.0);
                info.setGoodsName("钻石");
                info.setGoodsDesc("60钻石");
                info.setExtParams("");
                info.setCount(60);
                SQGamesSdk.getInstance().sdkGamePay(UnityPlayerActivity.this, info);
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQGamesSdk.getInstance().sdkLogout(UnityPlayerActivity.this);
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQGamesSdk.getInstance().sdkExit(UnityPlayerActivity.this);
            }
        });

        SQGamesSdk sdk = SQGamesSdk.getInstance();
        sdk.setInitCallback(new StatusCallback("init"));
        sdk.setLoginCallback(new StatusCallback("login") {
            @Override
            public void onSuccess(int code, Bundle data) {
                showStatus("login onSuccess " + code + " username=" + data.getString("username")
                        + " isAdult=" + data.getBoolean("isAdult") + " age=" + data.getInt("age"));
            }
        });
        sdk.setLogoutCallback(new StatusCallback("logout"));
        sdk.setPayCallback(new StatusCallback("pay"));
        sdk.setExitCallback(new StatusCallback("exit") {
            @Override
            public void onSuccess(int code, Bundle data) {
                super.onSuccess(code, data);
                finish();
            }
        });

        sdk.onCreate(this);
        sdk.sdkInit(this);
    }

    /** Shows what one SDK callback reports on the status text. */
    private class StatusCallback implements BaseGameSDKCallback {
        private final String name;

        StatusCallback(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(int code, Bundle data) {
            showStatus(name + " onSuccess " + code);
        }

        @Override
        public void onFailure(int code, String msg) {
            showStatus(name + " onFailure " + code + " " + msg);
        }
    }

    /** Appends one line to the status text. */
    private void showStatus(String line) {
        if (tvStatus.length() > 0) {
            tvStatus.append("\n");
        }
        tvStatus.append(line);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SQGamesSdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SQGamesSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SQGamesSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SQGamesSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SQGamesSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SQGamesSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SQGamesSdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SQGamesSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        SQGamesSdk.getInstance().sdkExit(this);
    }
}
