/*
 * Runs the registration screen. getCode checks the phone, starts the view's countdown and asks
 * RegisterModel to send a code. register checks the phone, code and both password fields in a
 * fixed order, stopping at the first problem with one toast, and only then sends everything to the
 * model. The server msg is always toasted, and registerSuccess follows only when "code" is 0.
 */
package com.ym.hetao.presenter

import android.view.View

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.R
import com.ym.hetao.contract.RegisterContract
import com.ym.hetao.model.RegisterModel
import com.ym.hetao.util.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterPresenter(private val iView: RegisterContract.IView) :
    RegisterContract.IPresenter {

    private val model = RegisterModel()

    // 注册界面的获取验证码
    override fun getCode(v: View) {
        // 如果手机号码为空或不合法则不会获取验证码
        if (iView.getPhone().isNotBlank() && Utils.isMobile(iView.getPhone())) {
            // The countdown begins before the request, so it runs even if the request later fails.
            iView.getCodeCountDown(v)
            model.getCode(iView.getPhone(), object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.body() != null) {
                        Logger.d(response.body()!!.toString())
                        // The reply msg is shown without checking "code", whether the code was
                        // sent or refused.
                        iView.showToast(response.body()!!.get("msg").asString)
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // On network failure nothing is shown and the countdown continues.
                    t.printStackTrace()
                }

            })
        } else {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
        }
    }

    // 提交注册
    override fun register() {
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
        // 密码为空或输入不一致
        if (iView.getPassword().isBlank() || iView.getPasswordAgain().isBlank()) {
            iView.showToast(R.string.register_password_can_not_be_blank)
            return
        } else if (iView.getPassword() != iView.getPasswordAgain()) {
            iView.showToast(R.string.register_inconsistent_entry_password)
            return
        }
        // Both password entries are sent even though they are equal by now, followed by the code
        // last.
        model.register(
            iView.getPhone(),
            iView.getPassword(),
            iView.getPasswordAgain(),
            iView.getCode(),
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.body() != null) {
                        Logger.d(response.body()!!.toString())
                        iView.showToast(response.body()!!.get("msg").asString)
                        // Any non-zero code leaves the user on the screen with only the msg toast.
                        if (response.body()!!.get("code").asInt == 0){
                            iView.registerSuccess()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    t.printStackTrace()
                }

            })
    }
}
