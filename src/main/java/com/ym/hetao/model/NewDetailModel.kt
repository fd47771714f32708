/*
 * Posts an id and a name to User/News_status, wrapping them with BaseApi.getBaseMap. The call is
 * enqueued, so the JsonObject result or the failure arrives through the callback.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.NewDetailContract
import com.ym.hetao.net.BaseApi
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class NewDetailModel : NewDetailContract.IModel {
    override fun getNewDetail(id: String, name: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("User","News_status",
            BaseApi.getBaseMap(mutableMapOf(
                "id" to id,
                "name" to name
            ))
        ).enqueue(callback)
    }

}
