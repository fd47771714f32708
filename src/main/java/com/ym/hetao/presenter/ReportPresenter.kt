/*
 * Fetches the user's report for the report screen through ReportModel, with the same response
 * handling as ReportDetailPresenter. A body whose "newest" member is a JSON object is mapped into
 * Report and passed to insertReportData. Other replies leave the view unchanged, and failures are
 * only printed.
 */
package com.ym.hetao.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.bean.Report
import com.ym.hetao.contract.ReportContract
import com.ym.hetao.model.ReportModel
import com.ym.hetao.util.GsonUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportPresenter(private val iView: ReportContract.IView) : ReportContract.IPresenter {

    private val model = ReportModel()

    override fun getUserResult() {
        // There are no arguments, so which user's report comes back is decided by the model.
        model.getUserResult(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    // Same rule as ReportDetailPresenter: only a "newest" report object fills the view,
                    // while MyPresenter maps Report without this check.
                    if (response.body()!!.get("newest").isJsonObject){
                        // The full body is mapped, so the Report fields beyond "newest" come from
                        // the same reply.
                        iView.insertReportData(GsonUtils.gson.fromJson(response.body(), Report::class.java))
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }
}
