package com.ym.hetao

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.LinkedHashMap

private const val EXTRA_USERID = "com.hetao.service.extra.USERID"
private const val EXTRA_REGISTRATIONID = "com.hetao.service.extra.REGISTRATIONID"
private const val ACTION_BINDING_JPUSH = "com.hetao.service.action.BINDING_JPUSH"

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class BindingJPushIntentService : IntentService("BindingJPushIntentService") {

    companion object {

        /**
         * Starts this service to perform action bindingJPush with the given parameters.
         * If the service is already performing a task this action will be queued.
         *
         * @see IntentService
         */
        @JvmStatic
        fun startBindingJPush(context: Context, userId: String, registrationID: String) {
            val bundle = Bundle()
            bundle.putString(EXTRA_USERID, userId)
            bundle.putString(EXTRA_REGISTRATIONID, registrationID)
            val intent = Intent(context, BindingJPushIntentService::class.java).apply {
                action = ACTION_BINDING_JPUSH
                putExtras(bundle)
            }
            context.startService(intent)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_BINDING_JPUSH -> {
                val userId = intent.extras.getString(EXTRA_USERID)
                val registrationID = intent.extras.getString(EXTRA_REGISTRATIONID)
                handleActionBindingJPush(userId, registrationID)
            }
        }
    }

    /**
     * Handle action bindingJPush in the provided background thread with the provided
     * parameters.
     */
    private fun handleActionBindingJPush(userId: String, registrationID: String) {
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost("Push",
                "jpush", LinkedHashMap<String, String>().apply {
            put("u_id", userId)
            put("registration_id", registrationID)
        }).enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    Logger.d(it.toString())
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }


}
