/*
 * Presenter that asks WBLoginModel for WB user info with a token and uid and reports the outcome
 * to the view through a Retrofit callback. A transport error or an empty body ends in
 * getWBUserInfoFailure. A non-null JSON body is logged and then passed whole to
 * getWBUserInfoSuccess.
 */
package com.ym.hetao.util.thirdparty.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.util.thirdparty.contract.WBLoginContract
import com.ym.hetao.util.thirdparty.model.WBLoginModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WBLoginPresenter(iView: WBLoginContract.IView) : WBLoginContract.IPresenter {
    private val iView:WBLoginContract.IView
    private val model = WBLoginModel()

    init {
        this.iView = iView
    }

    override fun getWBUserInfo(token: String, uid: String) {
        // the token itself is a credential and is kept out of the log
        Logger.d("token:***")
        Logger.d("uid:"+uid)
        model.getWBUserInfo(token,uid, object : Callback<JsonObject> {

            // This runs when no HTTP response arrived. The view gets no error detail, only the
            // failure signal.
            override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                t.printStackTrace()
                iView.getWBUserInfoFailure()
            }

            // A null body() is a failure too.
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    // The whole body is logged before it is handed to the view.
                    Logger.d("getUserInfo:${it.toString()}")

                    it?.also {
                        iView.getWBUserInfoSuccess(it)
                    }
                } ?: iView.getWBUserInfoFailure()

            }

        })
    }
}
