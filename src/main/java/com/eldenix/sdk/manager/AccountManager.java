/*
 * Keeps the list of saved login accounts, each a name and a token, as JSON of the form
 * {"accounts":[{"name":…,"token":…}]}. The list is stored in two places: a file written through
 * FileUtils and a SharedPreferences entry. Reads prefer the file and fall back to the preferences.
 * Writes go through accountList2Json, which updates the preferences, after which the caller saves
 * the same string to the file. When the singleton is created, accounts held only in the
 * preferences copy are merged back in, one addAccount call each.
 */
package com.eldenix.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.utils.image.FileUtils;
import com.eldenix.sdk.utils.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    /**
     * The same name is used for the account file and for the SharedPreferences file that holds the
     * JSON copy.
     */
    private static final String NAME_ACCOUNT_FILE = "eldenix_sdk.info";
    private static final String NAME_ACCOUNT_SP_KEY = "sq_sp_accounts";

    private static AccountManager instance;

    /**
     * The first call runs the constructor, and through it initAccount, which needs the
     * SdkAppManager context to be an Activity for FileUtils.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public AccountManager() {
        initAccount();
    }
    /**
     * When the preferences copy is non-empty and its text differs from the file, every account in
     * it is re-added. addAccount replaces a same-name entry and rewrites both stores, so after the
     * merge the stores hold the same text. Any exception, including a failed Activity cast, is
     * only logged.
     */
    private void initAccount(){
        try {
            Logger.i("[AccountManager] 检测账号是否需要合并");
            String account_file = FileUtils.readFile((Activity) SdkAppManager.getInstance().getContext(), NAME_ACCOUNT_FILE);
            String account_sp = getAccountPreferences(SdkAppManager.getInstance().getContext()).getString(NAME_ACCOUNT_SP_KEY, "");
            if (!TextUtils.isEmpty(account_sp) && !account_file.equals(account_sp)){
                Logger.i("[AccountManager] 检测到异账号，合并处理中");
                List<Account> account_sp_list = parseAccountJson2List(account_sp);
                for (Account account : account_sp_list) {
                    addAccount(SdkAppManager.getInstance().getContext(), account);

                }
            }
        } catch (Exception e){
            Logger.e("[AccountManager] 检测到异账号，合并异常！！！ 请注意检查log");
            e.printStackTrace();
        }
    }
    /**
     * Serializes the accounts in list order, writing "name" and "token" for each. It also stores
     * the result in SharedPreferences with apply, which writes asynchronously, and returns the
     * same string for the caller to save to the file.
     */
    public String accountList2Json(Context context, List<Account> accounts) {
        String accountInfo = "";
        try {
            JSONArray accountArray = new JSONArray();
            for (int i = 0; i < accounts.size(); i++) {
                JSONObject account = new JSONObject();
                String userName = accounts.get(i).getName();
                String userToken = accounts.get(i).getToken();

                account.put("name", userName);
                account.put("token", userToken);
                accountArray.put(account);
            }
            JSONObject accountInfoJson = new JSONObject();
            accountInfoJson.put("accounts", accountArray);
            accountInfo = accountInfoJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = getAccountPreferences(context).edit();
        editor.putString(NAME_ACCOUNT_SP_KEY, accountInfo);
        editor.apply();
        return accountInfo;
    }

    /**
     * Empty input, a missing or empty "accounts" array, or a JSONException all produce an empty
     * list rather than null. Accounts parsed before a bad element are kept. A missing name or
     * token becomes an empty string.
     */
    public List<Account> parseAccountJson2List(String jsonString) {
        List<Account> accounts = new ArrayList<Account>();

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject root = new JSONObject(jsonString);

                //解析多账户json串
                JSONArray accountArray = root.optJSONArray("accounts");
                if (accountArray != null && accountArray.length() > 0) {
                    for (int j = 0; j < accountArray.length(); j++) {
                        JSONObject accountJson = (JSONObject) accountArray.get(j);
                        String name = accountJson.optString("name", "");
                        String token = accountJson.optString("token", "");
                        accounts.add(new Account(name, token));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return accounts;
    }

    /**
     * An account with the same non-empty name is removed and the new one is appended, so the end
     * of the list holds the most recent. For example, [a, b, c] with b added becomes [a, c, b].
     * The loop breaks straight after the removal, so the iterator is never advanced over the
     * modified list. Saved entries with an empty name never match.
     */
    public void addAccount(Context context, Account account) {
        if (account == null) {
            return;
        }
        List<Account> accounts = getAccountsList(context);
        for (Account savedAccount : accounts) {
            if (!TextUtils.isEmpty(savedAccount.getName()) && savedAccount.getName().equals(account.getName())){
                accounts.remove(savedAccount);
                break;
            }
        }
        accounts.add(account);
        // The preferences are written first inside accountList2Json, and the file is then saved
        // with the identical string.
        String newAccountList = accountList2Json(context, accounts);
        try {
            FileUtils.saveFile((Activity) SdkAppManager.getInstance().getContext(), NAME_ACCOUNT_FILE, newAccountList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除某个账号
     */
    public void removeAccount(Context context, Account account) {
        if (account == null) {
            return;
        }
        // Only the first saved entry whose name matches is removed, using the same rule as
        // addAccount.
        List<Account> accounts = getAccountsList(context);
        for (Account savedAccount : accounts) {
            if (!TextUtils.isEmpty(savedAccount.getName()) && savedAccount.getName().equals(account.getName())){
                Logger.i("removeAccount:" + savedAccount.getName());
                accounts.remove(savedAccount);
                break;
            }
        }
        String newAccountList = accountList2Json(context, accounts);
        Logger.i("removeAccount，new accountInfo: " + newAccountList);
        try {
            FileUtils.saveFile((Activity) SdkAppManager.getInstance().getContext(), NAME_ACCOUNT_FILE, newAccountList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SharedPreferences getAccountPreferences(Context context) {
        return context.getSharedPreferences(NAME_ACCOUNT_FILE, Context.MODE_PRIVATE);
    }

    /**
     * 返回已经登录账号列表
     */
    public List<Account> getAccountsList(Context context) {
        List<Account> accounts = null;
        try {
            String account_json_file = FileUtils.readFile((Activity) context, NAME_ACCOUNT_FILE);
            String account_json_sp = getAccountPreferences(context).getString(NAME_ACCOUNT_SP_KEY, "");
            // A non-empty file wins. The preferences copy is used only when the file is empty.
            String accountInfo = TextUtils.isEmpty(account_json_file) ? account_json_sp : account_json_file;
            accounts = parseAccountJson2List(accountInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("getAccountsList exception!");
        }

        // Null only when the read or the parse threw an exception. Otherwise this is a list,
        // possibly empty.
        return accounts;
    }

    public Account getRecentlyLoginAccount(Context context) {
        List<Account> accountList = getAccountsList(context);
        if (accountList == null) {
            return null;
        }
        // Reversal happens in place on a freshly parsed list, so the last-appended account comes
        // first. For example, [a, c, b] returns b, and an empty list returns null.
        Collections.reverse(accountList);
        return accountList.size() > 0 ? accountList.get(0) : null;
    }
}
