/*
 * Sends the requests under the Login group: requesting a code, logging in by code or by password,
 * resetting a password, checking the token and signing in with openid data. Each method puts its
 * arguments into a field map, wraps it with BaseApi.getBaseMap, posts through IBaseApi and
 * enqueues the call. The parameterless token check skips the map. No state is kept between calls,
 * and every result arrives only through the given callback.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.LoginContract
import com.ym.hetao.net.BaseApi
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class LoginModel : LoginContract.IModel {

    /**
     * Only the phone is sent here. The callback receives the server's JsonObject, not a value
     * returned from this method.
     */
    override fun getCode(phone: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Login", "Verification",
            BaseApi.getBaseMap(
                mutableMapOf(
                    "phone" to phone
                ))
        ).enqueue(callback)
    }

    override fun loginCode(phone: String, yzm: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Login", "Message_login",
            BaseApi.getBaseMap(
                mutableMapOf(
                    "phone" to phone,
                    "yzm" to yzm
                ))
        ).enqueue(callback)
    }

    /**
     * The password is passed as given; this method does no hashing, trimming or validation.
     */
    override fun loginPassword(phone: String, password: String, callback: Callback<JsonObject>) {
     RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost(
         "Login",
         "Login",
         BaseApi.getBaseMap(
             mutableMapOf(
                 "phone" to phone,
                 "password" to password
             )
         )
     ).enqueue(callback)
    }

    /**
     * Both password and repassword are sent unchanged; this method does not compare them.
     */
    override fun retrievePassword(phone: String, password: String, repassword: String, yzm: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost(
            "Login",
            "Retrieve",
            BaseApi.getBaseMap(
                mutableMapOf(
                    "phone" to phone,
                    "password" to password,
                    "repassword" to repassword,
                    "yzm" to yzm
                )
            )
        ).enqueue(callback)
    }

    /**
     * Sends no field map, unlike the other methods here, so nothing passes through
     * BaseApi.getBaseMap.
     */
    override fun isLogin(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Login", "Token").enqueue(callback)
    }

    /**
     * The map keys are fixed strings. Renaming a parameter leaves the request unchanged, but
     * renaming a key changes what is sent.
     */
    override fun weixin(openid: String, name: String, img: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Login", "Weixin",
            BaseApi.getBaseMap(
                mutableMapOf(
                "openid" to openid,
                "name" to name,
                "img" to img
            ))
        ).enqueue(callback)
    }

}
