/*
 * Posts a phone number to Login/Verification, and in a separate call posts the phone with yzm to
 * Login/Update_phone. Each call wraps its fields with BaseApi.getBaseMap and enqueues, so results
 * return only via the callback.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.ModifyPhoneNumberContract
import com.ym.hetao.net.BaseApi
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class ModifyPhoneNumberModel : ModifyPhoneNumberContract.IModel {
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
     * Uses the same phone key as getCode. This method does not check that the two calls were made
     * with the same number.
     */
    override fun submitUpdate(phone: String, yzm: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost(
            "Login",
            "Update_phone",
            BaseApi.getBaseMap(mutableMapOf(
                "phone" to phone,
                "yzm" to yzm
            ))
        ).enqueue(callback)
    }

}
