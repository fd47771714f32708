package com.ym.hetao.util.thirdparty.presenter

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.util.thirdparty.contract.WBLoginContract
import com.ym.hetao.util.thirdparty.model.WBLoginModel

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class WBLoginPresenter(iView: WBLoginContract.IView) : WBLoginContract.IPresenter {
    private val iView:WBLoginContract.IView
    private val model = WBLoginModel()

    init {
        this.iView = iView
    }

    override fun getWBUserInfo(token: String, uid: String) {
        // the token itself is a credential and is kept out of the log
        f.a("token:***")
        f.a("uid:"+uid)
        model.getWBUserInfo(token,uid, object : d<m> {

            override fun onFailure(call: b_2<m>?, t: Throwable) {
                t.printStackTrace()
            }

            // The view hears only of a non-null c() result. When it is null, or onFailure fires,
            // the view gets no callback.
            override fun onResponse(call: b_2<m>, response: l<m>) {
                response.c()?.let {
                    f.a("getUserInfo:${it.toString()}")

                    // Inside let, it is already non-null, so also always runs.
                    it?.also {
                        iView.getWBUserInfoSuccess(it)
                    }
                }

            }

        })
    }
}
