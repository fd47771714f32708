// Stand-in for PersistentCookieJar's CookieCache: the in-memory cookie store the jar reads and
// writes for every request.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    /** Adds the cookies, each one replacing a held cookie of the same name, domain and path. */
    void addAll(Collection<Cookie> cookies);
}
