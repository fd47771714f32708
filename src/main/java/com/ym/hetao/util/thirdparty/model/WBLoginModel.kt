/*
 * Calls the Weibo users/show endpoint with a token and uid and hands the raw JSON reply to the
 * caller's Callback. It uses its own Retrofit with the shared Gson instance.
 */
package com.ym.hetao.util.thirdparty.model

import com.google.gson.JsonObject
import com.ym.hetao.util.GsonUtils
import com.ym.hetao.util.thirdparty.contract.WBLoginContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 微博开放平台的用户信息接口
 */
interface WBLoginApi {
    /**
     * The path has no leading slash, so it resolves under the base URL, which Retrofit requires to
     * end in /.
     */
    @GET("2/users/show.json")
    fun getWBUserInfo(
        @Query("access_token") access_token: String,
        @Query("uid") uid: String
    ): Call<JsonObject>
}

class WBLoginModel : WBLoginContract.IModel {

    /**
     * Separate Retrofit bound to api.weibo.com, so RetrofitUtils settings do not apply.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl("https://api.weibo.com/")
        .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson))
        .build()

    override fun getWBUserInfo(token: String, uid: String, callback: Callback<JsonObject>) {
        // create builds a new service proxy on each call. enqueue returns at once, and on Android
        // the Callback later runs on the main thread.
        retrofit.create(WBLoginApi::class.java).getWBUserInfo(token, uid).enqueue(callback)
    }
}
