package com.ym.hetao.presenter

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.bean.Report
import com.ym.hetao.contract.ReportContract
import com.ym.hetao.model.ReportModel
import com.ym.hetao.util.GsonUtils

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class ReportPresenter(private val iView: ReportContract.IView) : ReportContract.IPresenter {

    private val model = ReportModel()

    override fun getUserResult() {
        model.getUserResult(object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    // Same rule as ReportDetailPresenter: only a true "newest" fills the view,
                    // while MyPresenter maps Report without this check.
                    if (response.c()!!.a("newest").h()){
                        iView.insertReportData(GsonUtils.gson.a(response.c(), Report::class.java))
                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }
}
