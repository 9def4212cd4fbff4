/*
 * Decides whether the device screen has a display cutout and keeps the answer in a boolean that
 * isNotch() reads. On Android P and later, initCheckNotchScreen posts a task to the activity's
 * decor view that reads the cutout from its root window insets. On O up to P it instead runs the
 * hasNotchAt checks, which use reflection or a system feature flag. The singleton keeps the first
 * Context it is given in a static field that those checks use, so getInstance must run before
 * them. getInt and isAndroidP are static helpers that do not touch this state.
 */
package com.eldenix.sdk.utils.notch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.eldenix.sdk.utils.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NotchScreenManager {

    /**
     * Flag values for the reflected feature query; only VIVO_NOTCH is passed anywhere here.
     */
    public static final int VIVO_FILLET = 0x00000008;   // vivo全面屏标识
    public static final int VIVO_NOTCH = 0x00000020;   // vivo刘海屏

    private static Context context;
    private static NotchScreenManager instance;

    private boolean isNotch = false;

    private NotchScreenManager(Context context) {
        NotchScreenManager.context = context;
    }

    /**
     * Lazily creates the instance with no locking; later calls ignore their argument, so the first
     * caller's Context stays in use.
     */
    public static NotchScreenManager getInstance(Context context){
        if (instance == null) {
            instance = new NotchScreenManager(context);
        }
        return instance;
    }

    /** 是否是刘海屏设备。 */
    public boolean isNotch() {
        return isNotch;
    }

    /** 华为刘海屏判断 */
    public boolean hasNotchAtHuawei(){
        // Loads the helper class by name and calls its no-argument hasNotchInScreen as a static
        // method; any failure, such as the class being absent, is logged and yields false.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Logger.e("hasNotchAtHuawei ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Logger.e("hasNotchAtHuawei NoSuchMethodException");
            e.printStackTrace();
        } catch (Exception e) {
            Logger.e("hasNotchAtHuawei Exception");
            e.printStackTrace();
        }
        return ret;
    }

    /** OPPO刘海屏判断 */
    public boolean hasNotchAtOPPO() {
        // Asks the package manager for a system feature flag, so no reflection is involved and a
        // missing class cannot throw here.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /** vivo刘海屏判断 */
    public boolean hasNotchAtVivo() {
        boolean ret = false;
        try {
            Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // The class object is passed as receiver because the method is invoked as static, and
            // the result is cast straight to boolean.
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Logger.e("hasNotchAtVivo ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Logger.e("hasNotchAtVivo NoSuchMethodException");
            e.printStackTrace();
        } catch (Exception e) {
            Logger.e("hasNotchAtVivo Exception");
            e.printStackTrace();
        }
        return ret;
    }

    /** 小米刘海屏判断 */
    public boolean hasNotchAtMIUI() {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = new Object[2];
            // Reads the property through the hidden SystemProperties.getInt with default 0; only
            // the value 1 counts as a cutout, so 0, a missing property or any exception gives
            // false.
            params[0] = "ro.miui.notch";
            params[1] = 0;
            Integer hasNotch = (Integer) getInt.invoke(SystemProperties, params);
            ret = hasNotch == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 检测当前设备是否是刘海屏，并记录结果。
     */
    public void initCheckNotchScreen(Activity activity){
        // A null activity leaves the stored flag untouched.
        if (activity == null){
            return;
        }
        // The ROM label is only logged and plays no part in the detection below.
        String romInfo = "当前设备是：";
        if (Rom.isEmui()){
            romInfo += "华为";
        }else if (Rom.isVivo()){
            romInfo += "Vivo";
        }else if (Rom.isOppo()){
            romInfo += "Oppo";
        }else if (Rom.isMiui()){
            romInfo += "小米";
        }
        Logger.i(romInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                // Posting delays the read until the view is attached, since getRootWindowInsets
                // gives null before that; the result lands asynchronously, and isNotch() returns
                // the old value until the task runs.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowInsets windowInsets = decorView.getRootWindowInsets();
                        // Null insets or a null cutout leave the flag false; a cutout with at
                        // least one bounding rectangle sets it true.
                        isNotch = false;
                        if (windowInsets != null) {
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout == null) {
                                // Returns before the log line, so a device without a cutout
                                // produces no result message.
                                return;
                            }
                            List<Rect> rects = displayCutout.getBoundingRects();
                            if (rects == null || rects.size() == 0) {
                                isNotch = false;
                            } else {
                                isNotch = true;
                            }
                        }
                        Logger.i("Android > 9.0 检测结果：是否刘海屏：" + isNotch);
                    }
                });
            }
        }else {
            // Below O nothing is checked and the flag keeps its previous value; here the checks
            // short-circuit in order and can only set the flag to true, never clear it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                if (hasNotchAtHuawei() || hasNotchAtOPPO() || hasNotchAtVivo() || hasNotchAtMIUI()) {
                    isNotch = true;
                    Logger.i("Android 8.x 检测结果：是否刘海屏：" + isNotch);
                }
            }
        }
    }

    /**
     * Reads an integer system property by reflection, but only when Rom.isMiui() is true;
     * otherwise, or on one of the caught reflection exceptions, it returns 0. The default passed
     * to the read is also 0, so an absent key and a failure look the same.
     */
    public static int getInt(String key, Activity activity) {
        int result = 0;
        //仅适用于MIUI
        if (Rom.isMiui()) {
            try {
                Class<?> classType = activity.getClassLoader().loadClass("android.os.SystemProperties");
                Method getMethod = classType.getMethod("getInt", String.class, int.class);
                result = (int) getMethod.invoke(classType, key, 0);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Android P 及以上返回当前窗口的 DisplayCutout，否则返回 null。
     */
    public static DisplayCutout isAndroidP(Activity activity) {
        // Reads the insets synchronously, so if it is called before the decor view is attached it
        // returns null even on P and later.
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                return windowInsets.getDisplayCutout();
            }
        }
        return null;
    }

}
