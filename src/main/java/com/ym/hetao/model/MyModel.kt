/*
 * Fetches user info by GET from User/Index and posts to User/User_result with no fields. It also
 * posts an image string to User/Upload_img, wrapped by BaseApi.getBaseMap. All three calls enqueue
 * and report via the callback.
 */
package com.ym.hetao.model

import com.google.gson.JsonObject
import com.ym.hetao.contract.MyContract
import com.ym.hetao.net.BaseApi
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Callback

class MyModel : MyContract.IModel {

    override fun getInfo(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doGet("User","Index").enqueue(callback)
    }

    override fun getUserResult(callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("User","User_result").enqueue(callback)
    }

    /**
     * This method does no encoding; the string is sent as-is under the img key.
     */
    override fun uploadImg(base64: String, callback: Callback<JsonObject>) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("User","Upload_img",BaseApi.getBaseMap(mutableMapOf(
            "img" to base64
        ))).enqueue(callback)
    }

}
