package com.ym.hetao.presenter

import com.google.gson.m
import com.ym.hetao.contract.QQLoginContract
import com.ym.hetao.model.QQLoginModel

import retrofit2.b_2
import retrofit2.d
import retrofit2.l

class QQLoginPresenter(private val iView: QQLoginContract.IView): QQLoginContract.IPresenter {

    private val iModel = QQLoginModel()

    override fun getUserInfo(access_token:String, openid:String, oauth_consumer_key:String){
        iModel.getUserInfo(access_token, openid, oauth_consumer_key, object : d<m>{
            override fun onResponse(call: b_2<m>, response: l<m>) {
                if (response.c() != null) {
                    // openid comes from the request arguments, not from the reply, and c() is
                    // passed on unparsed.
                    iView.getQQUserInfoSuccess(openid, response.c()!!)
                }
            }

            // call is nullable here, unlike the other presenters; failures are only printed.
            override fun onFailure(call: b_2<m>?, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

}
