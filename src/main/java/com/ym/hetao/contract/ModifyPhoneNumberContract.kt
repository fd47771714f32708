/*
 * Roles for changing the phone number: a code is requested for the phone from the view, then the
 * phone and code are submitted. getCodeCountDown receives the View that triggered the request.
 */
package com.ym.hetao.contract

import android.view.View
import com.google.gson.JsonObject
import retrofit2.Callback

interface ModifyPhoneNumberContract {
    interface IView: IBaseContract.IView{
        fun getPhone(): String

        fun getCode(): String

        fun getCodeCountDown(view: View)

        fun modifySuccess()
    }

    interface IModel{
        fun getCode(phone: String, callback: Callback<JsonObject>)

        fun submitUpdate(phone: String, code: String, callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun getCode(view: View)

        fun submitUpdate()
    }
}
