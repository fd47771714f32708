// Stand-in for PersistentCookieJar's CookiePersistor: the lasting store that holds the persistent
// cookies between runs of the app.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();

    /** Saves the cookies, each one replacing a stored cookie of the same name, domain and path. */
    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);
}
