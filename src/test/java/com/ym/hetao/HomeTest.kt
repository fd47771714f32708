/*
 * Drives the Home tab of MainActivity and the news detail screen under Robolectric, for a user set
 * up by signedInUser(). home() reaches the Home fragment's view by its index in the fragment
 * manager. openDetail() checks that a recorded intent targets NewDetailActivity, builds that
 * activity and waits for its title. openFirstNews() starts news 1 from a plain host activity
 * through NewDetailActivity.startTo. Each test follows a click to the intent the shadow recorded
 * as next started and builds the target from it. Reading nextStartedActivity takes that intent off
 * the shadow's queue, so clicks and reads must stay paired in order.
 */
package com.ym.hetao

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.ViewFlipper
import com.hsw.bannerview.BannerView
import com.ym.hetao.activity.EditActivity
import com.ym.hetao.activity.MainActivity
import com.ym.hetao.activity.NewDetailActivity
import com.ym.hetao.activity.TestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The Home tab, the news detail and sharing from both. The WeChat SDK's classes come without the
 * stack maps a JVM verifies; Robolectric's instrumentation writes them.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * The fragment at FRAGMENT_POSITION_INDEX must already have its view, so this works only after
     * setup(); before that the !! throws.
     */
    private fun home(main: MainActivity): View = main.supportFragmentManager.fragments[MainActivity.FRAGMENT_POSITION_INDEX].view!!

    /** Opens the detail [intent] asks for, once its news has come in. */
    private fun openDetail(intent: Intent): NewDetailActivity {
        // Fails at once if the click started some other activity, before any time is spent
        // building it.
        assertEquals(NewDetailActivity::class.java.name, intent.component!!.className)
        val detail = Robolectric.buildActivity(NewDetailActivity::class.java, intent).setup().get()
        // takeIf turns an empty title into null, so the block only has a value once the news has
        // loaded and filled tv_new_title.
        waitFor { detail.title().takeIf { it.isNotEmpty() } }
        return detail
    }

    private fun NewDetailActivity.title() = findViewById<TextView>(R.id.tv_new_title).text.toString()

    /** The detail of news 1, opened as the app opens it. */
    private fun openFirstNews(): NewDetailActivity {
        // A bare Activity is the caller, so the intent startTo builds can be read back from its
        // shadow without a real screen around it.
        val host = Robolectric.setupActivity(Activity::class.java)
        NewDetailActivity.startTo(host, "核桃计划", "1")
        return openDetail(shadowOf(host).nextStartedActivity)
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp") // a phone's height leaves the list room for its rows
    fun homeOpensTheNewsOfABannerAndOfTheList() {
        signedInUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = home(main).findViewById<RecyclerView>(R.id.rv_message)
        // The list is read only once the adapter holds three news. nextFrame() then lays out the
        // rows, so the view holder at position 0 exists and is not null.
        waitFor { list.adapter!!.itemCount.takeIf { it == 3 } }
        nextFrame()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("每天快走三十分钟，让大脑更年轻", row.findViewById<TextView>(R.id.tv_title).text.toString())
        // The detail's title carries a bracketed prefix that the list row's title lacks, so the
        // two strings differ.
        tapRow(row)
        assertEquals("【健康频道】每天快走三十分钟，让大脑更年轻", openDetail(shadowOf(main).nextStartedActivity).title())

        // The first child of BannerView is cast to ViewPager; the cast throws if the banner lays
        // out anything else first.
        val pager = home(main).findViewById<BannerView>(R.id.bannerView).getChildAt(0) as ViewPager
        waitFor { pager.adapter?.count?.takeIf { it == 3 } }
        nextFrame()
        // The banner's first page opens a different news from the list's first row, so the two
        // title checks show that each path opened its own item.
        pager.getChildAt(0).performClick()
        assertEquals("【核桃计划】“核桃计划”来了！", openDetail(shadowOf(main).nextStartedActivity).title())
    }

    @Test
    fun homeShowsTheResultAndPlanAndLeadsToMyTestAndEdit() {
        signedInUser()
        // The self-test answers are posted straight to the API before MainActivity starts, so the
        // Home tab has a result to load and show.
        api().doPost("Test", "Submit", mapOf("answer" to "A,B,C,D,A")).execute()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val result = home(main).findViewById<TextView>(R.id.tv_result)
        waitFor { result.text.toString().takeIf { it == "存在轻度记忆减退，建议完成“编辑信息”以便进一步评估" } }
        val plan = home(main).findViewById<ViewFlipper>(R.id.vf_treatment_plan)
        // tv_check_plan is looked up inside the wait, since findViewById yields null until the
        // plan has been put into the ViewFlipper.
        val check = waitFor { plan.findViewById<TextView>(R.id.tv_check_plan) }
        check.performClick()
        assertEquals("保证每晚七小时睡眠；控制血压和血糖；每天做二十分钟记忆训练；三个月后再次自测。",
                plan.findViewById<TextView>(R.id.tv_treatment_plan).text.toString())

        // Tapping the result starts MainActivity again. Passing that intent to the same instance
        // through newIntent, then idling the looper, must bring the My tab into view.
        result.performClick()
        controller.newIntent(shadowOf(main).nextStartedActivity)
        shadowOf(getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.fragments[MainActivity.FRAGMENT_POSITION_MY].isVisible)

        home(main).findViewById<View>(R.id.btn_test).performClick()
        assertEquals(TestActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        home(main).findViewById<View>(R.id.btn_edit).performClick()
        // The edit button's intent is waited for rather than read at once, since it comes only
        // after an asynchronous step, unlike the test button's.
        val edit = waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(EditActivity::class.java.name, edit.component!!.className)
    }

    @Test
    fun editBeforeTheSelfTestShowsTheServersReason() {
        signedInUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home(main).findViewById<View>(R.id.btn_edit).performClick()
        assertEquals("请先完成自我检测", waitFor { ShadowToast.getTextOfLatestToast() })
        // The only effect of the refused edit is the toast; assertNull checks that no intent was
        // queued.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun newsDetailShowsTheTitleAndTheBodyInTheWebView() {
        signedInUser()
        val detail = openFirstNews()
        assertEquals("【核桃计划】“核桃计划”来了！", detail.title())
        // The WebView shadow keeps the arguments of the last loadDataWithBaseURL call, so the HTML
        // given to it can be checked without rendering.
        val page = shadowOf(detail.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL
        assertEquals("text/html", page.mimeType)
        // Only the two ends of the page are compared, the viewport meta header and the body. The
        // whole HTML is passed as the message, so a failure prints it.
        assertTrue(page.data, page.data.startsWith("<html><head><meta name=\"viewport\""))
        assertTrue(page.data, page.data.endsWith("<body><p>“核桃计划”面向五十岁以上的中老年朋友，提供认知自测、健康信息评估和就近门诊服务。</p>" +
                "<p>完成一次自测只需五分钟，结果会保存在“我的”页面中。</p></body></html>"))
    }

    @Test
    fun shareFromHomeAndFromANewsDetailReachesTheSdks() {
        signedInUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home(main).findViewById<View>(R.id.iv_tool).performClick()
        // The popup is found through the application's shadow, which records the latest
        // PopupWindow shown anywhere.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        // While the share popup is open, the activity window is dimmed to half alpha.
        assertEquals(0.5f, main.window.attributes.alpha)
        popup.contentView.findViewById<View>(R.id.ll_share_wx).performClick()
        // That the request reached the SDK is seen from the SDK's own failure log under its tag,
        // not from any share result.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq failed") })

        val detail = openFirstNews()
        detail.findViewById<View>(R.id.iv_tool).performClick()
        val detailPopup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(detailPopup.isShowing)
        detailPopup.contentView.findViewById<View>(R.id.ll_share_wb).performClick()
        // The second share target reports back with a success toast.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())

        // A news the server no longer has leaves nothing to share to Moments.
        val host = Robolectric.setupActivity(Activity::class.java)
        // A news id the server does not have: the detail is built without waiting for a title,
        // since none arrives.
        NewDetailActivity.startTo(host, "核桃计划", "999")
        val gone = Robolectric.buildActivity(NewDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        gone.findViewById<View>(R.id.iv_tool).performClick()
        // No assertion follows; the test passes as long as tapping Moments on a detail with no
        // loaded news does not throw.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.ll_share_moments).performClick()
    }
}
