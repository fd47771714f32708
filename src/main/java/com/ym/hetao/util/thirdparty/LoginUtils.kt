/*
 * Starts WeChat's OAuth login through its open SDK and asks for the snsapi_userinfo scope.
 */
package com.ym.hetao.util.thirdparty

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object LoginUtils {

    /**
     * 拉起微信授权登录；授权结果由 wxapi.WXEntryActivity 收到，state 须与其检查的 "hsw" 一致
     */
    fun wxLogin(context: Context) {
        // The third argument turns on the SDK's signature check, and the same app id goes to both
        // createWXAPI and registerApp.
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true)
        api.registerApp("YOUR_WX_APP_ID")
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "hsw"
        api.sendReq(req)
    }
}
