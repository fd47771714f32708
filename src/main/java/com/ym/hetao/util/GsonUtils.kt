package com.ym.hetao.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtils {
    /**
     * Every call makes a new builder and a new instance; nothing is cached.
     */
    fun getGson(): Gson {
        val builder = GsonBuilder().apply {
            setLenient()
        }
        return builder.create()
    }

    /** The same as getGson(), for callers that read it as a property. */
    val gson: Gson
        @JvmName("gson") get() = getGson()
}
