/*
 * Shows one message's detail, fetched through NewDetailPresenter, and lets the user share it to
 * QQ, WeChat chat, WeChat Moments or Weibo. onCreate reads the name and id extras that startTo or
 * startToByJPush put in the intent and passes them to the presenter. The presenter answers through
 * insertDataToView, which fills the title, renders the HTML body in the WebView and stores the
 * url, title and text that the share methods read. The toolbar share button opens a
 * SharePopupWindow, whose callbacks land in the onShare methods. Weibo and QQ results come back
 * through onActivityResult, which forwards them to the stored handler and listener.
 */
package com.ym.hetao.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.widget.LinearLayout
import com.orhanobut.logger.Logger
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.bean.NewDetail
import com.ym.hetao.contract.NewDetailContract
import com.ym.hetao.presenter.NewDetailPresenter
import com.ym.hetao.util.PreventClicksProxy
import com.ym.hetao.util.Utils
import com.ym.hetao.widget.SharePopupWindow
import kotlinx.android.synthetic.main.activity_new_detail.*
import java.util.ArrayList

/**
 * Bundle key under which both launch helpers store the name and onCreate reads it back; NEW_ID_KEY
 * below works the same way for the id.
 */
private const val NEW_NAME_KEY = "new_name_key"
private const val NEW_ID_KEY = "new_id_key"

/**
 * Serves as the presenter's view, the popup's share listener and Weibo's share callback, so all
 * three call back into this one activity.
 */
class NewDetailActivity : BaseActivity(), WbShareCallback, NewDetailContract.IView, SharePopupWindow.ShareListener {

