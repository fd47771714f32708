/*
 * Roles for a message screen. Unlike most views in these contracts, this IView does not extend the
 * base view, so it has no toast methods.
 */
package com.ym.hetao.contract

import com.google.gson.JsonObject
import com.ym.hetao.bean.Message
import com.ym.hetao.bean.News
import retrofit2.Callback

interface MessageContract {
    interface IView{
        fun insertData(message: Message)

        fun itemClickNews(news: News)
    }

    interface IModel{
        fun getUserNews(callback: Callback<JsonObject>)
    }

    interface IPresenter{
        fun getUserNews()
    }
}
