/*
 * Roles for an account settings screen offering logout and name, phone and password actions. The
 * model calls take no input beyond a Retrofit JsonObject callback, and each of the view's
 * modify-success hooks receives one String.
 */
package com.ym.hetao.contract

import com.google.gson.JsonObject
import retrofit2.Callback

class ModifyAccountInformationContract {
    interface IView: IBaseContract.IView{
        fun logoutSuccess()

        fun clickModifyNameSuccess(name: String)

        fun clickModifyPhoneSuccess(phone: String)

        fun clickModifyPasswordSuccess(phone: String)
    }

    interface IModel{
        fun logout(callback: Callback<JsonObject>)

        fun clickModifyName(callback: Callback<JsonObject>)

        fun clickModifyPhone(callback: Callback<JsonObject>)

        fun clickModifyPassword(callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun logout()

        fun clickModifyName()

        fun clickModifyPhone()

        fun clickModifyPassword()
    }
}
