/*
 * Sends the name typed in the view to ModifyNameModel and reports the JSON reply back through a
 * toast and, on code 0, modifySuccess. onFailure only prints the stack trace, so the view hears
 * nothing on network errors.
 */
package com.ym.hetao.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.contract.ModifyNameContract
import com.ym.hetao.model.ModifyNameModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ModifyNamePresenter(private val iView: ModifyNameContract.IView) : ModifyNameContract.IPresenter {
    /**
     * Created once in init and used for every submitUpdate call.
     */
    private val model: ModifyNameModel

    init {
        this.model = ModifyNameModel()
    }

    /**
     * iView.getName() goes to the model without checks. msg is shown for any response with a
     * non-null body(), but modifySuccess fires only for code 0.
     */
    override fun submitUpdate() {
        model.submitUpdate(iView.getName(), object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    iView.showToast(response.body()!!.get("msg").asString)
                    if (response.body()!!.get("code").asInt == 0) {
                        iView.modifySuccess()
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
