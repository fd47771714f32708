package com.ym.hetao.presenter

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.contract.ModifyNameContract
import com.ym.hetao.model.ModifyNameModel

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class ModifyNamePresenter(private val iView: ModifyNameContract.IView) : ModifyNameContract.IPresenter {
    private val model: ModifyNameModel

    init {
        this.model = ModifyNameModel()
    }

    /**
     * iView.name goes to the model without checks. msg is shown for any response with a non-null
     * c(), but modifySuccess fires only for code 0.
     */
    override fun submitUpdate() {
        model.submitUpdate(iView.name, object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    iView.showToast(response.c()!!.a("msg").b())
                    if (response.c()!!.a("code").e() == 0) {
                        iView.modifySuccess()
                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
