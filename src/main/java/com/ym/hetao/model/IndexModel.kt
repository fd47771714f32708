/*
 * Issues parameterless GET requests to five actions under the Index group, one per method. Each
 * enqueues its call and returns at once, so several can be in flight together and their callbacks
 * may fire in any order.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.IndexContract
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class IndexModel : IndexContract.IModel {

    /**
     * A new IBaseApi proxy is created from the shared Retrofit instance on every call. The
     * callback later receives either the parsed JsonObject response or the failure.
     */
    override fun getBanner(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doGet("Index","Banner").enqueue(callback)
    }

    override fun getNews(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doGet("Index","News_list").enqueue(callback)
    }

    override fun getTestResult(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doGet("Index","Test_result").enqueue(callback)
    }

    override fun getTreatmentPlan(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doGet("Index","Treatment_plan").enqueue(callback)
    }

    override fun judge(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doGet("Index","judge").enqueue(callback)
    }

}
