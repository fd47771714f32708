package com.ym.hetao.presenter

import android.view.View

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.R
import com.ym.hetao.contract.RegisterContract
import com.ym.hetao.model.RegisterModel
import com.ym.hetao.util.Utils

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

/**
 * register() checks its inputs in order and returns at the first failure, so only one toast shows
 * per attempt.
 */
class RegisterPresenter(private val iView: RegisterContract.IView) :
    RegisterContract.IPresenter {

    private val model = RegisterModel()

    // 注册界面的获取验证码
    override fun getCode(v: View) {
        // 如果手机号码为空或不合法则不会获取验证码
        if (iView.phone.isNotBlank() && Utils.isMobile(iView.phone)) {
            // The countdown starts before the request is sent, so it runs even if the request
            // fails.
            iView.getCodeCountDown(v)
            model.getCode(iView.phone, object : d<m> {
                override fun onResponse(call: b_2<m>, response: l<m>) {
                    if (response.c() != null) {
                        f.a(response.c()!!.toString())
                        // "msg" is shown for every reply, with no "code" check.
                        iView.showToast(response.c()!!.a("msg").b())
                    }
                }

                override fun onFailure(call: b_2<m>, t: Throwable) {
                    t.printStackTrace()
                }

            })
        } else {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
        }
    }

    // 提交注册
    override fun register() {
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
        // 密码为空或输入不一致
        if (iView.password.isBlank() || iView.passwordAgain.isBlank()) {
            iView.showToast(R.string.register_password_can_not_be_blank)
            return
        } else if (iView.password != iView.passwordAgain) {
            iView.showToast(R.string.register_inconsistent_entry_password)
            return
        }
        // Both password fields are sent, though they are already known to be equal here.
        model.register(
            iView.phone,
            iView.password,
            iView.passwordAgain,
            iView.code,
            object : d<m> {
                override fun onResponse(call: b_2<m>, response: l<m>) {
                    if (response.c() != null) {
                        f.a(response.c()!!.toString())
                        iView.showToast(response.c()!!.a("msg").b())
                        // The toast above shows for every reply; only "code" 0 counts as a
                        // successful registration.
                        if (response.c()!!.a("code").e() == 0){
                            iView.registerSuccess()
                        }
                    }
                }

                override fun onFailure(call: b_2<m>, t: Throwable) {
                    t.printStackTrace()
                }

            })
    }
}
