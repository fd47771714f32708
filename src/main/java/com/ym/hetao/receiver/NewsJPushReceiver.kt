package com.ym.hetao.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.a.a.f
import com.google.gson.n
import com.ym.hetao.activity.NewDetailActivity

class NewsJPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only NOTIFICATION_OPENED does anything; the other three actions are accepted and
        // ignored.
        when (intent.action) {
            "cn.jpush.android.intent.REGISTRATION" -> {
            }
            "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
            }
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
            }
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                val extra = intent.extras.getString("cn.jpush.android.EXTRA")
                f.b("extra:$extra")
                // Return before parsing, so a missing or blank extra never reaches the parser.
                if (extra.isNullOrBlank()) return
                val jsonMap = n().a(extra).k()
                val id = jsonMap.a("id").b()
                val name = jsonMap.a("name").b()
                // The argument order is name, then id.
                NewDetailActivity.startToByJPush(context, name, id)
            }
        }
    }
}
