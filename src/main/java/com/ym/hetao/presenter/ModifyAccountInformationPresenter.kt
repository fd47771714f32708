package com.ym.hetao.presenter

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.contract.ModifyAccountInformationContract
import com.ym.hetao.model.ModifyAccountInformationModel

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class ModifyAccountInformationPresenter(private val iView: ModifyAccountInformationContract.IView) : ModifyAccountInformationContract.IPresenter {
    private val model: ModifyAccountInformationModel

    init {
        this.model = ModifyAccountInformationModel()
    }

    /**
     * For code 0, phone is read from msg through two nested lets. If either ?. step yields null,
     * clickModifyPhoneSuccess is skipped without a toast.
     */
    override fun clickModifyPhone() {
        model.clickModifyPhone(object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    if (response.c()!!.a("code").e() == 0) {
                        response.c()!!.a("msg")?.l()?.let {
                            it.a(0).k()?.let {
                                val phone = it.a("phone").b()
                                iView.clickModifyPhoneSuccess(phone)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    /**
     * Same chain as clickModifyPhone. The phone read here goes to clickModifyPasswordSuccess
     * instead.
     */
    override fun clickModifyPassword() {
        model.clickModifyPassword(object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    if (response.c()!!.a("code").e() == 0) {
                        response.c()!!.a("msg")?.l()?.let {
                            it.a(0).k()?.let {
                                val phone = it.a("phone").b()
                                iView.clickModifyPasswordSuccess(phone)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Unlike the two handlers above, name is read from msg with a single ?. step. If that step
     * yields null, clickModifyNameSuccess is skipped.
     */
    override fun clickModifyName() {
        model.clickModifyName(object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    if (response.c()!!.a("code").e() == 0) {
                        response.c()!!.a("msg")?.k()?.let {
                            val name = it.a("name").b()
                            iView.clickModifyNameSuccess(name)
                        }
                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * The toast and logoutSuccess both run for any response with a non-null c(), before code is
     * looked at.
     */
    override fun logout() {
        model.logout(object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    f.a(response.c()!!.toString())
                    iView.showToast(response.c()!!.a("msg").b())
                    iView.logoutSuccess()

                    if (response.c()!!.a("code").e() == 0) {

                    }
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
