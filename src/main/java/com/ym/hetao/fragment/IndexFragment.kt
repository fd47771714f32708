/*
 * Runs the home tab: a banner carousel, a news list, a test-result line and a treatment-plan
 * flipper, plus a toolbar button that opens a share popup for QQ, WeChat chat, WeChat Moments and
 * Weibo. onViewCreated wires the views and then asks IndexPresenter for all four kinds of data.
 * The IndexContract.IView overrides put the data they are given into the views. Each share method
 * builds a request for its SDK. QQ and Weibo results come back through onActivityResult, which
 * hands them to the listener and handler kept in fields, so those fields stay null until their
 * share method has run at least once.
 */
package com.ym.hetao.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper

import com.orhanobut.logger.Logger
import com.hsw.bannerview.BannerView
import com.hsw.bannerview.ImageLoaderInterface
import com.squareup.picasso.Picasso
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
import com.ym.hetao.activity.EditActivity
import com.ym.hetao.activity.MainActivity
import com.ym.hetao.activity.NewDetailActivity
import com.ym.hetao.activity.TestActivity
import com.ym.hetao.adapter.NewsAdapter
import com.ym.hetao.base.BaseFragment
import com.ym.hetao.bean.Banner
import com.ym.hetao.bean.News
import com.ym.hetao.contract.IndexContract
import com.ym.hetao.presenter.IndexPresenter
import com.ym.hetao.util.PreventClicksProxy
import com.ym.hetao.util.Utils
import com.ym.hetao.widget.SharePopupWindow
import com.ym.hetao.widget.Toolbar

class IndexFragment : BaseFragment(), WbShareCallback, IndexContract.IView, SharePopupWindow.ShareListener {

    /**
     * Created on the first tap of the toolbar tool and reused after that; onDestroy clears it only
     * if it is showing at that moment.
     */
    private var sharePopupWindow: SharePopupWindow? = null
    /**
     * Shared by shareToQQ and onActivityResult so both report to the same listener; before the
     * first QQ share it is null and is passed on as null.
     */
    private var qqShareListener: QQShareListener? = null
    /**
     * Replaced by a new handler on every Weibo share; onActivityResult skips the Weibo step while
     * it is still null.
     */
    private var shareHandler: WbShareHandler? = null
    /**
     * Created once, on the first QQ share, and reused for later shares.
     */
    private var mTencent: Tencent? = null

    /**
     * Reloads the test result each time the fragment is shown again after being hidden; hiding it
     * starts no request.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            presenter.getTestResult()
        }
    }

    /**
     * Both are built when the fragment is constructed and get this fragment, so they live as long
     * as the fragment, not just its view.
     */
    private val presenter = IndexPresenter(this)
    private val newsAdapter = NewsAdapter(this)
    /**
     * One list reused for every banner update: it is cleared and refilled, then handed to
     * BannerView again.
     */
    private val banners = ArrayList<Banner.PicBean>()

