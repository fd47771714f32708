/*
 * Handles WeChat SDK callbacks. onCreate creates and registers an IWXAPI, then passes the
 * launching intent to handleIntent with this activity as the handler, so the SDK calls onResp or
 * onReq. A successful auth response with the expected state is rebroadcast inside this app along
 * with its code. Cancel and denial show a toast. Every path through onResp ends by finishing the
 * activity.
 */
package com.ym.hetao.wxapi

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ym.hetao.base.BaseActivity

class WXEntryActivity: BaseActivity(), IWXAPIEventHandler {

    private var iWXApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.iWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        this.iWXApi?.registerApp("YOUR_WX_APP_ID")
        this.iWXApi?.handleIntent(intent, this)
    }

    /**
     * 用户操作后回调
     */
    override fun onResp(resp: BaseResp) {
        Logger.i("onResp:" + resp.errCode)
        val type: Int = resp.type
        Logger.i("type:$type")
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> when(type) {
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    try {
                        // The cast throws if the response is not a SendAuth.Resp, and the catch
                        // below absorbs that. A state that differs from the checked string
                        // finishes at once, with no broadcast.
                        if ((resp as SendAuth.Resp).state != "hsw") {
                            finish()
                            return
                        }

                        val bundle = Bundle()
                        bundle.putString("wx_code_key", resp.code)
                        // setPackage limits delivery to receivers in this app. The auth code is
                        // sent under the key wx_code_key.
                        sendBroadcast(Intent()
                                .setAction("com.hsw.WX.LOGIN.ACTION")
                                .setPackage(packageName)
                                .putExtras(bundle))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } // 登录
            BaseResp.ErrCode.ERR_USER_CANCEL -> Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show() // 取消
            BaseResp.ErrCode.ERR_AUTH_DENIED -> Toast.makeText(this, "被拒绝", Toast.LENGTH_SHORT).show() // 拒绝授权
        }
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

}
