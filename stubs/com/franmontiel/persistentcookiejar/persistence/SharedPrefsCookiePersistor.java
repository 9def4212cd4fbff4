package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (the franmontiel PersistentCookieJar
 * library): keeps persistent cookies in one SharedPreferences file.
 * Key: the cookie's identity, starting with its domain; value: Cookie.toString(), parsed back with
 * Cookie.parse against a URL on that domain.
 */
public class SharedPrefsCookiePersistor {

    private static final String PREFS_NAME = "CookiePersistence";

    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            Cookie cookie = decode(entry.getKey(), String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(key(cookie), cookie.toString());
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }

    /** domain|host-only|secure|path|name; a domain never holds '|', so it is the text before the first one. */
    private static String key(Cookie cookie) {
        return cookie.domain() + "|" + (cookie.hostOnly() ? "host" : "domain") + "|"
                + (cookie.secure() ? "secure" : "") + "|" + cookie.path() + "|" + cookie.name();
    }

    private static Cookie decode(String key, String text) {
        // host-only cookies carry no domain attribute: the URL's host gives it back
        String domain = key.substring(0, key.indexOf('|'));
        HttpUrl url = new HttpUrl.Builder().scheme("http").host(domain).build();
        return Cookie.parse(url, text);
    }
}
