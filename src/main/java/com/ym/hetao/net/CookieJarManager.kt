/*
 * Extends the shared-preferences cookie persistor so that each cookie is logged by name before
 * being stored, while loading still returns the cookies the parent has stored.
 */
package com.ym.hetao.net

import android.content.Context
import com.orhanobut.logger.Logger
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.Cookie

class CookieJarManager(private val context: Context) : SharedPrefsCookiePersistor(context) {

    override fun loadAll(): MutableList<Cookie> {
        for (cookie in super.loadAll()){
        }
        return super.loadAll()
    }

    /**
     * A null collection is passed straight to the parent without logging.
     */
    override fun saveAll(cookies: MutableCollection<Cookie>?) {
        cookies?.let {
            // Only the cookie name is logged; values may hold session tokens
            it.forEach { Logger.d("cookie;${it.name()}") }
        }
        super.saveAll(cookies)
    }
}
