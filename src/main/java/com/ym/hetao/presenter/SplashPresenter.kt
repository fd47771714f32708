package com.ym.hetao.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.contract.SplashContract
import com.ym.hetao.model.SplashModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashPresenter(private val iView: SplashContract.IView) : SplashContract.IPresenter {

    private val model = SplashModel()

    /**
     * The view is never notified here; the result only goes to Logger.d.
     */
    override fun weixin(name: String, openid: String, img: String) {
        model.weixin(name, openid, img, object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    Logger.d(it.toString())
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    /**
     * A response with code 0 tells the view true; any other code, or a failed call, tells it
     * false. A response with a null body() tells the view nothing.
     */
    override fun isLogin() {
        model.isLogin(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    Logger.d(it.toString())
                    iView.isLogin(it.get("code").asInt == 0)
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                iView.isLogin(false)
                t.printStackTrace()
            }

        })
    }
}
