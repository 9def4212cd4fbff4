/*
 * Application subclass that starts the SDK when the host app launches. attachBaseContext
 * initialises OAIDManager with the base context before onCreate runs. onCreate then resolves the
 * current process name and calls SdkAppManager.init only in the main process. A host may supply
 * its own Application through setApplication, but that field is read only in initApplication, so
 * it must be set before onCreate to change what is initialised.
 */
package com.eldenix.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.Constant;
import com.eldenix.sdk.utils.ResConstant;
import com.eldenix.sdk.utils.third.OAIDManager;
import com.eldenix.sdk.utils.util.AppUtil;
import com.eldenix.sdk.utils.util.Logger;

/**
 * Describe: 对外部提供sdk的Application
 */
public class GameSdkApplication extends Application {
    public Application sdkApplication;
    private void initApplication() {
        Logger.i("initApplication(),application:" + sdkApplication);
        // Falls back to this object when no host Application was set.
        Application application = sdkApplication == null ? this : sdkApplication;
        SdkAppManager.getInstance().init(application, Constant.class, ResConstant.class);
    }
    /**
     * 获取进程名（API<28）
     */
    private String getProcessNames() {
        String processName = AppUtil.getCurrentProcessName(this);
        if (TextUtils.isEmpty(processName)) {
            processName = AppUtil.getProcessName(this, android.os.Process.myPid());
        }
        return processName;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        OAIDManager.getInstance(base).init(base);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        String processName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = getProcessName();
        } else {
            processName = getProcessNames();
        }
        // An empty name still initialises, so a failed lookup never skips setup; a process named
        // "pkg:push" for package "pkg" does not match and is skipped.
        if (TextUtils.isEmpty(processName) || getPackageName().equals(processName)) {
            initApplication();
        }
    }

    public void setApplication(Application application) {
        Logger.i("setApplication() application:" + application);
        this.sdkApplication = application;
    }

}
