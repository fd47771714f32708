/*
 * Holds the server base URLs and the key names used to read fields from JSON response bodies.
 */
package com.ym.hetao.net

object Constant {
    /** baseUrl */
    const val BASE_URL: String = "https://www.app-host.example/walnut/index/"

    const val PICASSO_BASE_URL: String = "http://www.app-host.example/walnut"

    /** status */
    const val STATUS: String = "status"

    const val RESULT = "result"

    /** msg */
    const val MSG: String = "msg"


}
