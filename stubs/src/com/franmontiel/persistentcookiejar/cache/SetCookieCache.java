// Stand-in for PersistentCookieJar's SetCookieCache: an in-memory cookie set in which a cookie
// with the same name, domain and path replaces the one held.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements CookieCache {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    private static String identity(Cookie cookie) {
        return cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            String key = identity(cookie);
            // Removed first so a replaced cookie moves to the end, as if newly set.
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    /** The iterator supports remove(), which the jar uses to drop expired cookies. */
    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }
}
