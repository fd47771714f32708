/*
 * Roles for a profile screen that shows account info and reports and uploads an image as a base64
 * String. clickToReportDetail is overloaded, so either the newest report or a history entry can be
 * passed to it.
 */
package com.ym.hetao.contract

import com.google.gson.JsonObject
import com.ym.hetao.bean.MyInfo
import com.ym.hetao.bean.Report
import retrofit2.Callback

interface MyContract {
    interface IView: IBaseContract.IView{
        fun insertDataToView(info: MyInfo)

        fun insertReportData(report: Report)

        fun uploadSuccess()

        fun clickToReportDetail(newest: Report.NewestBean)

        fun clickToReportDetail(history: Report.HistoryBean)
    }

    interface IModel{
        fun getInfo(callback: Callback<JsonObject>)

        fun uploadImg(base64: String, callback: Callback<JsonObject>)

        fun getUserResult(callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun getInfo()

        fun uploadImg(base64: String)

        fun getUserResult()
    }
}
