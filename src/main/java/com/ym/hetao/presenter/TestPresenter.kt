/*
 * Connects TestModel's network calls to the TestContract view. getList loads a list of Test items
 * and hands it to the view, and submit sends an answer and reports the server's reply. Each method
 * passes the model a Retrofit Callback. A non-null JSON body is logged and then read, while a
 * failed call only prints its stack trace.
 */
package com.ym.hetao.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ym.hetao.bean.Test
import com.ym.hetao.contract.TestContract
import com.ym.hetao.model.TestModel
import com.ym.hetao.util.GsonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TestPresenter(private val iView: TestContract.IView) : TestContract.IPresenter {
    private val model = TestModel()

    override fun getList() {
        model.getList(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    Logger.d(it.toString())
                    val gson = GsonUtils.getGson()
                    // The "msg" field must be a JSON array of Test objects. The anonymous
                    // TypeToken subclass keeps the List<Test> element type, which erasure would
                    // otherwise drop, so Gson can build Test instances.
                    val list = gson.fromJson<List<Test>>(it.get("msg").asJsonArray, object: TypeToken<List<Test>>() {}.type)
                    iView.insertTestList(list)
                }
            }

            // On a network failure the view is never called, so it keeps whatever list it already
            // shows.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    /**
     * The answer string goes to the model unchanged, and the reply is read in onResponse below.
     */
    override fun submit(answer: String) {
        model.submit(answer, object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    Logger.d(it.toString())

                    // The toast shows for any non-null body(); submitSuccess runs only when "code"
                    // is exactly 0.
                    iView.showToast(it.get("msg").asString)
                    if (it.get("code").asInt == 0) {
                        iView.submitSuccess()
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

}
