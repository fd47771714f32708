package com.ym.hetao.util.thirdparty.contract

import com.google.gson.JsonObject as JsonResponse
import retrofit2.Callback

interface WBLoginContract {
    interface IView {
        fun getWBUserInfoSuccess(jsonObject: JsonResponse)

        fun getWBUserInfoFailure()
    }

    interface IModel {
        fun getWBUserInfo(token: String, uid: String, callback: Callback<JsonResponse>)
    }

    interface IPresenter {
        fun getWBUserInfo(token: String, uid: String)
    }
}
