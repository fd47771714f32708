package com.ym.hetao.presenter

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.bean.Report
import com.ym.hetao.contract.ReportDetailContract
import com.ym.hetao.model.ReportDetailModel
import com.ym.hetao.util.GsonUtils

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class ReportDetailPresenter(private val iView: ReportDetailContract.IView):ReportDetailContract.IPresenter {

    private val model:ReportDetailModel = ReportDetailModel()

    override fun getUserResult() {
        model.getUserResult(object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    // Report data reaches the view only when "newest" is true; otherwise the view
                    // is left unchanged and no message shows.
                    if (response.c()!!.a("newest").h()){
                        iView.insertReportData(GsonUtils.gson.a(response.c(), Report::class.java))
                    }
                }
            }

            // Failures are only printed; the view gets no callback.
            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }
}
