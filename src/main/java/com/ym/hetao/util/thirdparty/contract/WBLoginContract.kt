/*
 * Links the Weibo user-info lookup: the presenter takes a token and uid, the model reports through
 * a Retrofit Callback, and the view gets the JSON or a bare failure.
 */
package com.ym.hetao.util.thirdparty.contract

import com.google.gson.JsonObject
import retrofit2.Callback

interface WBLoginContract {
    interface IView {
        fun getWBUserInfoSuccess(jsonObject: JsonObject)

        fun getWBUserInfoFailure()
    }

    interface IModel {
        fun getWBUserInfo(token: String, uid: String, callback: Callback<JsonObject>)
    }

    interface IPresenter {
        fun getWBUserInfo(token: String, uid: String)
    }
}
