/*
 * Loads diagnosis data for the outpatient screen in two ways: getNewestDiagnosis sends a longitude
 * and latitude, and getDiagnosis sends no arguments. Both map the body into Diagnosis and feed the
 * same insertDataToView, so when both are called, whichever reply arrives last decides what the
 * view shows. Failures are only printed.
 */
package com.ym.hetao.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.bean.Diagnosis
import com.ym.hetao.contract.OutpatientContract
import com.ym.hetao.model.OutpatientModel
import com.ym.hetao.util.GsonUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OutpatientPresenter(private val iView: OutpatientContract.IView) :
    OutpatientContract.IPresenter {

    private val model = OutpatientModel()

    /**
     * The coordinates are strings passed through unchanged, so any formatting is up to the caller.
     */
    override fun getNewestDiagnosis(longitude: String, latitude: String) {
        model.getNewestDiagnosis(
            longitude,
            latitude,
            object : Callback<JsonObject> {

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.body() != null) {
                        Logger.d(response.body()!!.toString())
                        // As in getDiagnosis, "code" is not checked and any non-null body is
                        // mapped.
                        iView.insertDataToView(GsonUtils.gson.fromJson(response.body(), Diagnosis::class.java))
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    t.printStackTrace()
                }

            })
    }

    /**
     * This call takes no location, unlike getNewestDiagnosis, yet fills the view through the same
     * method.
     */
    override fun getDiagnosis() {
        model.getDiagnosis(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    // No "code" check here either; any non-null body() is mapped.
                    iView.insertDataToView(GsonUtils.gson.fromJson(response.body(), Diagnosis::class.java))
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }
}
