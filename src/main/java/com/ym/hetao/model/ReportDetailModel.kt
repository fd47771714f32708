/*
 * Posts a parameterless request to User/User_result, the same action used by MyModel.getUserResult
 * and ReportModel. The call is enqueued, so the callback receives the result.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.ReportDetailContract
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class ReportDetailModel : ReportDetailContract.IModel {
    override fun getUserResult(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("User","User_result").enqueue(callback)
    }
}
