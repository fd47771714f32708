/*
 * Constant key strings for the wx access token, expiry, refresh token, openid and scope.
 */
package com.ym.hetao.util

object SPConstant {
    const val WX_ACCESS_TOKEN = "wx_access_token"
    const val WX_EXPIRES_IN = "wx_expires_in"
    const val WX_REFRESH_TOKEN = "wx_refresh_token"
    const val WX_OPENID = "wx_openid"
    const val WX_SCOPE = "wx_scope"
}
