/*
 * Fetches the user's news through MessageModel and, when the reply's code is 0, maps the whole
 * reply body onto a Message using the shared GsonUtils.gson, then hands it to the view. A null
 * body or a non-zero code never reaches insertData, so the view keeps whatever it showed before.
 */
package com.ym.hetao.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.bean.Message
import com.ym.hetao.contract.MessageContract
import com.ym.hetao.model.MessageModel
import com.ym.hetao.util.GsonUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessagePresenter(private val iView: MessageContract.IView) : MessageContract.IPresenter {
    private val model: MessageModel

    init {
        this.model = MessageModel()
    }

    override fun getUserNews() {
        model.getUserNews(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    if (response.body()!!.get("code").asInt == 0) {
                        // The top-level JsonObject itself, not a nested field, is mapped.
                        // Message's fields therefore line up with the reply's top-level keys.
                        val message = GsonUtils.gson.fromJson(response.body(), Message::class.java)
                        iView.insertData(message)
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
