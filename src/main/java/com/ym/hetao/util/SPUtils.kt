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
     * 按 value 的类型保存；其他类型存为 toString()
     */
    @JvmStatic
    fun put(context: Context, key: String, value: Any) {
        val editor = getSharedPreferences(context).edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * 按 defaultValue 的类型读取，返回值与 defaultValue 同类型；没有该 key 时返回 defaultValue
     */
    @JvmStatic
    fun get(context: Context, key: String, defaultValue: Any): Any? {
        val sp = getSharedPreferences(context)
        return when (defaultValue) {
            is String -> sp.getString(key, defaultValue)
            is Int -> sp.getInt(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            else -> sp.getString(key, defaultValue.toString())
        }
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
