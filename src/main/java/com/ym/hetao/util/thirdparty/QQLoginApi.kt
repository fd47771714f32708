/*
 * Declares one Retrofit GET on a relative path. Each map entry becomes a query parameter, and the
 * reply stays an untyped JsonObject.
 */
package com.ym.hetao.util.thirdparty

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * graph.qq.com 的用户信息接口，参数为 access_token、openid、oauth_consumer_key
 */
interface QQLoginApi {
    @GET("user/get_user_info")
    fun getUserInfo(@QueryMap params: Map<String, String>): Call<JsonObject>
}
