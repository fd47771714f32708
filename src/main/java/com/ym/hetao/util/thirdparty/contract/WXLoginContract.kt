package com.ym.hetao.util.thirdparty.contract

import com.google.gson.JsonObject as JsonResponse
import retrofit2.Callback

interface WXLoginContract {
    interface IView {
        fun getAccessTokenSuccess(access_token: String, expires_in: String, refresh_token: String, openid: String, scope: String)

        fun getAccessTokenFailure(errmsg: String)

        fun getRefreshTokenSuccess(access_token: String, expires_in: String, refresh_token: String, openid: String, scope: String)

        fun getRefreshTokenFailure(errmsg: String)

        fun authAccessTokenSuccess()

        fun authAccessTokenFailure(errmsg: String)

        fun getUserInfoSuccess(jsonObject: JsonResponse)

        fun getUserInfoFailure(errmsg: String)
    }

    interface IModel {
        fun getAccessToken(appid: String, secret: String, code: String, callback: Callback<JsonResponse>)

        fun getRefreshToken(appid: String, refresh_token: String, callback: Callback<JsonResponse>)

        fun authAccessToken(access_token: String, openid: String, callback: Callback<JsonResponse>)

        fun getUserInfo(access_token: String, openid: String, callback: Callback<JsonResponse>)
    }

    interface IPresenter {
        fun getAccessToken(appid: String, secret: String, code: String)

        fun getRefreshToken(appid: String, refresh_token: String)

        fun authAccessToken(access_token: String, openid: String)

        fun getUserInfo(access_token: String, openid: String)
    }
}
