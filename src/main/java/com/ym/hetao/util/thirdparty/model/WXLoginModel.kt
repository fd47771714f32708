/*
 * Calls WeChat's sns OAuth endpoints on api.weixin.qq.com for the four steps of WXLoginContract
 * and passes each raw JSON reply, unparsed, to the caller's Callback. Every method builds the
 * service from the one retrofit instance and enqueues at once, so the calls are asynchronous and
 * the caller sets their order. The check and user-info steps take the access_token and openid that
 * a token reply supplies.
 */
package com.ym.hetao.util.thirdparty.model

import com.google.gson.JsonObject
import com.ym.hetao.util.GsonUtils
import com.ym.hetao.util.thirdparty.contract.WXLoginContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 微信开放平台的授权接口
 */
interface WXLoginApi {
    @GET("sns/oauth2/access_token?grant_type=authorization_code")
    fun getAccessToken(
        @Query("appid") appid: String,
        @Query("secret") secret: String,
        @Query("code") code: String
    ): Call<JsonObject>

    /**
     * The same pattern with grant_type=refresh_token: no code is needed, only the refresh_token
     * from an earlier token reply.
     */
    @GET("sns/oauth2/refresh_token?grant_type=refresh_token")
    fun getRefreshToken(
        @Query("appid") appid: String,
        @Query("refresh_token") refresh_token: String
    ): Call<JsonObject>

    /**
     * sns/auth takes the token and openid and returns its JSON unchanged; deciding validity is
     * left to the caller.
     */
    @GET("sns/auth")
    fun authAccessToken(
        @Query("access_token") access_token: String,
        @Query("openid") openid: String
    ): Call<JsonObject>

    @GET("sns/userinfo")
    fun getUserInfo(
        @Query("access_token") access_token: String,
        @Query("openid") openid: String
    ): Call<JsonObject>
}

class WXLoginModel : WXLoginContract.IModel {

    /**
     * Separate Retrofit bound to api.weixin.qq.com, so RetrofitUtils settings do not apply.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl("https://api.weixin.qq.com/")
        .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson))
        .build()

    /**
     * Each call creates the service anew. Retrofit hands HTTP error statuses to onResponse, so
     * onFailure sees only network or conversion failures.
     */
    override fun getAccessToken(appid: String, secret: String, code: String, callback: Callback<JsonObject>) {
        retrofit.create(WXLoginApi::class.java).getAccessToken(appid, secret, code).enqueue(callback)
    }

    override fun getRefreshToken(appid: String, refresh_token: String, callback: Callback<JsonObject>) {
        retrofit.create(WXLoginApi::class.java).getRefreshToken(appid, refresh_token).enqueue(callback)
    }

    override fun authAccessToken(access_token: String, openid: String, callback: Callback<JsonObject>) {
        retrofit.create(WXLoginApi::class.java).authAccessToken(access_token, openid).enqueue(callback)
    }

    override fun getUserInfo(access_token: String, openid: String, callback: Callback<JsonObject>) {
        retrofit.create(WXLoginApi::class.java).getUserInfo(access_token, openid).enqueue(callback)
    }
}
