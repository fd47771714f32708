/*
 * Roles for a home screen that loads news, a banner, test-result text, treatment-plan text and a
 * judge check, each model call answering through a Retrofit JsonObject callback. The presenter
 * methods repeat the model ones without the callback, and the view receives the typed results or
 * judgeSuccess.
 */
package com.ym.hetao.contract

import com.google.gson.JsonObject
import com.ym.hetao.bean.Banner
import com.ym.hetao.bean.News
import retrofit2.Callback

class IndexContract {
    interface IView: IBaseContract.IView{
        /**
         * The list is nullable, so an implementation must handle a null list as well as an empty
         * one.
         */
        fun insetNewsList(newsList: List<News>?)

        fun insertBanner(banner: Banner)

        fun insertTestResultData(data: String)

        fun insertTreatmentPlanData(data: String)

        fun itemClickNews(news: News)

        fun judgeSuccess()
    }

    interface IModel{
        fun getNews(callback: Callback<JsonObject>)

        fun getBanner(callback: Callback<JsonObject>)

        fun getTestResult(callback: Callback<JsonObject>)

        fun getTreatmentPlan(callback: Callback<JsonObject>)

        fun judge(callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun getNews()

        fun getBanner()

        fun getTestResult()

        fun getTreatmentPlan()

        fun judge()
    }
}
