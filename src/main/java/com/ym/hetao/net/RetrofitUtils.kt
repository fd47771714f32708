/*
 * Builds one process-wide OkHttp client and Retrofit instance, created lazily under a lock on the
 * first access to getInstance. The client keeps cookies in a set-backed cache over
 * CookieJarManager, so they persist in shared preferences, and it retries on connection failure.
 * Retrofit targets Constant.BASE_URL and parses bodies with the shared GsonUtils instance.
 */
package com.ym.hetao.net

import com.orhanobut.logger.Logger
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.ym.hetao.base.BaseApplication
import com.ym.hetao.util.GsonUtils
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitUtils {

    private val okHttpClient: OkHttpClient

    val retrofit: Retrofit

    /**
     * The constructor is private, so instances come only from getInstance; BaseApplication's
     * context must already be available on first use.
     */
    private constructor() {
        val cookieJar = PersistentCookieJar(SetCookieCache(), CookieJarManager(BaseApplication.getBaseApplicationContext()))
        okHttpClient = OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cookieJar(cookieJar)
                .addInterceptor(HttpLoggingInterceptor {
                    // With Level.NONE the interceptor passes traffic through without emitting
                    // anything, so this logger is never reached.
                    Logger.d(it)
                }.setLevel(HttpLoggingInterceptor.Level.NONE))
                .build()

        retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson))
                .build()
    }

    companion object {

        /**
         * Timeouts are in seconds and are converted to Long for the builder.
         */
        private val CONNECT_TIMEOUT = 10
        private val READ_TIMEOUT = 10
        private val WRITE_TIMEOUT = 10

        val getInstance: RetrofitUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RetrofitUtils() }
    }
}
