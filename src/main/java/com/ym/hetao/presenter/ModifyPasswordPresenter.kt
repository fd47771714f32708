/*
 * Gets a verification code for the phone in the view and submits a new password through one
 * ModifyPasswordModel. getCode works like the login screen's version: it checks the phone, starts
 * the countdown on v, and then shows the reply's msg. submitUpdate sends the two new-password
 * fields and the code, shows msg for any non-null body, and calls modifySuccess only for code 0.
 */
package com.ym.hetao.presenter

import android.view.View

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.R
import com.ym.hetao.contract.ModifyPasswordContract
import com.ym.hetao.model.ModifyPasswordModel
import com.ym.hetao.util.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ModifyPasswordPresenter(private val iView: ModifyPasswordContract.IView) : ModifyPasswordContract.IPresenter {
    private val model: ModifyPasswordModel

    init {
        this.model = ModifyPasswordModel()
    }

    override fun getCode(v: View) {
        // An empty or whitespace-only phone, or one rejected by Utils.isMobile, stops here before
        // any countdown or request.
        if (iView.getPhone().isBlank() || !Utils.isMobile(iView.getPhone())) {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
            return
        }

        // The countdown begins before the reply arrives, so a failed request still leaves it
        // running.
        iView.getCodeCountDown(v)
        model.getCode(iView.getPhone(), object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    iView.showToast(response.body()!!.get("msg").asString)
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    override fun submitUpdate() {
        // No blank or equality checks happen here. Both new-password values and the code go to the
        // model as read, so a mismatch is not caught by this presenter.
        model.submitUpdate(iView.getNewPassword(), iView.getNewPasswordAgain(), iView.getCode(), object : Callback<JsonObject> {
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
