/*
 * Loads account details for the modify screens and logs the user out, each through one shared
 * ModifyAccountInformationModel. Each clickModify* request checks code, and only on 0 does it pull
 * one value out of "msg" and pass it to the matching view success callback. The shape of "msg"
 * differs by request: the phone and password requests expect an array whose first element is an
 * object with "phone", while the name request expects an object with "name". logout shows msg and
 * calls logoutSuccess without regard to code.
 */
package com.ym.hetao.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.contract.ModifyAccountInformationContract
import com.ym.hetao.model.ModifyAccountInformationModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ModifyAccountInformationPresenter(private val iView: ModifyAccountInformationContract.IView) : ModifyAccountInformationContract.IPresenter {
    private val model: ModifyAccountInformationModel

    init {
        this.model = ModifyAccountInformationModel()
    }

    override fun clickModifyPhone() {
        model.clickModifyPhone(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    if (response.body()!!.get("code").asInt == 0) {
                        // Gson's get returns null for a missing key, so with no "msg" key the ?.
                        // chain ends without calling the view. Only element 0 of the array is
                        // read.
                        response.body()!!.get("msg")?.asJsonArray?.let {
                            it.get(0).asJsonObject?.let {
                                val phone = it.get("phone").asString
                                iView.clickModifyPhoneSuccess(phone)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    override fun clickModifyPassword() {
        model.clickModifyPassword(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    if (response.body()!!.get("code").asInt == 0) {
                        response.body()!!.get("msg")?.asJsonArray?.let {
                            // This uses the same reply shape as clickModifyPhone. The view
                            // receives the phone string, not any password value.
                            it.get(0).asJsonObject?.let {
                                val phone = it.get("phone").asString
                                iView.clickModifyPasswordSuccess(phone)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    override fun clickModifyName() {
        model.clickModifyName(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    if (response.body()!!.get("code").asInt == 0) {
                        // Here msg is read as an object rather than an array. Its "name" string is
                        // passed to the view.
                        response.body()!!.get("msg")?.asJsonObject?.let {
                            val name = it.get("name").asString
                            iView.clickModifyNameSuccess(name)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * The toast and logoutSuccess both run for any response with a non-null body(), before code
     * is looked at.
     */
    override fun logout() {
        model.logout(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    iView.showToast(response.body()!!.get("msg").asString)
                    iView.logoutSuccess()

                    if (response.body()!!.get("code").asInt == 0) {

                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
