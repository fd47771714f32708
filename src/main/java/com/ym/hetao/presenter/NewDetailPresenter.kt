package com.ym.hetao.presenter

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.bean.NewDetail
import com.ym.hetao.contract.NewDetailContract
import com.ym.hetao.model.NewDetailModel
import com.ym.hetao.util.GsonUtils

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class NewDetailPresenter(private val iView:NewDetailContract.IView): NewDetailContract.IPresenter {

    private val model = NewDetailModel()

    override fun getNewDetail(id: String, name: String) {
        model.getNewDetail(id, name, object : d<m>{

            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null){
                    f.a(response.c()!!.toString())
                    // The detail reaches the view only when "code" is 0; any other value leaves
                    // the view without data or a message.
                    if (response.c()!!.a("code").e() == 0){
                        iView.insertDataToView(GsonUtils.gson.a(response.c()!!, NewDetail::class.java))
                    }
                }
            }

            // A failed request is only printed, so the view keeps its previous state.
            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }
}
