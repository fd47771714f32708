package com.ym.hetao.presenter

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.bean.MyInfo
import com.ym.hetao.bean.Report
import com.ym.hetao.contract.MyContract
import com.ym.hetao.model.MyModel
import com.ym.hetao.util.GsonUtils

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

/**
 * Each method forwards one model call and passes the reply to iView.
 */
class MyPresenter(private val iView: MyContract.IView):MyContract.IPresenter {

    private val model = MyModel()

    override fun getInfo() {
        model.getInfo(object : d<m>{

            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c()!=null) {
                    f.a(response.c()!!.toString())
                    // The whole c() reply is mapped onto MyInfo without checking "code", so an
                    // error reply still reaches the view.
                    iView.insertDataToView(GsonUtils.gson.a(response.c(), MyInfo::class.java))
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                // Failures are only printed; the view gets no callback and no toast.
                t.printStackTrace()
            }

        })

    }

    override fun getUserResult() {
        model.getUserResult(object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    // Mapped onto Report without checking "code" or "newest", unlike
                    // ReportPresenter.
                    iView.insertReportData(GsonUtils.gson.a(response.c(), Report::class.java))
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    override fun uploadImg(base64: String) {
        model.uploadImg(base64, object : d<m>{
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    iView.showToast(response.c()!!.a("msg").b())
                    // The "msg" toast above shows for every reply; only "code" 0 calls
                    // uploadSuccess.
                    if (response.c()!!.a("code").e() == 0){
                        iView.uploadSuccess()
                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }
}
