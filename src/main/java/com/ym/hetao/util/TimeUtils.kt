/*
 * Turns a timestamp in seconds into a relative "hours ago" or "minutes ago" label, or into a
 * month/day clock time.
 */
package com.ym.hetao.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    //设置毫秒时间戳
    private const val minute = (60 * 1000).toLong()//1分钟
    private const val hour = 60 * minute//1小时
    private const val day = 24 * hour//1天
    private const val month = 31 * day//月
    private const val year = 12 * month//年

    fun getFullTimestampPHP(timestampPHP: Long): String {
        // The input is in seconds, so it is multiplied by 1000 to match Date's milliseconds.
        val timestamp = Date(timestampPHP * 1000).getTime()
        val currentTime = Date().getTime()
        val diffValue = currentTime - timestamp
        // For example, 7200 s ago gives 7,200,000 ms, so the result is "2小时前". Exactly 3,600,000
        // ms, or any future time, falls through to the date format.
        if (diffValue >= hour + 1 && diffValue <= day - 1) {
            return "${diffValue / hour}小时前"
        } else if (diffValue >= minute + 1 && diffValue <= hour - 1) {
            return "${diffValue / minute}分钟前"
        }
        return SimpleDateFormat("MM/dd HH:mm", Locale.CHINESE).format(Date(timestamp))
    }
}
