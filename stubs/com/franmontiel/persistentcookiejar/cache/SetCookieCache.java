package com.franmontiel.persistentcookiejar.cache;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Stand-in for PersistentCookieJar's SetCookieCache (the in-memory cookie set of the
 * franmontiel PersistentCookieJar library).
 * One cookie per identity (name, domain, path, secure, host-only); a new cookie with the same
 * identity replaces the old one.
 */
public class SetCookieCache implements Iterable<Cookie> {

    private final Map<List<Object>, Cookie> cookies = new LinkedHashMap<>();

    public SetCookieCache() {
    }

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            List<Object> key = identity(cookie);
            // remove first so the replacing cookie moves to the end, like a fresh insert
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    /** Iterates the cookies; Iterator.remove drops one from the cache. */
    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }

    private static List<Object> identity(Cookie cookie) {
        return Arrays.asList(cookie.name(), cookie.domain(), cookie.path(), cookie.secure(), cookie.hostOnly());
    }
}
