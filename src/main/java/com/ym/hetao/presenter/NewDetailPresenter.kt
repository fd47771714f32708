/*
 * Fetches one news detail for the given id and name through NewDetailModel. When the reply's
 * "code" is 0, the whole body is mapped into NewDetail for the view. Any other code or a network
 * failure leaves the view unchanged and shows no message, with failures only printed.
 */
package com.ym.hetao.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.bean.NewDetail
import com.ym.hetao.contract.NewDetailContract
import com.ym.hetao.model.NewDetailModel
import com.ym.hetao.util.GsonUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewDetailPresenter(private val iView:NewDetailContract.IView): NewDetailContract.IPresenter {

    private val model = NewDetailModel()

    override fun getNewDetail(id: String, name: String) {
        // The id and name are passed to the model unchanged, with no blank check here.
        model.getNewDetail(id, name, object : Callback<JsonObject>{

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null){
                    Logger.d(response.body()!!.toString())
                    if (response.body()!!.get("code").asInt == 0){
                        iView.insertDataToView(GsonUtils.gson.fromJson(response.body()!!, NewDetail::class.java))
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }
}
