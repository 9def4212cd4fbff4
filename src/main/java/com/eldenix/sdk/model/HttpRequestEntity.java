/*
 * Builds an ordered map of request parameters, or holds a parsed response object, for the SDK's
 * HTTP calls. The Bundle constructor chain fills the map in a fixed order. First comes optional
 * device info packed into one "deviceinfo" entry, then the common channel and game fields with an
 * MD5 sign, then the caller's Bundle values. Every common and device field is read from the
 * UserInformation singleton, so its init must have run first. The String constructor instead
 * copies the top-level keys of a JSON object.
 */
package com.eldenix.sdk.model;

import android.os.Bundle;

import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.utils.util.Md5Util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于接口返回值和请求参数封装
 */
public class HttpRequestEntity extends LinkedHashMap<String,Object> implements Serializable {

    /**
     * Common fields only, with no device info and no caller values.
     */
    public HttpRequestEntity() {
        this(null, true,false);
    }

    public HttpRequestEntity(Bundle bundle) {
        this(bundle, true,false);
    }

    public HttpRequestEntity(Bundle bundle,boolean isCommon){
        this(bundle,isCommon,false);
    }

    /**
     * Device info must come first because putDeviceParams clears the whole map; run later, it
     * would erase pid, gameid, sign and the bundle values. Bundle keys are put last, so a bundle
     * key such as "sign" replaces the computed one.
     */
    public HttpRequestEntity(Bundle bundle,boolean isCommon,boolean isDeviceInfo){
        if (isDeviceInfo) {
            putDeviceParams();
        }

        if (isCommon) {
            String agent_id = UserInformation.getInstance().getData_agent_id();
            put("pid", agent_id);
            put("puid", UserInformation.getInstance().getData_agent_pid());
            String game_id = UserInformation.getInstance().getData_game_id();
            put("gameid", game_id);
            // The sign is the MD5 of agent id, game id and the "SGIN_KEY" value from UrlManager,
            // joined with no separator, so it changes whenever any of the three changes.
            String md5Sign = Md5Util.md5(agent_id + game_id
                    + UrlManager.getInstance().getUrlByName("SGIN_KEY"));
            put("sign", md5Sign);
        }

        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                if (value == null || String.valueOf(value).isEmpty()) {
                    put(key, "");//如果出现null值，使用空来替换，由后台判断处理
                } else {
                    put(key, value);
                }
            }
        }
    }

    /**
     * Nested objects and arrays stay as JSONObject or JSONArray values. Invalid JSON leaves the
     * map empty after the stack trace is printed.
     */
    public HttpRequestEntity(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray names = jsonObject.names();
            // 空对象没有键名
            if (names == null) {
                return;
            }
            for (int i = 0; i < names.length(); i++) {
                Object key = names.get(i);
                Object value = jsonObject.opt(key.toString());
                put(key.toString(), value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void putDeviceParams(){
        put("IMEI", UserInformation.getInstance().getData_imei());
        put("ANDROIDID", UserInformation.getInstance().getData_android_id());
        put("LANGUAGE", UserInformation.getInstance().getData_language());
        put("MAC", UserInformation.getInstance().getData_mac());
        put("NET_TYPE", UserInformation.getInstance().getData_net_type());
        put("PACKAGE_NAME", UserInformation.getInstance().getData_package_name());
        put("OS_VERSION", UserInformation.getInstance().getData_os_version());
        put("OAID", UserInformation.getInstance().getData_oaid());
        put("PACKAGE_VERSION", UserInformation.getInstance().getData_package_version());
        put("PHONEBRAND", UserInformation.getInstance().getData_phone_brand());
        put("PHONEMF", UserInformation.getInstance().getData_phone_manufacturer());
        put("PHONE_MODEL", UserInformation.getInstance().getData_phone_model());
        put("SDK_VERSION", UserInformation.getInstance().getData_sdk_version());
        put("ACTIVATION_CODE", UserInformation.getInstance().getData_activation_code());
        put("DEVICE_CODE", UserInformation.getInstance().getData_device_code());
        put("RESOLUTION", UserInformation.getInstance().getData_screen_resolution());

        // Values are joined in insertion order, so each field's position in the string is fixed by
        // the put order above. A null field is appended as the text "null". With values a, b, c
        // the builder holds "a|b|c|", and cutting the last character gives "a|b|c".
        StringBuilder sb = new StringBuilder();
        Set<String> keySet = keySet();
        for (String key : keySet) {
            sb.append(get(key)).append("|");//将所有参数以"|"进行字符串拼接
        }
        clear();//清空map中所以的值并将字符串初始化拼接入map
        put("deviceinfo", sb.substring(0, sb.length() - 1));
    }
}
