package com.ym.hetao.presenter

import android.view.View

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.R
import com.ym.hetao.contract.ModifyPasswordContract
import com.ym.hetao.model.ModifyPasswordModel
import com.ym.hetao.util.Utils

import kotlin.text.k

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class ModifyPasswordPresenter(private val iView: ModifyPasswordContract.IView) : ModifyPasswordContract.IPresenter {
    private val model: ModifyPasswordModel

    init {
        this.model = ModifyPasswordModel()
    }

    /**
     * Same order as LoginPresenter.getCode: phone check, then the countdown on v, then the
     * request. The countdown therefore starts before any reply arrives.
     */
    override fun getCode(v: View) {
        if (k.a(iView.phone) || !Utils.isMobile(iView.phone)) {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
            return
        }

        iView.getCodeCountDown(v)
        model.getCode(iView.phone, object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    iView.showToast(response.c()!!.a("msg").b())
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * The new password, its repeat and the code go to the model as entered, with no checks here.
     * msg is shown either way, but modifySuccess needs code 0.
     */
    override fun submitUpdate() {
        model.submitUpdate(iView.newPassword, iView.newPasswordAgain, iView.code, object : d<m> {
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
