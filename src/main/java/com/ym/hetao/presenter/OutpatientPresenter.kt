package com.ym.hetao.presenter

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.bean.Diagnosis
import com.ym.hetao.contract.OutpatientContract
import com.ym.hetao.model.OutpatientModel
import com.ym.hetao.util.GsonUtils

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class OutpatientPresenter(private val iView: OutpatientContract.IView) :
    OutpatientContract.IPresenter {

    private val model = OutpatientModel()

    /**
     * Coordinates are passed as strings, longitude before latitude.
     */
    override fun getNewestDiagnosis(longitude: String, latitude: String) {
        model.getNewestDiagnosis(
            longitude,
            latitude,
            object : d<m> {

                override fun onResponse(call: b_2<m>, response: l<m>) {
                    if (response.c() != null) {
                        f.a(response.c()!!.toString())
                        // Both methods fill the view through the same insertDataToView with
                        // Diagnosis, so the view cannot tell which request answered.
                        iView.insertDataToView(GsonUtils.gson.a(response.c(), Diagnosis::class.java))
                    }
                }

                override fun onFailure(call: b_2<m>, t: Throwable) {
                    t.printStackTrace()
                }

            })
    }

    override fun getDiagnosis() {
        model.getDiagnosis(object : d<m> {

            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    // No "code" check here either; any non-null c() is mapped.
                    iView.insertDataToView(GsonUtils.gson.a(response.c(), Diagnosis::class.java))
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }
}
