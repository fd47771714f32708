package com.ym.hetao.contract

import com.google.gson.JsonObject as JsonResponse
import retrofit2.Callback

interface SplashContract {
    /**
     * Does not extend IBaseContract.IView, so it has no showToast. isLogin here receives a
     * Boolean.
     */
    interface IView{
        fun isLogin(loggedIn: Boolean)
    }

    interface IModel{
        fun isLogin(callback: Callback<JsonResponse>)

        fun weixin(name: String, openid: String, img: String, callback: Callback<JsonResponse>)
    }

    interface IPresenter{
        fun isLogin()

        fun weixin(name: String, openid: String, img: String)
    }
}
