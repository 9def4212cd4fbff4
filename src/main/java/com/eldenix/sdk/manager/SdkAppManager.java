/*
 * Holds SDK-wide settings in a lazily created singleton and reads string values from static fields
 * of a class named at init time. init must run before getResName, because it records the resource
 * class name and also tells UrlManager which class holds the URLs. The context is set separately
 * through setContext.
 */
package com.eldenix.sdk.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.eldenix.sdk.utils.util.Logger;

public class SdkAppManager {

    private static SdkAppManager instance;

    private Application application;
    private Context context;
    private Class<?> mClazz;
    private String mResClazzName;

    public static SdkAppManager getInstance(){
        if(instance == null){
            synchronized (SdkAppManager.class){
                if(instance == null){
                    instance = new SdkAppManager();
                }
            }
        }
        return instance;
    }


    /**
     * urlClass and resClass must be non-null; only their names are kept, and the classes are
     * loaded again by name on the first lookup.
     */
    public void init(Application application,Class urlClass,Class resClass){
        this.application = application;

        UrlManager.getInstance().setUrlClazzName(urlClass.getName());

        setResClazzName(resClass.getName());
    }

    /**
     * 根据反射获取var名称的值
     * @param classPackName 反射类路径
     * @param fieldName var字段名
     */
    private String getResName(String classPackName, String fieldName) {
        if(TextUtils.isEmpty(classPackName) || TextUtils.isEmpty(fieldName))
            return "";

        try{

            // The class is loaded on the first successful lookup and reused afterwards, even if
            // setResClazzName later names another class.
            if (this.mClazz == null) {
                this.mClazz = Class.forName(classPackName);
            }


            // Reads a static field (null receiver) by its trimmed name and stringifies it: an int
            // field holding 5 yields "5" and a null field yields "null". A missing field or class
            // lands in the catch and yields an empty string.
            return String.valueOf(mClazz.getDeclaredField(fieldName.trim()).get(null));
        }catch(Exception e){
            Logger.e("getResValue fail, fieldName:"+fieldName);
        }
        return "";
    }

    public Context getContext() {
        return context;
    }

    public String getResName(String fieldName){
        return getResName(mResClazzName,fieldName);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setResClazzName(String mResClazzName){
        this.mResClazzName = mResClazzName;
    }
}
