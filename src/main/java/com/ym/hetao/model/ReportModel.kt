/*
 * Posts a parameterless request to User/User_result and enqueues it. The JsonObject response or
 * the failure reaches the caller only through the callback.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.ReportContract
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class ReportModel : ReportContract.IModel {

    override fun getUserResult(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("User","User_result").enqueue(callback)
    }

}
