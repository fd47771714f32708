/*
 * Forwards requests to EditModel and turns the JSON responses into view calls. getList maps the
 * whole body onto an Edit bean, while submit shows the server message and signals success only
 * when code is 0. A null body or a transport failure leads to no view call at all; failures only
 * print the stack trace.
 */
package com.ym.hetao.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.bean.Edit
import com.ym.hetao.contract.EditContract
import com.ym.hetao.model.EditModel
import com.ym.hetao.net.Constant
import com.ym.hetao.util.GsonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditPresenter(private val iView: EditContract.IView) : EditContract.IPresenter {

    private val model = EditModel()

    override fun getList() {
        model.getList(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let{
                    Logger.d(it.toString())
                    // Gson converts the JsonObject tree directly, so no string round trip is
                    // needed.
                    var edit = GsonUtils.gson.fromJson(response.body(), Edit::class.java)
                    iView.insertDataToView(edit)
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    override fun submit(answer: String) {
        model.submit(answer, object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    Logger.d(it.toString())
                    // The toast runs before the code check, so unsuccessful submits also show msg;
                    // a body lacking msg or code throws a NullPointerException from this callback.
                    iView.showToast(response.body()!!.get(Constant.MSG).asString)
                    if (it.get("code").asInt == 0) {
                        iView.submitSuccess();
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }
}
