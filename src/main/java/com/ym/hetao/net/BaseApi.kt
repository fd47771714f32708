/*
 * Copies the given options into a new mutable map, logs the result and returns it; getOptionsMap
 * returns an empty map when options is null.
 */
package com.ym.hetao.net

import com.orhanobut.logger.Logger

object BaseApi {

    fun getBaseMap(optionsMap: Map<String, String>): Map<String, String> =
            getOptionsMap(mutableMapOf(), optionsMap)


    private fun getOptionsMap(map: MutableMap<String, String>, options: Map<String, String>?): Map<String, String> {
        options?.let {
            for ((k, v) in options) {
                map.put(k, v)
            }
        }
        Logger.d("map:$map")
        return map
    }

}
