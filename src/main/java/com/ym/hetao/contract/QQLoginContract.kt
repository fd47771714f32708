/*
 * Roles for fetching a QQ user profile with an access token, an open id and an app id. The view
 * gets the open id with the raw JSON, or a failure message.
 */
package com.ym.hetao.contract

import com.google.gson.JsonObject
import retrofit2.Callback

interface QQLoginContract {
    interface IView: IBaseContract.IView{
        fun getQQUserInfoSuccess(openId: String, info: JsonObject)

        fun getQQUserInfoFailure(message: String)
    }

    interface IModel{
        fun getUserInfo(accessToken: String, openId: String, appId: String, callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun getUserInfo(accessToken: String, openId: String, appId: String)
    }
}
