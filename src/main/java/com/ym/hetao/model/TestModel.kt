/*
 * Fetches a list from Test/_List and posts an answer string to Test/Submit wrapped by
 * BaseApi.getBaseMap, mirroring EditModel but with the Test group. Both calls enqueue and return
 * results through the callback.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.TestContract
import com.ym.hetao.net.BaseApi
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class TestModel : TestContract.IModel {
    override fun getList(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Test","_List").enqueue(callback)
    }

    override fun submit(answer: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Test","Submit",
            BaseApi.getBaseMap(mutableMapOf(
                "answer" to answer
            ))
        ).enqueue(callback)
    }
}
