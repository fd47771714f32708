/*
 * Shows one test report on a single screen by filling a container with one of two inflated
 * layouts, picked by the report's style string. The launch intent, built by one of the companion
 * startTo overloads, either carries the bean in its extras (newest or history) or asks for the
 * report to be requested from the presenter; insertReportData is the IView callback that draws a
 * Report. Both bean types go through initDataToView overloads with the same shape, which keep the
 * found views in fields and replace whatever the container held. Leaving by the back key or the
 * toolbar reopens MainActivity on the My tab.
 */
package com.ym.hetao.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.google.gson.JsonParser
import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.bean.Report
import com.ym.hetao.contract.ReportDetailContract
import com.ym.hetao.presenter.ReportDetailPresenter
import com.ym.hetao.util.GsonUtils
import com.ym.hetao.util.PreventClicksProxy
import kotlinx.android.synthetic.main.activity_report_detail.*

private const val TYPE_KEY = "type_key"
/**
 * These keys and type tags are written only by the companion startTo overloads and read only by
 * onCreate, so the two must stay in step.
 */
private const val HISTORY_KEY = "history_key"
private const val NEWEST_KEY = "newest_key"
private const val TYPE_NEW = "type_new"
private const val TYPE_HISTORY = "type_history"
private const val TYPE_NEWEST = "type_newest"

class ReportDetailActivity : BaseActivity(), ReportDetailContract.IView {

    /**
     * Edit-layout views are reassigned on each edit-style draw; the click listeners reach them
     * through these fields, so they always point at the most recently inflated layout.
     */
    private var tv_edit_fraction: TextView? = null
    private var tv_edit_result: TextView? = null
    private var tv_edit_analysis: TextView? = null
    private var tv_edit_tips: TextView? = null
    private var tv_edit_check_detail: TextView? = null

    /**
     * Test-layout views are set only when a test-style report is drawn, and stay null otherwise.
     */
    private var tv_test_fraction: TextView? = null
    private var tv_test_result: TextView? = null
    private var tv_test_tip: TextView? = null
    private var tv_test_tips: TextView? = null
    private var ll_test_tips: LinearLayout? = null

    /**
     * Holds the most recently inflated layout of each kind; the container owns the one currently
     * shown.
     */
    private var editView: View? = null
    private var testView: View? = null

