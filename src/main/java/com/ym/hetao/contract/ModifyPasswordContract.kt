package com.ym.hetao.contract

import android.view.View
import com.google.gson.JsonObject as JsonResponse
import retrofit2.Callback

interface ModifyPasswordContract {
    interface IView: IBaseContract.IView{
        fun getPhone(): String

        fun getCode(): String

        fun getNewPassword(): String

        fun getNewPasswordAgain(): String

        fun getCodeCountDown(view: View)

        fun modifySuccess()
    }

    interface IModel{
        fun getCode(phone: String, callback: Callback<JsonResponse>)

        /**
         * phone, code and password are all String, so the compiler does not check their order.
         */
        fun submitUpdate(phone: String, code: String, password: String, callback: Callback<JsonResponse>)
    }

    interface IPresenter{
        /**
         * Takes the View, the same as IView.getCodeCountDown.
         */
        fun getCode(view: View)

        fun submitUpdate()
    }
}
