package com.ym.hetao.util

import com.google.gson.e
import com.google.gson.f

object GsonUtils {
    /**
     * Every call makes a new builder and a new instance; nothing is cached.
     */
    fun getGson(): e {
        val builder = f().apply {
            a()
        }
        return builder.b()
    }
}