    /**
     * Created on the first tap of the share button and reused afterwards.
     */
    private var sharePopupWindow: SharePopupWindow? = null
    /**
     * Null until insertDataToView runs; onShareQQ, onShareWX and onShareMoments do nothing while
     * it is null or blank.
     */
    private var shareUrl: String? = null
    private var shareTitle: String? = null
    private var shareContent: String? = null
    /**
     * Replaced on every Weibo share; onActivityResult forwards Weibo results only once it is
     * non-null.
     */
    private var shareHandler: WbShareHandler? = null
    private var mTencent: Tencent? = null
    /**
     * Created on the first QQ share; it is still null in onActivityResult if no QQ share has been
     * started.
     */
    private var qqShareListener: QQShareListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_detail)
        toolbar.setTitle(R.string.message_detail_title)
        toolbar.setTool(R.mipmap.homepage_nav_share)
        toolbar.setOnBackClickListener(View.OnClickListener { onBackPressed() })
        toolbar.setToolOnClickListener(
            PreventClicksProxy(View.OnClickListener {
                if (sharePopupWindow == null) {
                    sharePopupWindow = SharePopupWindow(this, this)
                }
                // The isShowing check stops a second tap from showing the popup again while it is
                // open, so the background is dimmed to half alpha only when the popup actually
                // appears.
                if (!sharePopupWindow!!.isShowing) {
                    this.sharePopupWindow!!.showAtLocation(ll_root, Gravity.BOTTOM, 0, 0)
                    Utils.setBackgroundAlpha(this, 0.5f)
                }
            })
        )

        // Both extras are required: a launch without the bundle or either key throws on the !!
        // here, so the activity must be started through startTo or startToByJPush.
        val newName = intent.extras!!.getString(NEW_NAME_KEY)
        val newId = intent.extras!!.getString(NEW_ID_KEY)
        // The presenter hands its result to insertDataToView, and the share fields stay null until
        // it does.
        presenter.getNewDetail(newId!!, newName!!)

        // TEXT_AUTOSIZING is applied only on API 19 and above. The wide viewport and overview
        // settings apply everywhere and fit the page to the screen width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        }
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
    }

    /**
     * Property initializers run at construction, before onCreate, so the presenter exists by the
     * time getNewDetail is called even though it is declared below.
     */
    private val presenter = NewDetailPresenter(this)

    override fun onShareQQ() {
        if (!shareUrl.isNullOrBlank()) {
            if (mTencent == null) {
                // The Tencent instance is built once and kept for later QQ shares.
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
            }
            // The image list holds one fixed icon URL, not an image taken from the detail.
            val imgUrlList = ArrayList<String>()
            imgUrlList.add("http://share.example/upload/share_icon.png")
            val params = Bundle()
            params.putInt("req_type", 1)
            // 用户点击分享消息的跳转URL
            params.putString("targetUrl", shareUrl)
            params.putString("title", shareTitle)
            params.putString("summary", shareContent)
            params.putString("appName", getString(R.string.app_name))
            params.putStringArrayList("imageUrl", imgUrlList)
            if (qqShareListener == null) {
                qqShareListener = QQShareListener()
            }
            mTencent!!.shareToQQ(this, params, qqShareListener)
        }
    }

    /**
     * Only logs results and ignores cancel. As a nested, not inner, class it holds no reference to
     * the activity.
     */
    class QQShareListener : IUiListener {
        override fun onComplete(p0: Any?) {
            Logger.i("p0:" + p0)
        }

        override fun onError(p0: UiError) {
            Logger.i("errorCode:" + p0.errorCode)
            Logger.i("errorDetail:" + p0.errorDetail)
            Logger.i("errorMessage:" + p0.errorMessage)
        }

        override fun onCancel() {

        }
    }

    override fun onShareWX() {
        if (!shareUrl.isNullOrBlank()) {
            val webpage = WXWebpageObject()
            webpage.webpageUrl = shareUrl
            val msg = WXMediaMessage(webpage)
            msg.title = shareTitle
            // Example: a 1500-character text becomes its first 1023 characters (indices 0 to
            // 1022), and text of 1024 characters or fewer passes through unchanged.
            if (shareContent!!.length > 1024) {
                msg.description = shareContent!!.subSequence(0, 1023).toString()
            } else {
                msg.description = shareContent
            }
            // The launcher icon is decoded, turned into thumbData bytes, then recycled, because
            // only the bytes are sent.
            val thumb = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            msg.thumbData = com.ym.hetao.util.thirdparty.Utils.bmpToByteArray(thumb, true)  // 设置缩略图
            thumb.recycle()
            //构造一个Req
            val req = SendMessageToWX.Req()
            req.transaction = com.ym.hetao.util.thirdparty.Utils.buildTransaction("webpage") //transaction字段用于唯一标识一个请求
            req.message = msg
            // Sends to a chat; onShareMoments builds the same message and differs only in using
            // WXSceneTimeline.
            req.scene = SendMessageToWX.Req.WXSceneSession
            //调用api接口，发送数据到微信
            var api: IWXAPI? = null
            // A new API object is created and registered on every share instead of being kept in a
            // field.
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
            api?.registerApp("YOUR_WX_APP_ID")
            api!!.sendReq(req)

        }
    }

    /**
     * Same message building as onShareWX, written with an early return instead of a wrapping if.
     */
    override fun onShareMoments() {
        if (shareUrl.isNullOrBlank()) return
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareUrl
        val msg = WXMediaMessage(webpage)
        msg.title = shareTitle
        if (shareContent!!.length > 1024) {
            msg.description = shareContent!!.subSequence(0, 1023).toString()
        } else {
            msg.description = shareContent
        }
        val thumb = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        msg.thumbData = com.ym.hetao.util.thirdparty.Utils.bmpToByteArray(thumb, true)  // 设置缩略图
        thumb.recycle()
        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = com.ym.hetao.util.thirdparty.Utils.buildTransaction("webpage") //transaction字段用于唯一标识一个请求
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        //调用api接口，发送数据到微信
        var api: IWXAPI? = null
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        api?.registerApp("YOUR_WX_APP_ID")
        api!!.sendReq(req)
    }

    /**
     * Installs the SDK and creates a new WbShareHandler on each call, replacing the one
     * onActivityResult forwards to. It has no blank check, so before insertDataToView the title,
     * text and url it sends are null.
     */
    override fun onShareWB() {
        // 快速集成步骤一：初始化
        WbSdk.install(this, AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"))
        // 快速集成步骤二：初始化分享实例
        shareHandler = WbShareHandler(this)
        // The handler is registered before shareMessage is called on it.
        shareHandler!!.registerApp()
        var weiboMessage = WeiboMultiMessage()
        val mediaObject = WebpageObject()
        mediaObject.title = shareTitle
        mediaObject.description = shareContent
        val thumb = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        mediaObject.thumbData = com.ym.hetao.util.thirdparty.Utils.bmpToByteArray(thumb, true)  // 设置缩略图
        mediaObject.actionUrl = shareUrl
        weiboMessage.mediaObject = mediaObject
        // 快速集成步骤四：执行微博分享
        shareHandler!!.shareMessage(weiboMessage, false)
    }

    /**
     * This and the two callbacks below are reached through doResultIntent in onActivityResult, and
     * each only shows a toast.
     */
    override fun onWbShareFail() {
        showToast("分享失败")
    }

    override fun onWbShareCancel() {
        showToast("取消分享")
    }

    override fun onWbShareSuccess() {
        showToast("分享成功")
    }

    /**
     * Stores the share fields from detail.msg, using its chinese field as the share text, then
     * fills the views.
     */
    override fun insertDataToView(detail: NewDetail) {
        shareUrl = detail.msg.url
        shareTitle = detail.msg.title
        shareContent = detail.msg.chinese
        Logger.i("this.shareContent:" + this.shareContent)
        tv_new_title.text = getString(R.string.message_detail_name_and_title, detail.msg.name, detail.msg.title)
        val htmlData = Utils.getHtmlData(detail.msg.content)
        // The body goes through Utils.getHtmlData and is loaded as UTF-8 HTML with a null base
        // URL.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null)
    }

    override fun onDestroy() {
        // Teardown runs in this order: load a blank page, clear history, remove child views,
        // detach from the parent, destroy, then call super. The cast requires the parent to be a
        // LinearLayout and throws ClassCastException otherwise.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.clearHistory()
        webView.removeAllViews()
        (webView.parent as LinearLayout).removeView(webView)
        webView.destroy()
        super.onDestroy()
    }

    /**
     * The Weibo handler gets the result first, then Tencent, which may receive a null listener if
     * no QQ share was made.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 微博分享结果回调
        if (null != shareHandler) {
            shareHandler!!.doResultIntent(data, this)
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
        // Only request code 10100, together with one of the result codes 10103, 10104 or 11103,
        // also goes through handleResultData; every other combination is ignored here.
        if (requestCode == 10100) {
            when (resultCode) {
                10103, 10104, 11103 ->
                    Tencent.handleResultData(data, qqShareListener)
                else -> {
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun startTo(context: Context, name: String, id: String) {
            // Builds an explicit intent from the caller's context, with both extras that onCreate
            // requires.
            val bundle = Bundle()
            bundle.putString(NEW_NAME_KEY, name)
            bundle.putString(NEW_ID_KEY, id)
            val newDetailIntent = Intent()
            newDetailIntent.setClass(context, NewDetailActivity::class.java)
            newDetailIntent.putExtras(bundle)
            context.startActivity(newDetailIntent)
        }

        @JvmStatic
        fun startToByJPush(context: Context, name: String, id: String) {
            val bundle = Bundle()
            bundle.putString(NEW_NAME_KEY, name)
            bundle.putString(NEW_ID_KEY, id)
            val newDetailIntent = Intent()
            newDetailIntent.setClass(context, NewDetailActivity::class.java)
            newDetailIntent.putExtras(bundle)
            // Same as startTo plus FLAG_ACTIVITY_NEW_TASK, which Android requires when the context
            // is not an Activity, such as a broadcast receiver or service.
            newDetailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(newDetailIntent)
        }
    }

}
