/*
 * Handles sign-up in two POSTs under the Login group. getCode sends the phone to Verification, and
 * register sends phone, password, repassword and yzm to Register. Fields go through
 * BaseApi.getBaseMap, and each call returns at once with the outcome delivered via the callback.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.RegisterContract
import com.ym.hetao.net.BaseApi
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class RegisterModel : RegisterContract.IModel {
    override fun getCode(phone: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost(
            "Login",
            "Verification",
            BaseApi.getBaseMap(mutableMapOf(
                "phone" to phone
            ))
        ).enqueue(callback)
    }

    override fun register(
        phone: String,
        password: String,
        repassword: String,
        yzm: String,
        callback: Callback<JsonObject>
    ) {
        // This method does not compare password with repassword; both are sent as given.
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost(
            "Login",
            "Register",
            BaseApi.getBaseMap(mutableMapOf(
                "phone" to phone,
                "password" to password,
                "repassword" to repassword,
                "yzm" to yzm
            ))
        ).enqueue(callback)
    }

}
