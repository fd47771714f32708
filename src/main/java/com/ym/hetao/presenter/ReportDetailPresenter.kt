/*
 * Loads the user's report for the detail screen through ReportDetailModel. A reply fills the view
 * only when its "newest" member is a JSON object, and then the whole body is mapped into Report.
 * Replies of any other shape and network failures change nothing on screen, with failures only
 * printed.
 */
package com.ym.hetao.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.bean.Report
import com.ym.hetao.contract.ReportDetailContract
import com.ym.hetao.model.ReportDetailModel
import com.ym.hetao.util.GsonUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportDetailPresenter(private val iView: ReportDetailContract.IView):ReportDetailContract.IPresenter {

    /**
     * The type is declared explicitly here, but the field works the same as in the other
     * presenters.
     */
    private val model:ReportDetailModel = ReportDetailModel()

    override fun getUserResult() {
        model.getUserResult(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    // Report data reaches the view only when "newest" is a report object; otherwise the view
                    // is left unchanged and no message shows.
                    if (response.body()!!.get("newest").isJsonObject){
                        // The whole body is mapped, not just "newest", so any other top-level
                        // fields of Report are filled as well.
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
