/*
 * Turns URL names into addresses by reading static fields of the class named through
 * setUrlClazzName, which SdkAppManager.init calls, and builds pages on top of them.
 * getFloatViewURL combines the base float URL, a menu-specific path and a signed query built from
 * UserInformation. startWebView opens such a URL in WebViewActivity. startGameBox opens the box
 * app, or its download page in a browser, using the context held by SdkAppManager and the package
 * values from InitConfigManager.
 */
package com.eldenix.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldenix.sdk.activity.WebViewActivity;
import com.eldenix.sdk.floatview.FloatMenuItem;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.NetworkUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.Md5Util;
import com.eldenix.sdk.utils.util.SDKUtil;

public class UrlManager {

    private static UrlManager instance;
    /**
     * Static cache of the URL class, loaded on the first successful lookup and reused for every
     * later name, even if setUrlClazzName changes afterwards.
     */
    private static Class<?> mClazz;
    private String mClazzPackageName;

    public static UrlManager getInstance(){
        if(null == instance){
            synchronized (UrlManager.class){
                if(null == instance){
                    instance = new UrlManager();
                }
            }
        }
        return instance;
    }

    public void setUrlClazzName(String mClazzPackageName){
        this.mClazzPackageName = mClazzPackageName;
    }

    /**
     * Returns an empty string when no class name is set yet, the name is empty, or the field
     * cannot be read.
     */
    public String getUrlByName(String fieldname){
        return getUrlByName(mClazzPackageName,fieldname);
    }


    /**
     * 根据反射获取var名称的值
     * @param classPackName 反射类路径
     * @param fieldName var字段名
     */
    private String getUrlByName(String classPackName, String fieldName) {
        if(TextUtils.isEmpty(classPackName) || TextUtils.isEmpty(fieldName))
            return "";

        try{

            if (mClazz == null) {
                mClazz = Class.forName(classPackName);
            }

            return String.valueOf(mClazz.getDeclaredField(fieldName.trim()).get(null));
        }catch(Exception e){
            Logger.e("getUrlValue fail, fieldName:"+fieldName);
        }
        return "";
    }


    public String getFloatViewURL(int intentType) {
        String url = getUrlByName("SDK_FLOAT_URL");
        String account = UserInformation.getInstance().getmUser().getLogin_account();
        String agentId = UserInformation.getInstance().getData_agent_id();
        String puid = UserInformation.getInstance().getData_agent_pid();
        String gameId = UserInformation.getInstance().getData_game_id();
        String server_id = UserInformation.getInstance().getData_server_id();
        // Seconds, not milliseconds, and part of the signed string.
        long timestamp = System.currentTimeMillis()/1000;

        Bundle mBundle = new Bundle();

        mBundle.putString("userid", account);
        mBundle.putString("pid", agentId);
        mBundle.putString("puid", puid);
        mBundle.putString("gid", gameId);
        mBundle.putString("sid", server_id);
        mBundle.putLong("time", timestamp);
        // The signature input joins account, pid, puid, time and the SGIN_KEY field value with no
        // separator; gid and sid are sent but not signed. For account "u1", pid "7", puid "0",
        // time 100 and key "K", the MD5 input is "u170100K", and a null part appears as the text
        // null.
        mBundle.putString("sign", Md5Util.md5("" + account + agentId + puid + timestamp + UrlManager.getInstance().getUrlByName("SGIN_KEY")));

        // Gift, notice, service, award and share append a path. Any other value, box included,
        // keeps the base URL.
        if (intentType == FloatMenuItem.FLOAT_MENU_INDEX_GIFT) {
            url += "/gift_bag";
        } else if (intentType == FloatMenuItem.FLOAT_MENU_INDEX_NOTICE) {
            url += "/news";
        } else if (intentType == FloatMenuItem.FLOAT_MENU_INDEX_SERVICE) {
            url += "/customer";
        } else if (intentType == FloatMenuItem.FLOAT_MENU_INDEX_AWARD) {
            url += "/welfare";
        } else if (intentType == FloatMenuItem.FLOAT_MENU_INDEX_SHARE) {
            url += "/get_mp";
        }
        // The bundle's keys become the query string appended to url once the path is chosen.
        HttpRequestEntity mHttpRequestEntity = new HttpRequestEntity(mBundle, false);
        url = NetworkUtils.parseMap2URLParams(url, mHttpRequestEntity);

        return url;
    }

    public void startGameBox() {
        // Uses the context stored through SdkAppManager.setContext, so that must be set first; the
        // download page opens only when openApp returns false.
        if(!SDKUtil.openApp(SdkAppManager.getInstance().getContext(),InitConfigManager.getInstance().getBoxPackageName())){
            downloadByBrowser(SdkAppManager.getInstance().getContext(),InitConfigManager.getInstance().getBoxPackageDownUrl());
        }

    }

    public void downloadByBrowser(Context context,String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // BROWSABLE limits the choice to apps that can open a link, such as browsers.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public void startWebView(Context context, String url, String title, Bundle bundle) {
        // A null context or an empty URL returns silently without opening anything.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Logger.i("new startWebView url="+url);
        Intent intent = new Intent(context,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title" , title);
        // putExtras runs after url and title are set, so a bundle holding either key replaces
        // them.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}
