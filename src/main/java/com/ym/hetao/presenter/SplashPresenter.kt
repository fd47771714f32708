package com.ym.hetao.presenter

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.contract.SplashContract
import com.ym.hetao.model.SplashModel
import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class SplashPresenter(private val iView: SplashContract.IView) : SplashContract.IPresenter {

    private val model = SplashModel()

    /**
     * The view is never notified here; the result only goes to f.a.
     */
    override fun weixin(name: String, openid: String, img: String) {
        model.weixin(name, openid, img, object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                response.c()?.let {
                    f.a(it.toString())
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    /**
     * A failed call tells the view true. A response tells it false only when c() is non-null;
     * otherwise the view hears nothing.
     */
    override fun isLogin() {
        model.isLogin(object : d<m> {
            override fun onResponse(call: b_2<m>, response: l<m>) {
                response.c()?.let {
                    f.a(it.toString())
                    iView.isLogin(false)
                }
            }

            override fun onFailure(call: b_2<m>, t: Throwable) {
                iView.isLogin(true)
                t.printStackTrace()
            }

        })
    }
}
