/*
 * Roles for a startup screen that checks login state and hands the view a Boolean, and that also
 * offers weixin sign-in. Here weixin takes name before openid.
 */
package com.ym.hetao.contract

import com.google.gson.JsonObject
import retrofit2.Callback

interface SplashContract {
    interface IView{
        fun isLogin(loggedIn: Boolean)
    }

    interface IModel{
        fun isLogin(callback: Callback<JsonObject>)

        fun weixin(name: String, openid: String, img: String, callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun isLogin()

        fun weixin(name: String, openid: String, img: String)
    }
}
