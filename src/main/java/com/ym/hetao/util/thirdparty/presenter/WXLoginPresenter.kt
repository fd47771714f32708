/*
 * Presenter that sends four WX token and user requests through WXLoginModel and turns each
 * Retrofit result into a matching success or failure call on the view. No method depends on
 * another or on shared state; the class holds only the view and the model. Each response handler
 * counts a body as an error only when both errcode and errmsg are non-blank. When the body is
 * null, no view callback is made.
 */
package com.ym.hetao.util.thirdparty.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.util.thirdparty.contract.WXLoginContract
import com.ym.hetao.util.thirdparty.model.WXLoginModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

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
        iModel.getAccessToken(appid,secret,code, object : Callback<JsonObject> {


            // A transport failure reports the Throwable's toString text as the failure message.
            override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                t.printStackTrace()
                iView.getAccessTokenFailure(t.toString())
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    // the body carries access and refresh tokens, so it is not logged
                    Logger.i("getAccessToken:<response received>")
                    try {
                        var errcode = it?.get("errcode")?.asString
                        var errmsg = it?.get("errmsg")?.asString
                        // The success branch runs when either field is blank or absent. For
                        // example, {"errcode":40029,"errmsg":"invalid code"} goes to failure with
                        // "invalid code". A body that has no errcode goes to success.
                        if (errcode.isNullOrBlank()||errmsg.isNullOrBlank()) {
                            // Gson's get returns null for a missing key, so a missing field throws
                            // here. The exception is caught below and the view is not notified.
                            var aceessToken: String = it.get("access_token").asString
                            // A numeric expires_in such as 7200 is read as its text, "7200".
                            var expires: String = it.get("expires_in").asString
                            var refresh_token: String = it.get("refresh_token").asString
                            var openid: String = it.get("openid").asString
                            var scope: String = it.get("scope").asString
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
        iModel.getRefreshToken(appid,refresh_token,object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                t.printStackTrace()
                iView.getRefreshTokenFailure(t.toString())
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    response.body()?.let {
                        // the body carries access and refresh tokens, so it is not logged
                        Logger.i("getRefreshToken:<response received>")
                        // The parsing matches getAccessToken but has no try/catch, so a missing
                        // token field throws out of onResponse.
                        var errcode = it?.get("errcode")?.asString
                        var errmsg = it?.get("errmsg")?.asString
                        if (errcode.isNullOrBlank()||errmsg.isNullOrBlank()) {
                            var aceessToken: String = it.get("access_token").asString
                            var expires: String = it.get("expires_in").asString
                            var refresh_token: String = it.get("refresh_token").asString
                            var openid: String = it.get("openid").asString
                            var scope: String = it.get("scope").asString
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
            iModel.authAccessToken(access_token,openid,object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                    t.printStackTrace()
                    iView.authAccessTokenFailure(t.toString())
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    response.body()?.let {
                        Logger.i("authAccessToken:${it.toString()}")
                        var errcode = it?.get("errcode")?.asString
                        var errmsg = it?.get("errmsg")?.asString
                        // An errcode of "0" also counts as success. For example,
                        // {"errcode":0,"errmsg":"ok"} reads as "0" and succeeds, while
                        // {"errcode":42001,"errmsg":"expired"} fails with "expired".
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
        iModel.getUserInfo(access_token,openid,object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
t.printStackTrace()
                iView.getUserInfoFailure(t.toString())
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // Here the whole JsonObject goes to the view when no error pair is present. The
                // body is not split into fields.
                response.body()?.let {
                   try {
                       Logger.i("getUserInfo:${it.toString()}")
                       var errcode = it?.get("errcode")?.asString
                       var errmsg = it?.get("errmsg")?.asString
                       if (errcode.isNullOrBlank()||errmsg.isNullOrBlank()) {
                           it?.also {
                               iView.getUserInfoSuccess(it)
                           }

                       }
                       else{
                           iView.getUserInfoFailure(errmsg)
                       }
                   }
                   catch (e:Exception){
                       // A body whose errcode or errmsg is not a primitive throws on asString and
                       // ends here without notifying the view.
                       e.printStackTrace()
                   }

                }

            }

        })
    }
}
