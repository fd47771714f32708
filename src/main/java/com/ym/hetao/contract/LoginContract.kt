/*
 * Roles for a login screen with code login, password login, password retrieval and a sign-in named
 * weixin. The view exposes phone, code and password fields through getters, so the presenter
 * methods take no form input; only getCode takes a View, and only weixin takes explicit values.
 * Model calls report through Retrofit JsonObject callbacks.
 */
package com.ym.hetao.contract

import android.view.View
import com.google.gson.JsonObject
import retrofit2.Callback

interface LoginContract {
    interface IView: IBaseContract.IView{
        fun getPhone(): String

        fun getCode(): String

        fun getPassword(): String

        fun getPasswordAgain(): String

        fun loginSuccess()

        fun retrieveSuccess()

        /**
         * Receives the View passed to the presenter's getCode, so the countdown can be shown on
         * that view.
         */
        fun getCodeCountDown(view: View)

        fun changeViewByType(type: Int)
    }

    interface IModel{
        fun isLogin(callback: Callback<JsonObject>)

        fun getCode(phone: String, callback: Callback<JsonObject>)

        fun loginCode(phone: String, code: String, callback: Callback<JsonObject>)

        fun loginPassword(phone: String, password: String, callback: Callback<JsonObject>)

        fun retrievePassword(phone: String, password: String, passwordAgain: String, code: String, callback: Callback<JsonObject>)

        fun weixin(openid: String, name: String, img: String, callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun getCode(view: View)

        fun loginCode()

        fun loginPassword()

        fun retrievePassword()

        fun weixin(openid: String, name: String, img: String)
    }
}