    /**
     * Built when the activity is constructed, with this activity as its view, before onCreate
     * runs.
     */
    private val presenter = ReportDetailPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_report_detail)

        toolbar.setTitle("检测结果")
        // The toolbar's back goes through onBackPressed, so it also opens the My tab.
        toolbar.setOnBackClickListener(View.OnClickListener { onBackPressed() })

        // The extras!! throws if the activity starts without extras. A missing or unknown TYPE_KEY
        // matches no branch, and the container stays empty.
        when (intent.extras!!.getString(TYPE_KEY)) {
            TYPE_NEWEST -> {
                // The cast throws if NEWEST_KEY is missing, because a null cannot be cast to the
                // non-null bean type.
                initDataToView(intent.extras!!.getParcelable<Report.NewestBean>(NEWEST_KEY) as Report.NewestBean)
            }
            TYPE_HISTORY -> {
                initDataToView(intent.extras!!.getParcelable<Report.HistoryBean>(HISTORY_KEY) as Report.HistoryBean)
            }
            TYPE_NEW -> {
                // Nothing is drawn here; the page stays empty until insertReportData receives a
                // report.
                presenter.getUserResult()
            }
        }


    }

    override fun insertReportData(report: Report) {
        try {
            // newest is serialized and read back as a NewestBean, so any value with NewestBean's
            // JSON shape is accepted. If newest is null, Gson writes "null", the parsed element is
            // not an object, and nothing is drawn.
            val jsonStr = GsonUtils.gson.toJson(report.newest)
            val element = JsonParser().parse(jsonStr)
            if (element.isJsonObject) {
                val newestBean = GsonUtils.gson.fromJson(element.asJsonObject, Report.NewestBean::class.java)
                initDataToView(newestBean)
            }
        } catch (e: Exception) {
            // A failure is only printed, and the screen stays as it was.
            e.printStackTrace()
        }
    }

    private fun initDataToView(newest: Report.NewestBean) {
        // A style that matches neither string leaves the container unchanged, so any earlier
        // content remains.
        if (newest.style == "编辑信息") {
            Logger.d("style:" + newest.style)
            // Inflated against the container without attaching, so the root gets the container's
            // layout params; it is attached at the end.
            editView = LayoutInflater.from(this).inflate(R.layout.layout_report_detail_edit, this.nest_container, false)

            tv_edit_fraction = editView!!.findViewById<View>(R.id.tv_edit_fraction) as TextView
            tv_edit_result = editView!!.findViewById<View>(R.id.tv_edit_result) as TextView
            tv_edit_analysis = editView!!.findViewById<View>(R.id.tv_edit_analysis) as TextView
            tv_edit_check_detail = editView!!.findViewById<View>(R.id.tv_edit_check_detail) as TextView
            tv_edit_tips = editView!!.findViewById<View>(R.id.tv_edit_tips) as TextView


            tv_edit_fraction!!.text = newest.branch
            tv_edit_result!!.text = newest.result
            // A null or blank analysis hides the row instead of showing empty text.
            if (!newest.analysis.isNullOrBlank()) {
                tv_edit_analysis!!.text = newest.analysis
                tv_edit_analysis!!.visibility = View.VISIBLE
            } else {
                tv_edit_analysis!!.visibility = View.GONE
            }
            tv_edit_tips!!.text = newest.tips

            // The click swaps the button for the tips text; nothing in this class shows the button
            // again.
            tv_edit_check_detail!!.setOnClickListener(PreventClicksProxy(View.OnClickListener {
                tv_edit_check_detail!!.visibility = View.GONE
                tv_edit_tips!!.visibility = View.VISIBLE
            }))

            (editView!!.findViewById<View>(R.id.tv_edit_return) as TextView).setOnClickListener(PreventClicksProxy(View.OnClickListener {
                // Opens the Home tab index without finishing this activity.
                MainActivity.startTo(this@ReportDetailActivity, MainActivity.FRAGMENT_POSITION_INDEX)
            }))

            (editView!!.findViewById<View>(R.id.tv_edit_contact) as TextView).setOnClickListener(PreventClicksProxy(View.OnClickListener { startActivity(Intent().setClass(this@ReportDetailActivity, OutpatientActivity::class.java)) }))

            // Clearing first keeps one detail layout at a time, so a second draw replaces the
            // first instead of stacking under it.
            nest_container.removeAllViewsInLayout()
            nest_container.addView(editView)
        } else if (newest.style == "开始测试") {
            Logger.d("style:" + newest.style)
            testView = LayoutInflater.from(this).inflate(R.layout.layout_report_detail_test, this.nest_container, false)

            tv_test_fraction = testView!!.findViewById<View>(R.id.tv_test_fraction) as TextView
            tv_test_result = testView!!.findViewById<View>(R.id.tv_test_result) as TextView
            tv_test_tip = testView!!.findViewById<View>(R.id.tv_test_tip) as TextView
            ll_test_tips = testView!!.findViewById<View>(R.id.ll_test_tips) as LinearLayout
            tv_test_tips = testView!!.findViewById<View>(R.id.tv_test_tips) as TextView

            tv_test_fraction!!.text = newest.branch
            // Splits at the first ASCII comma, else at the first full-width comma. For "A,B,C" the
            // result shows "A" and the tip shows "提示：B,C". With no comma of either kind, both
            // views keep their layout text.
            if (newest.result.indexOf(",") != -1) {
                tv_test_result!!.text = newest.result.substring(0, newest.result.indexOf(","))
                tv_test_tip!!.text = "提示：" + newest.result.substring(newest.result.indexOf(",") + 1)
            } else if (newest.result.indexOf("，") != -1) {
                tv_test_result!!.text = newest.result.substring(0, newest.result.indexOf("，"))
                tv_test_tip!!.text = "提示：" + newest.result.substring(newest.result.indexOf("，") + 1)
            }

            // toDBC turns the full-width comma in this text into ','; the curly quotes fall
            // outside its range and stay as they are.
            tv_test_tips!!.text = toDBC("如果想更全面的检测，请您完成“编辑信息”的填写")

            (testView!!.findViewById<View>(R.id.tv_test_return) as TextView).setOnClickListener(PreventClicksProxy(View.OnClickListener {
                MainActivity.startTo(this@ReportDetailActivity, MainActivity.FRAGMENT_POSITION_INDEX)
            }))

            (testView!!.findViewById<View>(R.id.tv_test_edit) as TextView).setOnClickListener(PreventClicksProxy(View.OnClickListener { startActivity(Intent().setClass(this@ReportDetailActivity, EditActivity::class.java)) }))

            nest_container.removeAllViewsInLayout()
            nest_container.addView(testView)
        }

    }

    // Converts full-width characters to their half-width forms
    private fun toDBC(input: String): String {
        // Works on a copied array, so input is not modified.
        val c = input.toCharArray()
        for (i in c.indices) {
            if (c[i] == '\u3000') {
                c[i] = ' '
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (c[i].toInt() - 65248).toChar()
            }
        }
        return String(c)
    }

    /**
     * Matches the NewestBean overload step for step but reads a HistoryBean, so a change to one
     * must be repeated in the other.
     */
    private fun initDataToView(history: Report.HistoryBean) {
        if (history.style == "编辑信息") {
            Logger.d("style:" + history.style)
            editView = LayoutInflater.from(this).inflate(R.layout.layout_report_detail_edit, this.nest_container, false)

            tv_edit_fraction = editView!!.findViewById<View>(R.id.tv_edit_fraction) as TextView
            tv_edit_result = editView!!.findViewById<View>(R.id.tv_edit_result) as TextView
            tv_edit_analysis = editView!!.findViewById<View>(R.id.tv_edit_analysis) as TextView
            tv_edit_check_detail = editView!!.findViewById<View>(R.id.tv_edit_check_detail) as TextView
            tv_edit_tips = editView!!.findViewById<View>(R.id.tv_edit_tips) as TextView


            tv_edit_fraction!!.text = history.branch
            tv_edit_result!!.text = history.result
            if (!history.analysis.isNullOrBlank()) {
                tv_edit_analysis!!.text = history.analysis
                tv_edit_analysis!!.visibility = View.VISIBLE
            } else {
                tv_edit_analysis!!.visibility = View.GONE
            }
            tv_edit_tips!!.text = history.tips

            tv_edit_check_detail!!.setOnClickListener(PreventClicksProxy(View.OnClickListener {
                tv_edit_check_detail!!.visibility = View.GONE
                tv_edit_tips!!.visibility = View.VISIBLE
            }))

            (editView!!.findViewById<View>(R.id.tv_edit_return) as TextView).setOnClickListener(PreventClicksProxy(View.OnClickListener {
                MainActivity.startTo(this@ReportDetailActivity, MainActivity.FRAGMENT_POSITION_INDEX)
            }))

            (editView!!.findViewById<View>(R.id.tv_edit_contact) as TextView).setOnClickListener(PreventClicksProxy(View.OnClickListener { startActivity(Intent().setClass(this@ReportDetailActivity, OutpatientActivity::class.java)) }))

            nest_container.removeAllViewsInLayout()
            nest_container.addView(editView)
        } else if (history.style == "开始测试") {
            Logger.d("style:" + history.style)
            testView = LayoutInflater.from(this).inflate(R.layout.layout_report_detail_test, this.nest_container, false)

            tv_test_fraction = testView!!.findViewById<View>(R.id.tv_test_fraction) as TextView
            tv_test_result = testView!!.findViewById<View>(R.id.tv_test_result) as TextView
            tv_test_tip = testView!!.findViewById<View>(R.id.tv_test_tip) as TextView
            ll_test_tips = testView!!.findViewById<View>(R.id.ll_test_tips) as LinearLayout
            tv_test_tips = testView!!.findViewById<View>(R.id.tv_test_tips) as TextView

            tv_test_fraction!!.text = history.branch
            // The same split rules apply: the first ASCII comma wins over a full-width one, and
            // with neither, both views keep their layout text.
            if (history.result.indexOf(",") != -1) {
                tv_test_result!!.text = history.result.substring(0, history.result.indexOf(","))
                tv_test_tip!!.text = "提示：" + history.result.substring(history.result.indexOf(",") + 1)
            } else if (history.result.indexOf("，") != -1) {
                tv_test_result!!.text = history.result.substring(0, history.result.indexOf("，"))
                tv_test_tip!!.text = "提示：" + history.result.substring(history.result.indexOf("，") + 1)
            }

            tv_test_tips!!.text = toDBC("如果想更全面的检测，请您完成“编辑信息”的填写")

            (testView!!.findViewById<View>(R.id.tv_test_return) as TextView).setOnClickListener(PreventClicksProxy(View.OnClickListener {
                MainActivity.startTo(this@ReportDetailActivity, MainActivity.FRAGMENT_POSITION_INDEX)
            }))

            (testView!!.findViewById<View>(R.id.tv_test_edit) as TextView).setOnClickListener(PreventClicksProxy(View.OnClickListener { startActivity(Intent().setClass(this@ReportDetailActivity, EditActivity::class.java)) }))

            nest_container.removeAllViewsInLayout()
            nest_container.addView(testView)
        }
    }

    override fun onDestroy() {
        // The container is emptied before super.onDestroy so the inflated layout is detached from
        // it.
        nest_container.removeAllViewsInLayout()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // MainActivity opens on the My tab before this activity finishes. The return buttons open
        // the Home tab instead.
        MainActivity.startTo(this, MainActivity.FRAGMENT_POSITION_MY)
        super.onBackPressed()
    }


    companion object {
        /**
         * Writes the tag together with the parcelable under the key that onCreate reads for that
         * tag.
         */
        fun startTo(context: Context, newest: Report.NewestBean) {
            val bundle = Bundle()
            bundle.putString(TYPE_KEY, TYPE_NEWEST)
            bundle.putParcelable(NEWEST_KEY, newest)
            context.startActivity(Intent().putExtras(bundle).setClass(context, ReportDetailActivity::class.java))
        }

        /**
         * A history bean is tagged TYPE_HISTORY, so onCreate reads it from HISTORY_KEY.
         */
        fun startTo(context: Context, history: Report.HistoryBean) {
            val bundle = Bundle()
            bundle.putString(TYPE_KEY, TYPE_HISTORY)
            bundle.putParcelable(HISTORY_KEY, history)
            context.startActivity(Intent().putExtras(bundle).setClass(context, ReportDetailActivity::class.java))
        }

        /**
         * Only the tag is written; onCreate then asks the presenter for the report instead of
         * reading a bean.
         */
        fun startTo(context: Context) {
            val bundle = Bundle()
            bundle.putString(TYPE_KEY, TYPE_NEW)
            context.startActivity(Intent().putExtras(bundle).setClass(context, ReportDetailActivity::class.java))
        }
    }
}
