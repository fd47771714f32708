/*
 * Passes access_token, openid and oauth_consumer_key to QQLoginModel's user-info request, then
 * gives the view the openid together with the raw JSON reply. Nothing is logged or checked for
 * "code", and a failure is only printed.
 */
package com.ym.hetao.presenter

import com.google.gson.JsonObject
import com.ym.hetao.contract.QQLoginContract
import com.ym.hetao.model.QQLoginModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QQLoginPresenter(private val iView: QQLoginContract.IView): QQLoginContract.IPresenter {

    private val iModel = QQLoginModel()

    override fun getUserInfo(access_token:String, openid:String, oauth_consumer_key:String){
        iModel.getUserInfo(access_token, openid, oauth_consumer_key, object : Callback<JsonObject>{
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    // openid comes from the request arguments, not from the reply, and body() is
                    // passed on unparsed.
                    iView.getQQUserInfoSuccess(openid, response.body()!!)
                }
            }

            // Here call is declared nullable, unlike the other presenters, and it is not used.
            override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

}
