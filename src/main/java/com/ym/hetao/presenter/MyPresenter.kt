/*
 * Loads data for the "my" screen: profile info, the user's report, and an image upload. Each goes
 * through one MyModel call whose Retrofit callback turns the JSON body into a bean or a toast for
 * the view. The three methods share only the model, so they can be called in any order and their
 * replies may arrive in any order. Only uploadImg looks at "code". Failures are printed and
 * nothing is shown.
 */
package com.ym.hetao.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.bean.MyInfo
import com.ym.hetao.bean.Report
import com.ym.hetao.contract.MyContract
import com.ym.hetao.model.MyModel
import com.ym.hetao.util.GsonUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyPresenter(private val iView: MyContract.IView):MyContract.IPresenter {

    /**
     * Stateless as used here, with one instance for the presenter's lifetime.
     */
    private val model = MyModel()

    override fun getInfo() {
        model.getInfo(object : Callback<JsonObject>{

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body()!=null) {
                    Logger.d(response.body()!!.toString())
                    // The whole body() reply is mapped onto MyInfo without checking "code", so an
                    // error reply still reaches the view.
                    iView.insertDataToView(GsonUtils.gson.fromJson(response.body(), MyInfo::class.java))
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })

    }

    /**
     * Unlike ReportPresenter, there is no "newest" check, so whatever Gson maps from the body into
     * Report reaches insertReportData.
     */
    override fun getUserResult() {
        model.getUserResult(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    // Mapping uses the shared GsonUtils.gson instance, so any Report field naming
                    // rules configured there apply.
                    iView.insertReportData(GsonUtils.gson.fromJson(response.body(), Report::class.java))
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    /**
     * The base64 string goes to the model unchanged, and producing it is left to the caller.
     */
    override fun uploadImg(base64: String) {
        model.uploadImg(base64, object : Callback<JsonObject>{
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() != null) {
                    Logger.d(response.body()!!.toString())
                    // The msg is shown for every reply, and uploadSuccess follows only on code 0,
                    // so a reply with code 1 shows just the message.
                    iView.showToast(response.body()!!.get("msg").asString)
                    if (response.body()!!.get("code").asInt == 0){
                        iView.uploadSuccess()
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }
}
