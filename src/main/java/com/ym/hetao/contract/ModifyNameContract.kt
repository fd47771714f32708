package com.ym.hetao.contract

import com.google.gson.JsonObject as JsonResponse
import retrofit2.Callback

class ModifyNameContract {
    interface IView: IBaseContract.IView{
        fun getName(): String

        fun modifySuccess()
    }

    interface IModel{
        fun submitUpdate(name: String, callback: Callback<JsonResponse>)
    }

    interface IPresenter{
        /**
         * Takes no argument, though the model call needs the name that IView.getName returns.
         */
        fun submitUpdate()
    }
}
