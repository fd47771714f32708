/*
 * Sends two POSTs under the Service group: Diagnosis with no fields, and Newest_diagnosis with
 * longitude and latitude wrapped by BaseApi.getBaseMap. Both enqueue and answer through the
 * callback.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.OutpatientContract
import com.ym.hetao.net.BaseApi
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class OutpatientModel : OutpatientContract.IModel {
    override fun getDiagnosis(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Service", "Diagnosis").enqueue(callback)
    }

    /**
     * Coordinates travel as strings, passed unchanged. No parsing or range check happens here, so
     * their format is up to the caller.
     */
    override fun getNewestDiagnosis(longitude: String, latitude: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Service", "Newest_diagnosis",
        BaseApi.getBaseMap(
            mutableMapOf(
                "longitude" to longitude,
                "latitude" to latitude
            )
        )
        ).enqueue(callback)
    }
}
