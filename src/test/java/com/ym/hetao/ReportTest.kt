/*
 * Drives the report and report-detail screens under Robolectric against the app's API and checks
 * what they show. Each test signs a user in and stores results through submitTest and submitForm
 * before it opens a screen. The results come first so that the screen finds them when it loads.
 * openStarted opens screens through the app's own startTo helpers. waitFor or waitForCalls hold
 * each check until the replies have been applied to the views, and clickFor taps a view and
 * returns the intent that the tap started.
 */
package com.ym.hetao

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ym.hetao.activity.EditActivity
import com.ym.hetao.activity.MainActivity
import com.ym.hetao.activity.OutpatientActivity
import com.ym.hetao.activity.ReportActivity
import com.ym.hetao.activity.ReportDetailActivity
import com.ym.hetao.bean.Report
import com.ym.hetao.net.RetrofitUtils
import kotlinx.android.synthetic.main.activity_report.*
import kotlinx.android.synthetic.main.activity_report_detail.*
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Submits the self-test's letters through the app's API; the reply must be "done". */
internal fun submitTest(answer: String) =
        assertEquals(0, api().doPost("Test", "Submit", mapOf("answer" to answer)).execute().body()!!.get("code").asInt)

/** Submits the health form's option ids through the app's API. */
internal fun submitForm(answer: String) =
        assertEquals(0, api().doPost("Editinfo", "Submit", mapOf("answer" to answer)).execute().body()!!.get("code").asInt)

/** Waits until the app has no call in flight and its replies have reached the main thread. */
private fun waitForCalls() {
    // The app's own Retrofit instance is asked for its OkHttp client, so the count covers the
    // calls the screens made rather than those of some other client.
    val dispatcher = (RetrofitUtils.getInstance.retrofit.callFactory() as OkHttpClient).dispatcher()
    // Running plus queued covers calls already in progress and calls still waiting for a slot; the
    // lambda yields null while their sum is above zero.
    waitFor { if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) Unit else null }
    // A finished call has only posted its callback; idling the main looper runs those callbacks so
    // the views reach their final state.
    shadowOf(getMainLooper()).idle()
}

/** Opens the activity that [start] starts from the application, as the app's startTo helpers do. */
private fun <T : Activity> openStarted(type: Class<T>, start: (Activity) -> Unit): T {
    // A plain, fully set-up Activity serves only as the context that startTo launches from.
    val from = Robolectric.buildActivity(Activity::class.java).setup().get()
    start(from)
    // The intent startTo recorded is taken back from the shadow and used to build the real target,
    // so whatever extras the helper puts in reach the screen.
    return Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()
}

internal fun Activity.textOf(id: Int) = findViewById<TextView>(id).text.toString()

private fun Activity.clickFor(id: Int): Intent? {
    findViewById<View>(id).performClick()
    // The one-second step lets delayed work posted by the click handler run before the started
    // intent is read.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
    // Null when the tap started nothing, which is why callers add !! where they expect a screen.
    return shadowOf(this).nextStartedActivity
}

