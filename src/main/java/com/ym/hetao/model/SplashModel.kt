/*
 * Posts to Login/Weixin with name, openid and img, and to Login/Token with no fields. Both calls
 * enqueue and report via the callback.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.SplashContract
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class SplashModel : SplashContract.IModel {

    override fun weixin(
        name: String,
        openid: String,
        img: String,
        callback: Callback<JsonObject>
    ) {
        // Unlike LoginModel.weixin, this map is passed to doPost directly, not through
        // BaseApi.getBaseMap. The parameter order here is name, openid, img.
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Login","Weixin", mutableMapOf(
            "name" to name,
            "openid" to openid,
            "img" to img
        )).enqueue(callback)
    }

    override fun isLogin(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Login","Token").enqueue(callback)
    }

}
