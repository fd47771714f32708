package com.ym.hetao.util.thirdparty.presenter

import com.a.a.f
import com.google.gson.m
import com.ym.hetao.util.thirdparty.contract.WXLoginContract
import com.ym.hetao.util.thirdparty.model.WXLoginModel

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class WXLoginPresenter(iView: WXLoginContract.IView) : WXLoginContract.IPresenter {
    private val iView : WXLoginContract.IView
    private val iModel = WXLoginModel()
    init{
        this.iView = iView
    }

    override fun getAccessToken(
        appid: String,
        secret: String,
        code: String
    ) {
        iModel.getAccessToken(appid,secret,code, object : d<m> {


            // Every onFailure in this class only prints the trace, so the view gets no callback
            // for these.
            override fun onFailure(call: b_2<m>?, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: b_2<m>, response: l<m>) {
                response.c()?.let {
                    // the body carries access and refresh tokens, so it is not logged
                    f.b("getAccessToken:<response received>")
                    // If an exception is thrown while reading the fields, it is caught here. The
                    // view then gets neither the success nor the failure callback.
                    try {
                        var errcode = it?.a("errcode")?.b()
                        var errmsg = it?.a("errmsg")?.b()
                        // Success is assumed when either errcode or errmsg is null or blank.
                        // Failure needs both to be present, so the errmsg passed to
                        // getAccessTokenFailure is never null or blank.
                        if (errcode.isNullOrBlank()||errmsg.isNullOrBlank()) {
                            var aceessToken: String = it.a("access_token").b()
                            var expires: String = it.a("expires_in").b()
                            var refresh_token: String = it.a("refresh_token").b()
                            var openid: String = it.a("openid").b()
                            var scope: String = it.a("scope").b()
                            iView.getAccessTokenSuccess(aceessToken,expires,refresh_token,openid,scope)
                        }
                        else{
                            iView.getAccessTokenFailure(errmsg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            }


        })
    }

    override fun getRefreshToken(appid: String, refresh_token: String) {
        iModel.getRefreshToken(appid,refresh_token,object : d<m> {
            override fun onFailure(call: b_2<m>?, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: b_2<m>, response: l<m>) {
                    response.c()?.let {
                        // the body carries access and refresh tokens, so it is not logged
                        f.b("getRefreshToken:<response received>")
                        // There is no try/catch here, unlike getAccessToken. An exception thrown
                        // while reading these fields leaves onResponse.
                        var errcode = it?.a("errcode")?.b()
                        var errmsg = it?.a("errmsg")?.b()
                        if (errcode.isNullOrBlank()||errmsg.isNullOrBlank()) {
                            var aceessToken: String = it.a("access_token").b()
                            var expires: String = it.a("expires_in").b()
                            var refresh_token: String = it.a("refresh_token").b()
                            var openid: String = it.a("openid").b()
                            var scope: String = it.a("scope").b()
                            iView.getRefreshTokenSuccess(aceessToken,expires,refresh_token,openid,scope)
                        }
                        else{
                            iView.getRefreshTokenFailure(errmsg)
                        }


                }


            }

        })
    }

    override fun authAccessToken(access_token: String, openid: String) {
            iModel.authAccessToken(access_token,openid,object : d<m> {
                override fun onFailure(call: b_2<m>?, t: Throwable) {
                    t.printStackTrace()
                }

                override fun onResponse(call: b_2<m>, response: l<m>) {
                    response.c()?.let {
                        f.b("authAccessToken:${it.toString()}")
                        var errcode = it?.a("errcode")?.b()
                        var errmsg = it?.a("errmsg")?.b()
                        // Here errcode "0" also counts as success. A body with errcode "0" and
                        // errmsg "ok" therefore reaches authAccessTokenSuccess, while
                        // getAccessToken would treat it as a failure.
                        if (errcode.isNullOrBlank()||errmsg.isNullOrBlank()||errcode=="0") {
                            iView.authAccessTokenSuccess()
                        }
                        else{
                            iView.authAccessTokenFailure(errmsg)
                        }

                    }

                }

            })
    }

    override fun getUserInfo(access_token: String, openid: String) {
        iModel.getUserInfo(access_token,openid,object : d<m> {
            override fun onFailure(call: b_2<m>?, t: Throwable) {
t.printStackTrace()
            }

            override fun onResponse(call: b_2<m>, response: l<m>) {
                response.c()?.let {
                   // Success is decided by the same errcode/errmsg rule as in getAccessToken. A
                   // caught exception means the view is not told.
                   try {
                       f.b("getUserInfo:${it.toString()}")
                       var errcode = it?.a("errcode")?.b()
                       var errmsg = it?.a("errmsg")?.b()
                       if (errcode.isNullOrBlank()||errmsg.isNullOrBlank()) {
                           // Inside let, it is non-null, so getUserInfoSuccess always receives the
                           // whole object rather than single fields.
                           it?.also {
                               iView.getUserInfoSuccess(it)
                           }

                       }
                       else{
                           iView.getUserInfoFailure(errmsg)
                       }
                   }
                   catch (e:Exception){
                       e.printStackTrace()
                   }

                }

            }

        })
    }
}
