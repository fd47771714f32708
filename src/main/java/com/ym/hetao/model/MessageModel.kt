/*
 * Posts a parameterless request to User/User_news and enqueues it. The caller's callback receives
 * the JsonObject result or the failure asynchronously.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.MessageContract
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class MessageModel : MessageContract.IModel {
    override fun getUserNews(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("User","User_news").enqueue(callback)
    }
}
