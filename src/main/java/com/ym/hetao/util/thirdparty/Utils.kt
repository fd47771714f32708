/*
 * Two helpers: one turns a Bitmap into bytes, the other builds a request tag from a type and the
 * current time.
 */
package com.ym.hetao.util.thirdparty

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * 第三方分享用的工具
 */
object Utils {

    /**
     * Bitmap 转为 PNG 字节数组，用作分享缩略图；needRecycle 为 true 时转换后回收 bmp
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG ignores the quality value 100, so the output is lossless and can be large for a
        // thumbnail.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        output.close()
        return result
    }

    /**
     * 请求的唯一标识：类型加当前时间戳
     */
    fun buildTransaction(type: String): String {
        // For example, "img" gives "img" followed by the current millis, so two calls in one
        // millisecond with the same type return the same string.
        return type + System.currentTimeMillis()
    }
}