/** Jobs 18 (report) and 19 (report detail), with the report sections' shapes and the detail's styles. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportTest {

    /**
     * Five A answers are sent before the form, so the form is the newest result and the self-test
     * is the single history entry.
     */
    @Test
    fun reportShowsItsSectionsAndSavesToTheGallery() {
        signedInUser()
        submitTest("A,A,A,A,A")
        submitForm("2,8,15")
        val activity = openStarted(ReportActivity::class.java) { ReportActivity.startTo(it, "王阿姨") }
        // The section's turning visible marks the end of the load; the texts are read only after
        // that.
        waitFor { activity.ll_newest.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("王阿姨", activity.tv_name.text.toString())
        assertEquals("健康信息评估", activity.tv_newest_type.text.toString())
        assertEquals("中等风险", activity.tv_newest_result.text.toString())
        assertEquals(View.VISIBLE, activity.ll_history.visibility)
        // The lists bind their rows on layout; idling first makes the row at position 0 findable.
        shadowOf(getMainLooper()).idle()
        val history = activity.rv_history.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(1, activity.rv_history.adapter!!.itemCount)
        assertEquals("认知自测", history.findViewById<TextView>(R.id.tv_history_type).text.toString())
        assertEquals(View.GONE, history.findViewById<View>(R.id.tv_history_check).visibility)
        assertEquals(View.VISIBLE, activity.ll_user.visibility)
        val user = activity.rv_user.findViewHolderForAdapterPosition(0)!!.itemView
        // The user section has one row per checked form option; the first row pairs the question
        // label with its chosen answer.
        assertEquals(3, activity.rv_user.adapter!!.itemCount)
        assertEquals("身体状况:", user.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("睡眠质量差", user.findViewById<TextView>(R.id.tv_answer).text.toString())

        // A cancelled permission request answers with empty arrays.
        activity.onRequestPermissionsResult(2, arrayOf(), IntArray(0))
        // Storage permission is granted before the tool tap, so the tap saves the picture at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.iv_tool).performClick()
        assertEquals("已保存至手机相册", ShadowToast.getTextOfLatestToast())
        // single() fails unless exactly one picture was written to the public pictures directory.
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()!!.single()
        assertTrue(saved.name.endsWith(".jpg"))
        // The first two bytes are compared as unsigned values against JPEG's start marker, so the
        // content matches the name.
        assertEquals(listOf(0xFF, 0xD8), saved.readBytes().take(2).map { it.toInt() and 0xFF })
        // The saved file must also be registered with MediaStore's external images, under the same
        // display name.
        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals(saved.name, insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }

    /**
     * Five D answers precede the form, so the detail shows the form's result as the newest and not
     * the self-test's.
     */
    @Test
    fun reportDetailShowsTheNewestReportInItsStyle() {
        signedInUser()
        submitTest("D,D,D,D,D")
        submitForm("2,8,15")
        val activity = openStarted(ReportDetailActivity::class.java) { ReportDetailActivity.startTo(it) }
        // The edit-style views exist only once the report has been applied, so waitFor waits for
        // the view itself.
        waitFor { activity.findViewById<TextView>(R.id.tv_edit_fraction) }
        assertEquals("5分", activity.textOf(R.id.tv_edit_fraction))
        assertEquals("中等风险", activity.textOf(R.id.tv_edit_result))
        assertEquals("您有若干可以改变的危险因素，如慢性病、睡眠或生活习惯。", activity.textOf(R.id.tv_edit_analysis))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_edit_analysis).visibility)
        // Tips start hidden; tapping the check-detail label shows them and hides the label.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_edit_tips).visibility)

        activity.clickFor(R.id.tv_edit_check_detail)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_edit_tips).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_edit_check_detail).visibility)
        assertEquals("危险因素越早控制，对大脑的保护越好。", activity.textOf(R.id.tv_edit_tips))
        assertEquals(OutpatientActivity::class.java.name, activity.clickFor(R.id.tv_edit_contact)!!.component!!.className)
        val home = activity.clickFor(R.id.tv_edit_return)!!
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // Navigation position 0 means Main's first tab; the default of -1 makes a missing extra
        // fail the check.
        assertEquals(0, home.getIntExtra("navigation_select_position_key", -1))

        // Back from the detail starts Main at position 2 and finishes the detail.
        activity.onBackPressed()
        val my = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, my.component!!.className)
        assertEquals(2, my.getIntExtra("navigation_select_position_key", -1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutAReportNoSectionIsShown() {
        signedInUser()
        val report = openStarted(ReportActivity::class.java) { ReportActivity.startTo(it, "王阿姨") }
        val detail = openStarted(ReportDetailActivity::class.java) { ReportDetailActivity.startTo(it) }
        // Without a report nothing visible changes, so the test waits for the network calls to end
        // instead of for a view.
        waitForCalls()
        listOf(report.ll_newest, report.ll_history, report.ll_user).forEach { assertEquals(View.GONE, it.visibility) }
        // With no report the detail adds no style view at all.
        assertEquals(0, detail.nest_container.childCount)
    }

    @Test
    fun detailStylesAndTheResultSplit() {
        // Builds a history entry in memory; style chooses the layout, and the other fields are
        // fixed so the shown texts can be compared.
        fun bean(style: String, result: String, analysis: String = "") = Report.HistoryBean().apply {
            this.style = style
            this.result = result
            this.branch = "9分"
            this.analysis = analysis
            this.tips = "多运动"
        }
        // Opens the detail with the given bean rather than the newest report of the signed-in
        // user.
        fun detail(bean: Report.HistoryBean) = openStarted(ReportDetailActivity::class.java) { ReportDetailActivity.startTo(it, bean) }

        // The test style splits the result at its first comma, an ASCII one here.
        val split = detail(bean("开始测试", "良好,每天运动,早睡"))
        assertEquals("9分", split.textOf(R.id.tv_test_fraction))
        assertEquals("良好", split.textOf(R.id.tv_test_result))
        // Example: the result is split at its first comma; the text before it becomes the result,
        // and the rest, later commas included, follows the tip prefix.
        assertEquals("提示：每天运动,早睡", split.textOf(R.id.tv_test_tip))
        assertEquals("如果想更全面的检测,请您完成“编辑信息”的填写", split.textOf(R.id.tv_test_tips))
        // In the test style the edit link starts EditActivity, and return starts Main at position
        // 0.
        assertEquals(EditActivity::class.java.name, split.clickFor(R.id.tv_test_edit)!!.component!!.className)
        assertEquals(0, split.clickFor(R.id.tv_test_return)!!.getIntExtra("navigation_select_position_key", -1))

        // An analysis of a single space counts as blank, so its view is hidden.
        val edit = detail(bean("编辑信息", "低风险", analysis = " "))
        assertEquals("低风险", edit.textOf(R.id.tv_edit_result))
        assertEquals(View.GONE, edit.findViewById<View>(R.id.tv_edit_analysis).visibility)

        // A style that is neither of the two known ones leaves the container empty.
        assertEquals(0, detail(bean("其他", "良好")).nest_container.childCount)
    }
}
