/*
 * Drives the phone-number change screen by reading the phone and code from the view, checking them
 * locally and sending them through ModifyPhoneNumberModel. Each Retrofit callback reports back
 * through iView. getCode starts the view's countdown before the request goes out, so the countdown
 * runs whether or not the server answers. submitUpdate sends whatever code the view holds at that
 * moment, which normally came from an earlier getCode, and moves on only when the reply's "code"
 * is 0.
 */
package com.ym.hetao.presenter

import android.view.View

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.R
import com.ym.hetao.contract.ModifyPhoneNumberContract
import com.ym.hetao.model.ModifyPhoneNumberModel
import com.ym.hetao.util.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ModifyPhoneNumberPresenter(private val iView: ModifyPhoneNumberContract.IView) :
    ModifyPhoneNumberContract.IPresenter {

    /**
     * Created once per presenter and holds no state used here, so getCode and submitUpdate can run
     * in any order.
     */
    private val model = ModifyPhoneNumberModel()
    // 获取验证码
    override fun getCode(v: View) {
        // 如果手机号码为空或不合法则不会获取验证码
        if (iView.getPhone().isNotBlank() && Utils.isMobile(iView.getPhone())) {
            // The countdown starts on the pressed view v before the request is made, and a
            // rejected number never starts it.
            iView.getCodeCountDown(v)
            model.getCode(iView.getPhone(), object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.body() != null) {
                        Logger.d(response.body()!!.toString())
                        // The server "msg" is shown as it comes, with no "code" check, so a
                        // refusal and a success look the same here.
                        iView.showToast(response.body()!!.get("msg").asString)
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // A network failure is only printed, so the countdown keeps running and the
                    // user sees no message.
                    t.printStackTrace()
                }

            })
        } else {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
        }
    }

    // 提交修改
    override fun submitUpdate() {
        // 电话号码不合法
        if (iView.getPhone().isBlank() || !Utils.isMobile(iView.getPhone())) {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
            return
        }
        // 验证码为空
        if (iView.getCode().isBlank()) {
            iView.showToast(R.string.register_verification_can_not_be_blank)
            return
        }
        // Phone and code are read again from the view at send time, so a number edited after
        // getCode is the one sent.
        model.submitUpdate(iView.getPhone(), iView.getCode(), object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    // For example, a reply of {"code":0,"msg":""} shows no toast but still calls
                    // modifySuccess.
                    if (!response.body()!!.get("msg").asString.isNullOrBlank()) {
                        iView.showToast(response.body()!!.get("msg").asString)
                    }
                    // Any other code leaves the screen as it is, with at most the msg toast shown.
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
