/*
 * Posts a name to Login/Update_name, wrapping the single name field with BaseApi.getBaseMap. The
 * call is enqueued, so the outcome returns through the callback rather than to the caller.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.ModifyNameContract
import com.ym.hetao.net.BaseApi
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class ModifyNameModel : ModifyNameContract.IModel {
    override fun submitUpdate(name: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost(
            "Login",
            "Update_name",
            BaseApi.getBaseMap(
                mutableMapOf(
                    "name" to name
                )
            )
        ).enqueue(callback)
    }

}