    // The support library's Fragment has no requireView(); like it, this throws while there is no
    // view.
    private fun requireView(): View = view!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_index, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Sets up the toolbar with a title, no back button and the share icon as its tool.
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.index_title)
        requireView().findViewById<Toolbar>(R.id.toolbar).setDisplayBackEnabled(false)
        requireView().findViewById<Toolbar>(R.id.toolbar).setTool(R.mipmap.homepage_nav_share)
        requireView().findViewById<Toolbar>(R.id.toolbar).setToolOnClickListener(PreventClicksProxy(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (sharePopupWindow == null) {
                    // Throws if the fragment is not attached, because of activity!!.
                    sharePopupWindow = SharePopupWindow(this@IndexFragment.activity!!, this@IndexFragment)
                }
                // Checking isShowing keeps a second tap from showing the popup again while it is
                // already open.
                if (!sharePopupWindow!!.isShowing) {
                    // The cast means the host must be MainActivity; the popup sits at the bottom,
                    // anchored to that activity's bnvNav.
                    sharePopupWindow!!.showAtLocation((this@IndexFragment.activity as MainActivity).bnvNav, Gravity.BOTTOM, 0, 0)
                    // Dims the host window to half alpha while the popup is open.
                    Utils.setBackgroundAlpha(this@IndexFragment.activity!!, 0.5f)
                }
            }
        }))

        // Gives each news item a bottom gap equal to the dimen, and no other offset.
        requireView().findViewById<RecyclerView>(R.id.rv_message).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dimens_index_news_item_decoration_height))
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_message).layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_message).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_message).adapter = newsAdapter
        requireView().findViewById<Button>(R.id.btn_test).setOnClickListener(PreventClicksProxy(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent().setClass(activity!!, TestActivity::class.java))
            }
        }))
        requireView().findViewById<Button>(R.id.btn_edit).setOnClickListener(PreventClicksProxy(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.judge()
            }
        }))
        requireView().findViewById<TextView>(R.id.tv_result).setOnClickListener(PreventClicksProxy(object : View.OnClickListener {
            override fun onClick(view: View) {
                MainActivity.startTo(activity!!, MainActivity.FRAGMENT_POSITION_MY)
            }
        }))

        // All four requests are made here on every view creation, and their results are applied
        // later through the IView methods.
        presenter.getBanner()
        presenter.getNews()
        presenter.getTestResult()
        presenter.getTreatmentPlan()
        // The placeholder is added after getTreatmentPlan has been called. insertTreatmentPlanData
        // clears the flipper first, but if it ran before this line the placeholder would end up
        // next to its check view.
        val defaultView = LayoutInflater.from(activity!!).inflate(R.layout.layout_index_default_flipper_text, requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan), false)
        requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan).addView(defaultView)
        // Auto-start is off and flipping is stopped, so the flipper does not cycle until
        // insertTreatmentPlanData's check view is tapped.
        requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan).apply {
            isAutoStart = false
        }
        requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan).stopFlipping()
    }


    /**
     * Reached after the btn_edit tap has called presenter.judge; it opens EditActivity.
     */
    override fun judgeSuccess() {
        startActivity(Intent().setClass(activity!!, EditActivity::class.java))
    }

    /**
     * A null pic list leaves the carousel with no images. Every call sets the URLs, sets a new
     * loader and starts the carousel again.
     */
    override fun insertBanner(banner: Banner) {
        banners.clear()
        if (banner.pic != null) {
            banners.addAll(banner.pic)
        }

        requireView().findViewById<BannerView>(R.id.bannerView).setImageUrls(banners)
        requireView().findViewById<BannerView>(R.id.bannerView).setImageLoader(object : ImageLoaderInterface {
            override fun displayImage(context: Context?, pathUrls: Any?, imageView: ImageView) {
                // Each item given to the loader comes from banners, so it is a PicBean and the
                // cast holds.
                val bean = pathUrls as Banner.PicBean
                // The URL is the fixed host prefix plus bean.pic. fit() scales the image to the
                // ImageView's measured size, and RGB_565 uses 2 bytes per pixel instead of 4.
                Picasso.get().load("http://www.image-host.example/walnut" + bean.pic)
                        .fit()
                        .config(Bitmap.Config.RGB_565)
                        .into(imageView)
                // Each image gets its own listener that opens the detail page for that banner's
                // news_id, as a string.
                imageView.setOnClickListener(PreventClicksProxy(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        NewDetailActivity.startTo(activity!!, bean.name, bean.news_id.toString())
                    }
                }))
            }
        })
        requireView().findViewById<BannerView>(R.id.bannerView).start()

    }

    /**
     * Passes the list, which may be null, straight to the adapter; handling of null or empty lists
     * is left to NewsAdapter.
     */
    override fun insetNewsList(list: List<News>?) {
        newsAdapter.insetNewsList(list)
    }

    /**
     * Opens the detail page for the news item that was tapped, using its name and id.
     */
    override fun itemClickNews(news: News) {
        NewDetailActivity.startTo(activity!!, news.name, news.id)
    }

    /**
     * Only sets the text; tapping this view opens MainActivity's MY tab.
     */
    override fun insertTestResultData(result: String) {
        requireView().findViewById<TextView>(R.id.tv_result).text = result
    }

    /**
     * Removes every child, including the placeholder and any earlier plan views, then shows a
     * single check view. Tapping it swaps itself for a plan view and a tips view and starts
     * flipping between those two. The click closure keeps this call's treatmentPlan.
     */
    override fun insertTreatmentPlanData(treatmentPlan: String) {
        requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan).removeAllViewsInLayout()
        val checkView = LayoutInflater.from(activity!!).inflate(R.layout.layout_index_check_plan_flipper_text, requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan), false)
        checkView.findViewById<TextView>(R.id.tv_check_plan).setOnClickListener(PreventClicksProxy(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Once removed, the check view can no longer be tapped, so the plan and tips views
                // are added only once per insertTreatmentPlanData call.
                requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan).removeView(checkView)
                val planView = LayoutInflater.from(activity!!).inflate(R.layout.layout_index_plan_flipper_text, requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan), false)
                planView.findViewById<TextView>(R.id.tv_treatment_plan).text = treatmentPlan
                requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan).addView(planView)
                val tipsView = LayoutInflater.from(activity!!).inflate(R.layout.layout_index_tips_flipper_text, requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan), false)
                requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan).addView(tipsView)
                requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan).startFlipping()
            }
        }))
        requireView().findViewById<ViewFlipper>(R.id.vf_treatment_plan).addView(checkView)
    }

    /**
     * Builds a QQ share bundle with a fixed title, summary, target URL and image URL, then hands
     * it to the Tencent instance.
     */
    override fun onShareQQ() {
        if (this.mTencent == null) {
            this.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity!!)
        }
        //分享的图片URL
        val imageUrl = ArrayList<String>()
        imageUrl.add("http://www.image-host.example/walnut/public/upload/base64/20181011/25220_175629_8477.png")
        val params = Bundle()
        params.putInt("req_type", 1)
        //这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", "http://app.share-site.example/")
        params.putString("title", "“核桃计划”来了！")
        //分享的消息摘要
        params.putString("summary", "解决AD这个世界难题，首创防治新模式，让老年人健康而优雅的生活！")
        // 标识该消息的来源应用，值为应用名称。
        params.putString("appName", getString(R.string.app_name))
        params.putStringArrayList("imageUrl", imageUrl)
        // Stored in the field so that onActivityResult later passes the same listener to Tencent.
        if (this.qqShareListener == null) {
            this.qqShareListener = QQShareListener()
        }
        // Opens QQ; the outcome comes back through onActivityResult and then to qqShareListener.
        mTencent!!.shareToQQ(this.activity!!, params, qqShareListener)
    }

    /**
     * A nested class rather than an inner one, so it holds no reference to the fragment. It only
     * logs results, and it ignores a cancel.
     */
    class QQShareListener : IUiListener {
        override fun onComplete(p0: Any?) {
            Logger.i("p0:" + p0)
        }

        override fun onCancel() {

        }

        override fun onError(p1: UiError) {
            Logger.i("errorCode:" + p1.errorCode)
            Logger.i("errorDetail:" + p1.errorDetail)
            Logger.i("errorMessage:" + p1.errorMessage)
        }
    }

    /**
     * Shares a web page to a WeChat chat, with the launcher icon as its thumbnail.
     */
    override fun onShareWX() {
        // 初始化一个WXWebpageObject对象
        val webpage = WXWebpageObject()
        webpage.webpageUrl = "http://app.share-site.example/"
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(webpage)
        msg.title = "“核桃计划”来了！"
        msg.description = "解决AD这个世界难题，首创防治新模式，让老年人健康而优雅的生活！"
        // 这里替换一张自己工程里的图片资源
        val thumb = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher)
        msg.thumbData = com.ym.hetao.util.thirdparty.Utils.bmpToByteArray(thumb, true)
        // The bitmap is needed only for its bytes, so it is recycled once thumbData is set.
        thumb.recycle()

        // 构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = com.ym.hetao.util.thirdparty.Utils.buildTransaction("webpage")
        // transaction字段用于唯一标识一个请求
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        // 调用api接口发送数据到微信
        var api: IWXAPI? = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        if (api != null) {
            api.registerApp("YOUR_WECHAT_APP_ID")
        }
        api!!.sendReq(req)
    }

    /**
     * Same as onShareWX except for the scene, WXSceneTimeline, which posts to Moments.
     */
    override fun onShareMoments() {
        // 初始化一个WXWebpageObject对象
        val webpage = WXWebpageObject()
        webpage.webpageUrl = "http://app.share-site.example/"
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象

        val msg = WXMediaMessage(webpage)
        msg.title = "“核桃计划”来了！"
        msg.description = "解决AD这个世界难题，首创防治新模式，让老年人健康而优雅的生活！"
        // 这里替换一张自己工程里的图片资源
        val thumb = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher)
        msg.thumbData = com.ym.hetao.util.thirdparty.Utils.bmpToByteArray(thumb, true)
        thumb.recycle()

        // 构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = com.ym.hetao.util.thirdparty.Utils.buildTransaction("webpage")
        // transaction字段用于唯一标识一个请求
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        // 调用api接口发送数据到微信
        var api: IWXAPI? = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        if (api != null) {
            api.registerApp("YOUR_WECHAT_APP_ID")
        }
        api!!.sendReq(req)
    }

    /**
     * Installs the Weibo SDK with these auth details on every call, then builds a web-page message
     * with the launcher icon as its thumbnail.
     */
    override fun onShareWB() {
        WbSdk.install(activity!!, AuthInfo(activity!!, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write"))
        // 1. 初始化微博的分享handler
        this.shareHandler = WbShareHandler(activity!!)
        // The new handler replaces the old one in the field, so onActivityResult sends the result
        // to the latest share.
        this.shareHandler!!.registerApp()

        val message = WeiboMultiMessage()

        val mediaObject = WebpageObject()
        mediaObject.title = "“核桃计划”来了！"
        mediaObject.description = "解决AD这个世界难题，首创防治新模式，让老年人健康而优雅的生活！"
        val thumb = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher)
        mediaObject.thumbData = com.ym.hetao.util.thirdparty.Utils.bmpToByteArray(thumb, true)
        mediaObject.actionUrl = "http://app.share-site.example/"
        message.mediaObject = mediaObject

        this.shareHandler!!.shareMessage(message, false)
    }

    /**
     * This and the next two callbacks run when onActivityResult passes the result intent to
     * shareHandler.doResultIntent with this fragment.
     */
    override fun onWbShareSuccess() {
        showToast("分享成功")
    }

    override fun onWbShareCancel() {
        showToast("取消分享")
    }

    override fun onWbShareFail() {
        showToast("分享失败")
    }

    /**
     * The popup is dismissed and cleared only if it is showing. A closed popup keeps its reference
     * until the fragment goes away.
     */
    override fun onDestroy() {
        if (this.sharePopupWindow != null && this.sharePopupWindow!!.isShowing) {
            this.sharePopupWindow!!.dismiss()
            this.sharePopupWindow = null
        }
        super.onDestroy()
    }

    /**
     * Hands each activity result to Weibo first, if a Weibo share has been made, and then to
     * Tencent with the QQ listener, which may still be null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i("onActivityResult")
        if (this.shareHandler != null) {
            Logger.i("shareHandler != null")
            this.shareHandler!!.doResultIntent(data, this)
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, this.qqShareListener)
        // QQ share request code and its result codes
        if (requestCode == 10100) {
            // For these result codes the data is also passed to Tencent.handleResultData with the
            // same listener.
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                //回传数据解析
                Tencent.handleResultData(data, this.qqShareListener)
            }
        }
    }
}
