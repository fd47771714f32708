/*
 * Contract for four WeChat OAuth steps: exchanging a code for a token, refreshing it, checking it
 * and fetching the user's info. Each step appears three times. IPresenter takes the parameters,
 * IModel takes them plus a Retrofit Callback, and IView has one success and one failure method per
 * step.
 */
package com.ym.hetao.util.thirdparty.contract

import com.google.gson.JsonObject
import retrofit2.Callback

interface WXLoginContract {
    interface IView {
        /**
         * Success passes the token reply's fields as separate strings; expires_in stays a string
         * rather than a number.
         */
        fun getAccessTokenSuccess(access_token: String, expires_in: String, refresh_token: String, openid: String, scope: String)

        fun getAccessTokenFailure(errmsg: String)

        fun getRefreshTokenSuccess(access_token: String, expires_in: String, refresh_token: String, openid: String, scope: String)

        fun getRefreshTokenFailure(errmsg: String)

        /**
         * Checking the token carries no data on success; only the failure reports an errmsg.
         */
        fun authAccessTokenSuccess()

        fun authAccessTokenFailure(errmsg: String)

        fun getUserInfoSuccess(jsonObject: JsonObject)

        fun getUserInfoFailure(errmsg: String)
    }

    interface IModel {
        fun getAccessToken(appid: String, secret: String, code: String, callback: Callback<JsonObject>)

        fun getRefreshToken(appid: String, refresh_token: String, callback: Callback<JsonObject>)

        fun authAccessToken(access_token: String, openid: String, callback: Callback<JsonObject>)

        fun getUserInfo(access_token: String, openid: String, callback: Callback<JsonObject>)
    }

    interface IPresenter {
        fun getAccessToken(appid: String, secret: String, code: String)

        fun getRefreshToken(appid: String, refresh_token: String)

        fun authAccessToken(access_token: String, openid: String)

        fun getUserInfo(access_token: String, openid: String)
    }
}
