/*
 * Keeps one shared registry that maps integer request codes to BaseGameSDKCallback objects,
 * reached through a lazily created singleton. setCallback stores a non-null callback only for a
 * code that has none yet. getCallback returns the stored callback, or a fresh one whose methods do
 * nothing, so callers can report results without null checks. Both methods lock on the instance,
 * and the map is created in the same double-checked block that creates the instance.
 */
package com.eldenix.sdk.callback;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /**
     * Volatile so that a thread passing the unlocked first check sees a fully built instance, as
     * double-checked locking needs.
     */
    private static volatile CallbackManager instance;
    /**
     * Static and created only inside getInstance, so the map exists once getInstance has run.
     */
    private static Map<Integer, BaseGameSDKCallback> mCallbackMap;

    /* 单例模式获取实例对象 */
    public static CallbackManager getInstance() {
        // 双重校验
        if (null == instance) {
            synchronized (CallbackManager.class) {
                if (null == instance) {
                    mCallbackMap = new HashMap<>(); // 避免出现NPE(null pointer exception)
                    instance = new CallbackManager();
                }
            }
        }
        return instance;
    }

    public BaseGameSDKCallback getCallback(Integer code) {
        synchronized (this) {
            if (!mCallbackMap.containsKey(code) || mCallbackMap.get(code) == null) { // 如果不存在对应的回调方法或者回调方法为null
                return new BaseGameSDKCallback() {
                    @Override
                    public void onSuccess(int type, Bundle data) {

                    }

                    @Override
                    public void onFailure(int code, String reason) {

                    }
                };

            }

            return mCallbackMap.get(code);
        }
    }

    public void setCallback(final int requestCode, final BaseGameSDKCallback callback) {
        synchronized (this) {
            if (null != callback) {
                // The first registration wins: after setCallback(1, a) then setCallback(1, b),
                // getCallback(1) still returns a, and the second call is silently ignored.
                if (!mCallbackMap.containsKey(requestCode)) {
                    mCallbackMap.put(requestCode, callback);
                }
            } else {
                // A null callback is rejected with an exception instead of being stored.
                throw new RuntimeException("callback is null!");
            }
        }
    }
}
