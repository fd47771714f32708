/*
 * Covers a password change in two requests under the Login group. getCode posts the phone to
 * Verification, and submitUpdate posts password, repassword and yzm to Update_password. Both wrap
 * their fields with BaseApi.getBaseMap, return at once and report via the callback.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.ModifyPasswordContract
import com.ym.hetao.net.BaseApi
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class ModifyPasswordModel : ModifyPasswordContract.IModel {
    override fun getCode(phone: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost(
            "Login",
            "Verification",
            BaseApi.getBaseMap(
                mutableMapOf(
                    "phone" to phone
                )
            )
        ).enqueue(callback)
    }

    /**
     * No phone is sent here, unlike getCode. This method also does not compare repassword with
     * password.
     */
    override fun submitUpdate(password: String, repassword: String, yzm: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost(
            "Login",
            "Update_password",
            BaseApi.getBaseMap(
                mutableMapOf(
                    "password" to password,
                    "repassword" to repassword,
                    "yzm" to yzm
                )
            )
        ).enqueue(callback)
    }

}
