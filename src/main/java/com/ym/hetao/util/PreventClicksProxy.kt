/*
 * Debounces one wrapped listener. The timer lives in each proxy instance, so separate proxies do
 * not block each other.
 */
package com.ym.hetao.util

import android.os.SystemClock
import android.view.View

private const val MIN_CLICK_INTERVAL = 500L

/**
 * 防止重复点击：包住原来的 listener，距上次放行不足 MIN_CLICK_INTERVAL 毫秒的点击被丢弃
 */
class PreventClicksProxy(private val origin: View.OnClickListener) : View.OnClickListener {

    private var lastClickTime: Long? = null

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        if (last != null && now - last < MIN_CLICK_INTERVAL) {
            return
        }
        // Only passed taps move the timer. Taps at 0, 300 and 600 ms run at 0 and 600, because 600
        // - 0 reaches 500 while 300 - 0 does not.
        lastClickTime = now
        origin.onClick(v)
    }
}
