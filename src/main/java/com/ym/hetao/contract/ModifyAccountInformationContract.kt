package com.ym.hetao.contract

import com.google.gson.JsonObject as JsonResponse
import retrofit2.Callback

class ModifyAccountInformationContract {
    interface IView: IBaseContract.IView{
        fun logoutSuccess()

        fun clickModifyNameSuccess(name: String)

        fun clickModifyPhoneSuccess(phone: String)

        fun clickModifyPasswordSuccess(phone: String)
    }

    interface IModel{
        fun logout(callback: Callback<JsonResponse>)

        /**
         * The modify calls take no new value. The matching IView ...Success methods each receive
         * one String.
         */
        fun clickModifyName(callback: Callback<JsonResponse>)

        fun clickModifyPhone(callback: Callback<JsonResponse>)

        fun clickModifyPassword(callback: Callback<JsonResponse>)
    }

    interface IPresenter{
        fun logout()

        fun clickModifyName()

        fun clickModifyPhone()

        fun clickModifyPassword()
    }
}
