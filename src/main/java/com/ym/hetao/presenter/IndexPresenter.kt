/*
 * Issues five IndexModel requests, each answered on a Retrofit callback that reads the JSON body
 * and pushes the extracted data to IndexContract.IView. A null body is dropped silently, and a
 * transport failure only prints a stack trace, so the view hears nothing in either case. Most
 * handlers check for a numeric code of 0 before reading nested msg content, while the banner and
 * news handlers parse without any code check.
 */
package com.ym.hetao.presenter

import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ym.hetao.bean.Banner
import com.ym.hetao.bean.News
import com.ym.hetao.contract.IndexContract
import com.ym.hetao.model.IndexModel
import com.ym.hetao.net.Constant
import com.ym.hetao.util.GsonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IndexPresenter(private val iView: IndexContract.IView) : IndexContract.IPresenter {


    private val model =  IndexModel()

    override fun getBanner() {
        model.getBanner(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    Logger.d(it.toString())
                    // The body is turned back into a string and parsed whole into Banner, not a
                    // sub-field.
                    val banner = GsonUtils.gson.fromJson(response.body()!!.toString(), Banner::class.java)
                    iView.insertBanner(banner)
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        });
    }

    override fun getNews() {
        model.getNews(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    Logger.d(it.toString())
                    // Only the news array is parsed; the TypeToken keeps the List<News> element
                    // type that erasure would lose, and a body without a news key throws when
                    // deepCopy is called on null.
                    val newsList = GsonUtils.gson.fromJson<List<News>>(response.body()!!["news"].deepCopy()
                        , object : TypeToken<List<News>>() {}.type)
                    iView.insetNewsList(newsList)
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    override fun getTestResult() {
        model.getTestResult(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    Logger.d(response.body().toString())
                    // A nonzero code is ignored without telling the view.
                    if (response.body()!!["code"].asInt == 0) {
                        // Here msg is an object holding result; for example, a body
                        // {"code":0,"msg":{"result":"x"}} passes "x" to the view.
                        iView.insertTestResultData(response.body()!![Constant.MSG].asJsonObject[Constant.RESULT].asString)
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    override fun getTreatmentPlan() {
        model.getTreatmentPlan(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    Logger.d(it.toString())
                    if (it.get("code").asInt == 0) {
                        // This follows the same shape as getTestResult but reads treatment_plan
                        // instead of result from the msg object.
                        iView.insertTreatmentPlanData(it.get(Constant.MSG).asJsonObject["treatment_plan"].asString)
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    override fun judge() {
        model.judge(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    Logger.d(it.toString())
                    // judge is the only handler here that reports a nonzero code, showing msg as a
                    // plain string in a toast.
                    if (it.get("code").asInt == 0) {
                        iView.judgeSuccess()
                    } else {
                        iView.showToast(it.get(Constant.MSG).asString)
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }


}
