/*
 * Handles push broadcasts by their intent action, and only a tapped notification does any work.
 * For that action it reads a JSON string extra, takes its "id" and "name", and opens
 * NewDetailActivity through startToByJPush. The other three matched actions have empty branches
 * and are ignored.
 */
package com.ym.hetao.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.orhanobut.logger.Logger
import com.google.gson.JsonParser
import com.ym.hetao.activity.NewDetailActivity

private val TAG = NewsJPushReceiver::class.java.simpleName

class NewsJPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "cn.jpush.android.intent.REGISTRATION" -> {
            }
            "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
            }
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
            }
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                val extra = intent.extras.getString("cn.jpush.android.EXTRA")
                Logger.i("extra:$extra")
                // A missing or blank extra stops here, before any JSON parsing is tried.
                if (extra.isNullOrBlank()) return
                // The extra must be a JSON object holding "id" and "name" as strings.
                val jsonMap = JsonParser().parse(extra).asJsonObject
                val id = jsonMap.get("id").asString
                val name = jsonMap.get("name").asString
                NewDetailActivity.startToByJPush(context, name, id)
            }
        }
    }
}
