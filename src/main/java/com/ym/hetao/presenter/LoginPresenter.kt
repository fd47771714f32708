/*
 * Checks phone, code and password input read from the login view, sends each request through one
 * LoginModel, and reports the server's JSON reply back to the view. Each action reads its fields
 * from iView, checks them in a fixed order, and returns with a string-resource toast at the first
 * check that fails; otherwise it passes the values to the model with an anonymous
 * Callback<JsonObject>. Replies carry "msg" and "code", and code 0 is the only value treated as
 * success. onFailure only prints the stack trace, so the view is not told about network errors.
 */
package com.ym.hetao.presenter

import android.view.View

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.R
import com.ym.hetao.contract.LoginContract
import com.ym.hetao.model.LoginModel
import com.ym.hetao.util.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginPresenter(private val iView: LoginContract.IView) : LoginContract.IPresenter {
    /**
     * Built once in init and shared by every request method of this presenter.
     */
    private val model: LoginModel

    init {
        this.model = LoginModel()
    }

    /**
     * The countdown on v starts before the request is sent, so it runs even when the request later
     * fails. msg is shown for any non-null body whatever its code.
     */
    override fun getCode(v: View) {
        // isBlank catches both empty and whitespace-only input, and the || short-circuits. For "
        // " the blank test is true, so Utils.isMobile is never called.
        if (iView.getPhone().isBlank() || !Utils.isMobile(iView.getPhone())) {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
            return
        }

        iView.getCodeCountDown(v)
        model.getCode(iView.getPhone(), object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // Retrofit gives a null body() for non-2xx replies, so an HTTP error status shows
                // no toast at all.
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

    /**
     * The phone is checked before the code. With a bad phone and a blank code, only the phone
     * toast appears.
     */
    override fun loginCode() {
        if (iView.getPhone().isBlank() || !Utils.isMobile(iView.getPhone())) {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
            return
        }
        if (iView.getCode().isBlank()) {
            iView.showToast(R.string.register_verification_can_not_be_blank)
            return
        }

        model.loginCode(iView.getPhone(), iView.getCode(), object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    // The toast is skipped when msg is blank. A reply {"code":0,"msg":""} shows no
                    // toast but still calls loginSuccess.
                    if (!(response.body()!!.get("msg").asString == null || response.body()!!.get("msg").asString.isBlank())) {
                        iView.showToast(response.body()!!.get("msg").asString)
                    }
                    // Any code other than 0 leaves the user on the screen, with msg as the only
                    // feedback.
                    if (response.body()!!.get("code").asInt == 0) {
                        iView.loginSuccess()
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * The password is only tested for blank here. There is no length or format rule.
     */
    override fun loginPassword() {
        if (iView.getPhone().isBlank() || !Utils.isMobile(iView.getPhone())) {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
            return
        }
        if (iView.getPassword().isBlank()) {
            iView.showToast(R.string.register_password_can_not_be_blank)
            return
        }

        model.loginPassword(iView.getPhone(), iView.getPassword(), object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    // Unlike loginCode, msg is shown even when it is blank.
                    iView.showToast(response.body()!!.get("msg").asString)
                    if (response.body()!!.get("code").asInt == 0) {
                        iView.loginSuccess()
                        // isLogin is sent only after loginSuccess has already been called. Its
                        // reply only reaches Logger.d, and the screen does not wait on it.
                        model.isLogin(object : Callback<JsonObject> {
                            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                                if (response.body() != null) {
                                    Logger.d(response.body()!!.toString())
                                }
                            }

                            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                                t.printStackTrace()
                            }
                        })

                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * There are four checks in order: phone, code, both passwords non-blank, then equal. For "abc"
     * and "abd" the blank test passes and the equality test shows the inconsistent-entry toast.
     */
    override fun retrievePassword() {
        if (iView.getPhone().isBlank() || !Utils.isMobile(iView.getPhone())) {
            iView.showToast(R.string.register_please_enter_correct_phone_number)
            return
        }
        if (iView.getCode().isBlank()) {
            iView.showToast(R.string.register_verification_can_not_be_blank)
            return
        }
        if (iView.getPassword().isBlank() || iView.getPasswordAgain().isBlank()) {
            iView.showToast(R.string.register_password_can_not_be_blank)
            return
        }
        if (iView.getPassword() != iView.getPasswordAgain()) {
            iView.showToast(R.string.register_inconsistent_entry_password)
            return
        }

        // Both password fields are sent even though they are equal by now. The argument order is
        // phone, password, passwordAgain, code.
        model.retrievePassword(iView.getPhone(), iView.getPassword(), iView.getPasswordAgain(), iView.getCode(), object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    iView.showToast(response.body()!!.get("msg").asString)
                    if (response.body()!!.get("code").asInt == 0) {
                        iView.retrieveSuccess()
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })

    }

    /**
     * No local checks are made. openid, name and img go to the model as received, and code 0 ends
     * in the same loginSuccess as the other login paths.
     */
    override fun weixin(openid: String, name: String, img: String) {

        model.weixin(openid, name, img, object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    iView.showToast(response.body()!!.get("msg").asString)
                    if (response.body()!!.get("code").asInt == 0) {
                        iView.loginSuccess()
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
