/*
 * Stores and reads values in the private preferences file share_data, always as strings. put
 * converts any value with toString, so a number put earlier comes back from get as its text, for
 * example 5 as "5", and callers must parse it.
 */
package com.ym.hetao.util

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences 存取；Java 中以 SPUtils.put(...) 等静态方式调用
 */
object SPUtils {
    private const val FILE_NAME = "share_data"

    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 以字符串保存 value（toString()）；调用方只存字符串
     */
    @JvmStatic
    fun put(context: Context, key: String, value: Any) {
        val editor = getSharedPreferences(context).edit()
        editor.putString(key, value.toString())
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a get right after put already sees the new value.
        editor.apply()
    }

    /**
     * 以字符串读取；没有该 key 时返回 defaultValue.toString()
     */
    @JvmStatic
    fun get(context: Context, key: String, defaultValue: Any): Any? {
        // The declared type is Any?, but the result is the stored String, or defaultValue's text
        // when key is absent.
        return getSharedPreferences(context).getString(key, defaultValue.toString())
    }

    @JvmStatic
    fun remove(context: Context, key: String) {
        getSharedPreferences(context).edit().remove(key).apply()
    }

    @JvmStatic
    fun contains(context: Context, key: String): Boolean {
        return getSharedPreferences(context).contains(key)
    }
}
