/*
 * Reads a user profile from the QQ graph service using a Retrofit instance of its own instead of
 * the shared RetrofitUtils one. The three values are put into a map for QQLoginApi.getUserInfo,
 * and the call is enqueued to the callback.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.QQLoginContract
import com.ym.hetao.util.GsonUtils
import com.ym.hetao.util.thirdparty.QQLoginApi
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class QQLoginModel : QQLoginContract.IModel {

    /**
     * Built once per model instance, not per call. Retrofit requires a base URL that ends with a
     * slash.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl("https://graph.qq.com/")
        .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson))
        .build()

    override fun getUserInfo(
        access_token: String,
        openid: String,
        oauth_consumer_key: String,
        callback: Callback<JsonObject>
    ) {
        retrofit.create(QQLoginApi::class.java).getUserInfo(
            mutableMapOf(
                "access_token" to access_token,
                "openid" to openid,
                "oauth_consumer_key" to oauth_consumer_key
            )).enqueue(callback)
    }

}
