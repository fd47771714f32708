package com.ym.hetao.net

import com.orhanobut.logger.Logger

object BaseApi {

    fun getBaseMap(optionsMap: Map<String, String>): Map<String, String> =
            getOptionsMap(mutableMapOf(), optionsMap)


    private fun getOptionsMap(map: MutableMap<String, String>, map1: Map<String, String>?): Map<String, String> {
        map1?.let {
            for ((k, v) in map1) {
                map.put(k, v)
            }
        }
        Logger.d("map:$map")
        return map
    }

}
