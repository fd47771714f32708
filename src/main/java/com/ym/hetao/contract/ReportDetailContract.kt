/*
 * Same shape as the report contract: one results fetch with no arguments, whose parsed Report goes
 * to insertReportData.
 */
package com.ym.hetao.contract

import com.google.gson.JsonObject
import com.ym.hetao.bean.Report
import retrofit2.Callback

interface ReportDetailContract {
    interface IView: IBaseContract.IView{
        fun insertReportData(report: Report)
    }

    interface IModel{
        fun getUserResult(callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun getUserResult()
    }
}
