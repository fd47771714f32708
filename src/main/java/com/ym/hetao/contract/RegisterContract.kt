/*
 * Roles for registration. The view supplies the phone, the code and both password entries through
 * getters, and the model sends them with a JsonObject callback. getCodeCountDown receives the View
 * that requested the code.
 */
package com.ym.hetao.contract

import android.view.View
import com.google.gson.JsonObject
import retrofit2.Callback

interface RegisterContract {
    interface IView: IBaseContract.IView{
        fun getPhone(): String

        fun getCode(): String

        fun getPassword(): String

        fun getPasswordAgain(): String

        fun registerSuccess()

        fun getCodeCountDown(view: View)
    }

    interface IModel{
        fun getCode(phone: String, callback: Callback<JsonObject>)

        fun register(phone: String, password: String, passwordAgain: String, code: String, callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun getCode(view: View)

        fun register()
    }
}
