/*
 * Fetches a list from Editinfo/_List and posts an answer string to Editinfo/Submit. Only the
 * answer goes through BaseApi.getBaseMap. Both calls enqueue, so each returns at once and its
 * result reaches the caller through the callback.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.EditContract
import com.ym.hetao.net.BaseApi
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class EditModel : EditContract.IModel {
    override fun getList(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Editinfo","_List").enqueue(callback)
    }

    override fun submit(answer: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Editinfo","Submit", BaseApi.getBaseMap(mutableMapOf(
            "answer" to answer
        ))).enqueue(callback)
    }
}
