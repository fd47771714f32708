package com.ym.hetao.presenter

import android.view.View

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.R
import com.ym.hetao.contract.LoginContract
import com.ym.hetao.model.LoginModel
import com.ym.hetao.util.Utils

import kotlin.text.k

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

/**
 * Presenter for the login screen. Each action reads its input from iView, stops with a toast at
 * the first failed check, and only then calls the model.
 */
class LoginPresenter(private val iView: LoginContract.IView) : LoginContract.IPresenter {
    private val model: LoginModel

    init {
        this.model = LoginModel()
    }

    /**
     * The countdown on v starts before the request is sent. Nothing here stops it when onFailure
     * fires, because that path only prints the trace.
     */
    override fun getCode(v: View) {
        // Every action in this class checks the phone first. Both failing tests give the same
        // toast.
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
     * Checks run in the order phone, then code, and only the first failing one shows a toast.
     */
    override fun loginCode() {
        if (k.a(iView.phone) || !Utils.isMobile(iView.phone)) {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
            return
        }
        if (k.a(iView.code)) {
            iView.showToast(R.string.register_verification_can_not_be_blank)
            return
        }

        model.loginCode(iView.phone, iView.code, object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    // Unlike the other handlers, msg is shown only when this test passes, so a
                    // null msg never reaches showToast.
                    if (!(response.c()!!.a("msg").b() == null || k.a(response.c()!!.a("msg").b()))) {
                        iView.showToast(response.c()!!.a("msg").b())
                    }
                    // loginSuccess fires only for code 0. Any other code leaves the screen
                    // unchanged, with msg as the only feedback.
                    if (response.c()!!.a("code").e() == 0) {
                        iView.loginSuccess()
                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    override fun loginPassword() {
        if (k.a(iView.phone) || !Utils.isMobile(iView.phone)) {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
            return
        }
        if (k.a(iView.password)) {
            iView.showToast(R.string.register_password_can_not_be_blank)
            return
        }

        model.loginPassword(iView.phone, iView.password, object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    iView.showToast(response.c()!!.a("msg").b())
                    if (response.c()!!.a("code").e() == 0) {
                        iView.loginSuccess()
                        // isLogin is sent only after loginSuccess has already been called. Its
                        // reply only reaches f.a, and the screen does not wait on it.
                        model.isLogin(object : d<m> {
                            override fun onResponse(call: b_2<m>, response: l<m>) {
                                if (response.c() != null) {
                                    f.a(response.c()!!.toString())
                                }
                            }

                            override fun onFailure(call: b_2<m>, t: Throwable) {
                                t.printStackTrace()
                            }
                        })

                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    override fun retrievePassword() {
        if (k.a(iView.phone) || !Utils.isMobile(iView.phone)) {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
            return
        }
        if (k.a(iView.code)) {
            iView.showToast(R.string.register_verification_can_not_be_blank)
            return
        }
        // Either field failing gives the same toast. The equality check below runs only once both
        // pass.
        if (k.a(iView.password) || k.a(iView.passwordAgain)) {
            iView.showToast(R.string.register_password_can_not_be_blank)
            return
        }
        if (iView.password != iView.passwordAgain) {
            iView.showToast(R.string.register_inconsistent_entry_password)
            return
        }

        // Both password copies go to the model, even though they were just checked to be equal.
        model.retrievePassword(iView.phone, iView.password, iView.passwordAgain, iView.code, object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    iView.showToast(response.c()!!.a("msg").b())
                    if (response.c()!!.a("code").e() == 0) {
                        iView.retrieveSuccess()
                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }
        })

    }

    /**
     * No input checks run here: openid, name and img go straight to the model.
     */
    override fun weixin(openid: String, name: String, img: String) {

        model.weixin(openid, name, img, object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    iView.showToast(response.c()!!.a("msg").b())
                    if (response.c()!!.a("code").e() == 0) {
                        iView.loginSuccess()
                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
