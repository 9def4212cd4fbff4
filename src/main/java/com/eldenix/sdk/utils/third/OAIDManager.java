/*
 * Fetches the device's OAID through the MdidSdkHelper library and hands it to an AppIdsUpdater.
 * init loads the library entry point. getDeviceIds stores the listener, returns any OAID saved in
 * SharedPreferences at once, then starts the SDK, whose answer comes back through OnSupport.
 * OnSupport compares the new value with the saved one and, when they differ, saves it and notifies
 * the listener. Both public entry points stop early below Android P.
 */
package com.eldenix.sdk.utils.third;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 *<p><b>Description:</b>
 * 获取 OAID。
 */
public class OAIDManager implements IIdentifierListener {
    private static final String TAG = "OAIDManager";
    private static OAIDManager instance;
    /** 当前的oaid */
    private String mCachedOAID = "";
    private AppIdsUpdater listener;
    private Context mContext;

    private OAIDManager(Context context){
        mContext = context;
    }

    /**
     * 获取单例对象
     */
    public static OAIDManager getInstance(Context context){
        if (instance == null){
            synchronized (OAIDManager.class){
                if (instance == null){
                    instance = new OAIDManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 调用 SDK 初始化，结果通过 OnSupport 异步返回。
     *
     * @param context       上下文
     * @return              SDK 返回的结果码
     */
    private int initMdidSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private static final String NAME_SP_OAID = "SP_PHONE_DEVICE_INFO";
    private static final String NAME_FILE_OAID = "FILE_PHONE_DEVICE_INFO";
    private static final String KEY_SP_OAID = "KEY_DEVICE_OAID";
    /**
     * A stored value equal to "null" in any case is treated as absent and becomes ""; a missing
     * key already reads as "".
     */
    private String getCachedOAID(){
        String oaid = getString(mContext, KEY_SP_OAID, "");
        //清除非法数据
        if (!oaid.toLowerCase().equals("null")){
            return oaid;
        }else {
            return "";
        }
    }

    private boolean isAndroidVersionSupport() {
        // Below Android 9, init and getDeviceIds return without calling the listener at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.w(TAG, "当前机型 < 9.0 ，暂不获取OAID");
            return false;
        } else {
            return true;
        }
    }

    /**
     * These static helpers work on one private preferences file named by NAME_SP_OAID; setString
     * uses apply, so the disk write is asynchronous while later reads in the process see the new
     * value at once.
     */
    public static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(NAME_SP_OAID, Context.MODE_PRIVATE);
    }
    public static String getString(Context context, String key, String defaultValue){
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value){
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     *  SDK 回调，返回设备标识；OAID 有变化时缓存并通知监听者。
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // A null supplier ends the callback without touching the stored OAID or the listener.
        if (supplier == null){
            return;
        }
        mCachedOAID = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();
        StringBuilder builder = new StringBuilder();
        builder.append("support: ");
        if (isSupport){//判断厂商是否支持获取 OAID
            builder.append("true");
        }else{
            builder.append("false");
        }
        builder.append("\n").append("OAID:").append(mCachedOAID);
        builder.append("\n").append("VAID: ").append(vaid);
        builder.append("\n").append("AAID: ").append(aaid).append("\n");
        String idstext = builder.toString();
        Log.d(TAG, this.getClass().getSimpleName() + ",ids:" + idstext);

        //清除非法数据
        if (TextUtils.isEmpty(mCachedOAID) || "null".equals(mCachedOAID.toLowerCase())){
            mCachedOAID = "";
        }

        //返回新的OAID
        if (listener != null) {
            String cachedOAID = getCachedOAID();
            if (!cachedOAID.equals(mCachedOAID)) {
                String msg = "发现OAID有更新，缓存的OAID："+cachedOAID+",新的OAID："+mCachedOAID;
                Log.w(TAG, msg);
                setString(mContext, KEY_SP_OAID, mCachedOAID);
                listener.onReturnOAID(mCachedOAID);
            }
        }
    }

    public void getDeviceIds(AppIdsUpdater listener) {
        this.listener = listener;
        if (!isAndroidVersionSupport()) {
            return;
        }
        //先看看有没有已经存的
        mCachedOAID = getCachedOAID();
        if (!TextUtils.isEmpty(mCachedOAID)){
            if (this.listener != null) {
                listener.onReturnOAID(mCachedOAID);
            }
        }
        if (mContext == null){
            if (this.listener != null) {
                listener.onError("context is NULL!");
                return;
            }
        }

        // The result code is mapped to a message that goes to onError for every code, including
        // the one mapped to the asynchronous-wait text and unknown codes; the OAID reaches the
        // listener only through OnSupport or the saved value above.
        int ret = initMdidSdk(mContext);
        String errorMsg = "未知错误码:" + ret;
        switch (ret) {
            case 1008612:
                errorMsg = "不支持的设备";
                break;
            case 1008613:
                errorMsg = "加载配置文件出错";
                break;
            case 1008611:
                errorMsg = "不支持的设备厂商";
                break;
            case 1008614:
                errorMsg = "异步处理中，等待结果返回";
                break;
            case 1008615:
                errorMsg = "反射调用出错";
                break;
            default:
                break;
        }
        Log.e(TAG, "[MSA] getDeviceIds result code" + ret + ",msg: " + errorMsg);
        if (this.listener != null) {
            listener.onError(errorMsg);
        }
    }

    /**
     * onReturnOAID may fire once with a saved value and again with a changed one; onError carries
     * the null-context text or the message chosen from the SDK result code.
     */
    public interface AppIdsUpdater {
        void onReturnOAID(String oaid);

        void onError(String error);
    }


    /**
     * 初始化 SDK。
     * */
    public void init(Context context){
        // Below P this returns without loading the library; exceptions from JLibrary.InitEntry are
        // printed and swallowed, so a failure is silent to the caller.
        if (!isAndroidVersionSupport()) {
            return;
        }
        try {
            JLibrary.InitEntry(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
