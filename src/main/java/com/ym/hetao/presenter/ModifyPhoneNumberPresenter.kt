package com.ym.hetao.presenter

import android.view.View

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.R
import com.ym.hetao.contract.ModifyPhoneNumberContract
import com.ym.hetao.model.ModifyPhoneNumberModel
import com.ym.hetao.util.Utils

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

/**
 * Presenter for changing the phone number; all input is read from iView and checked before any
 * model call.
 */
class ModifyPhoneNumberPresenter(private val iView: ModifyPhoneNumberContract.IView) :
    ModifyPhoneNumberContract.IPresenter {

    private val model = ModifyPhoneNumberModel()
    // 获取验证码
    override fun getCode(v: View) {
        // 如果手机号码为空或不合法则不会获取验证码
        if (iView.phone.isNotBlank() && Utils.isMobile(iView.phone)) {
            // The countdown starts before the request is sent, so it keeps running even if the
            // request fails.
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
        } else {
            // A blank or invalid number only shows this toast; no countdown starts and no request
            // is sent.
            iView.showToast(R.string.register_please_enter_correct_phone_number)
        }
    }

    // 提交修改
    override fun submitUpdate() {
        // 电话号码不合法
        if (iView.phone.isBlank() || !Utils.isMobile(iView.phone)) {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
            return
        }
        // 验证码为空
        if (iView.code.isBlank()) {
            iView.showToast(R.string.register_verification_can_not_be_blank)
            return
        }
        // Reached only with a valid phone number and a non-blank code.
        model.submitUpdate(iView.phone, iView.code, object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    // A blank "msg" shows no toast here, while getCode shows "msg" without this
                    // check.
                    if (!response.c()!!.a("msg").b().isNullOrBlank()) {
                        iView.showToast(response.c()!!.a("msg").b())
                    }
                    // Only a "code" of 0 counts as success; any other value leaves the view
                    // unchanged after the toast.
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
