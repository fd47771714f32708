/*
 * Sends four parameterless POSTs to actions under the Login group, one per method. Each is
 * enqueued, so its result or failure reaches only the caller's callback. No field map is built, so
 * nothing passes through BaseApi.getBaseMap.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.ModifyAccountInformationContract
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class ModifyAccountInformationModel : ModifyAccountInformationContract.IModel {
    override fun clickModifyPhone(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Login", "Click_phone").enqueue(callback)
    }

    override fun clickModifyPassword(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Login", "Click_password").enqueue(callback)
    }

    override fun clickModifyName(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Login", "Click_name").enqueue(callback)
    }

    /**
     * Despite the method name, this posts to the Edits action of the Login group with no fields.
     */
    override fun logout(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Login", "Edits").enqueue(callback)
    }
}
