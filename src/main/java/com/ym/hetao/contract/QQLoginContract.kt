package com.ym.hetao.contract

import com.google.gson.JsonObject as JsonResponse
import retrofit2.Callback

interface QQLoginContract {
    interface IView: IBaseContract.IView{
        fun getQQUserInfoSuccess(openId: String, info: JsonResponse)

        fun getQQUserInfoFailure(message: String)
    }

    interface IModel{
        /**
         * The order is accessToken, openId, appId. They are all String, so a swap still compiles.
         */
        fun getUserInfo(accessToken: String, openId: String, appId: String, callback: Callback<JsonResponse>)
    }

    interface IPresenter{
        fun getUserInfo(accessToken: String, openId: String, appId: String)
    }
}
