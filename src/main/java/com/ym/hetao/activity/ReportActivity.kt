/*
 * Shows a generated report for a named person and can save the whole report view as an image in
 * the gallery. startTo passes the name through the launch intent. onCreate wires the toolbar and
 * both lists, then asks the presenter for data. insertReportData, the view callback, fills the
 * newest, history and user sections. Saving goes through a storage-permission check: when the
 * check passes, the save runs at once, and otherwise the same save runs from
 * onRequestPermissionsResult under the matching request code.
 */
package com.ym.hetao.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout

import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.ym.hetao.R
import com.ym.hetao.adapter.HistoryAdapter
import com.ym.hetao.adapter.UserAdapter
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.bean.Report
import com.ym.hetao.contract.ReportContract
import com.ym.hetao.presenter.ReportPresenter
import com.ym.hetao.util.GsonUtils
import com.ym.hetao.util.PermissionUtils
import com.ym.hetao.util.TimeUtils
import com.ym.hetao.util.Utils
import kotlinx.android.synthetic.main.activity_report.*

private const val NAME_KEY = "name_key"

class ReportActivity : BaseActivity(), ReportContract.IView {
    companion object {
        @JvmStatic
        fun startTo(context: Context, name: String) {
            val bundle = Bundle()
            bundle.putString(NAME_KEY, name)

            val intent = Intent()
            intent.setClass(context, ReportActivity::class.java)
            intent.putExtras(bundle)

            context.startActivity(intent)
        }
    }

    private val presenter = ReportPresenter(this)

    private val historyAdapter = HistoryAdapter(null)
    private val userAdapter = UserAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        toolbar.setTitle(R.string.my_generate_report)
        toolbar.setTool(R.mipmap.print_nav_save)
        toolbar.setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })
        toolbar.setToolOnClickListener(View.OnClickListener {
            // When the check returns true, ll_container is captured and saved here.
            // onRequestPermissionsResult repeats the same capture and save for this request code,
            // so a change to one must also be made to the other.
            if (PermissionUtils.checkSelfPermissions(this@ReportActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PermissionUtils.PERMISSION_REQUEST_EXTERNAL_STORAGE)) {
                // A null bitmap means the container has no width or its children have no height
                // yet. In that case nothing is saved and no toast appears.
                val bitmap = getLinearLayoutBitmap(ll_container)
                bitmap?.let {
                    if (Utils.saveImageToGallery(this@ReportActivity, it)) {
                        showToast("已保存至手机相册")
                    }
                }
            }
        })

        tv_name.text = intent.extras!!.getString(NAME_KEY)

        // One decoration instance is shared by both lists. The !! below throws if the divider
        // drawable cannot be loaded.
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(this@ReportActivity, R.drawable.l_message_unread_item_decoration)
        dividerItemDecoration.setDrawable(dividerDrawable!!)

        rv_history.addItemDecoration(dividerItemDecoration)
        rv_history.layoutManager = LinearLayoutManager(this)
        rv_history.adapter = historyAdapter
        rv_history.isNestedScrollingEnabled = false
        rv_user.addItemDecoration(dividerItemDecoration)
        rv_user.layoutManager = LinearLayoutManager(this)
        rv_user.adapter = userAdapter
        rv_user.isNestedScrollingEnabled = false

        // Requested last, after both adapters are attached.
        presenter.getUserResult()
    }

    /**
     * 按 LinearLayout 所有子控件的总高度把控件绘制成 Bitmap，宽或高为 0 时返回 null
     */
    private fun getLinearLayoutBitmap(linearLayout: LinearLayout): Bitmap? {
        // Sums the children's heights rather than using the container's own height. For example,
        // children of 200, 300 and 0 px give 500, so a 1080-px-wide container yields a 1080x500
        // ARGB_8888 bitmap at 4 bytes per pixel, about 2.16 MB.
        var height = 0
        val childCount = linearLayout.childCount
        for (i in 0 until childCount) {
            val childAt = linearLayout.getChildAt(i)
            height += childAt.height
        }

        if (linearLayout.width <= 0 || height <= 0) {
            return null
        }

        val bitmap = Bitmap.createBitmap(linearLayout.width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Paints the container and its children at their current layout, so this only gives a
        // picture after layout has run.
        linearLayout.draw(canvas)
        return bitmap
    }

    override fun insertReportData(report: Report) {
        //最新
        report.newest?.let {
            try {
                // The section is written back to JSON and reparsed so its shape can be checked
                // before typed parsing. If newest is not a JSON object, its views are left as they
                // are.
                val jsonStr = GsonUtils.getGson().toJson(it)

                val element = JsonParser().parse(jsonStr)
                if (element.isJsonObject) {
                    val bean =
                        GsonUtils.getGson().fromJson<Report.NewestBean>(element.asJsonObject, Report.NewestBean::class.java)
                    // ll_newest is made visible before its fields are filled. An exception from a
                    // field, such as a non-numeric addtime at toLong, leaves it shown but partly
                    // filled, and the exception is caught below.
                    ll_newest.visibility = View.VISIBLE

                    tv_newest_type.text = bean.type
                    tv_newest_time.text = TimeUtils.getFullTimestampPHP(bean.addtime.toLong())
                    tv_newest_result.text = bean.result
                    // Lets long result text wrap over several lines.
                    tv_newest_result.setSingleLine(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //历史
        report.history?.let {
            // Same round trip as above, but the history must be a JSON array. The TypeToken keeps
            // the element type so Gson builds HistoryBean items rather than generic maps.
            try {
                val jsonStr = GsonUtils.getGson().toJson(it)

                val element = JsonParser().parse(jsonStr)
                if (element.isJsonArray) {
                    val beans = GsonUtils.getGson().fromJson<List<Report.HistoryBean>>(
                        element.asJsonArray,
                        object : TypeToken<List<Report.HistoryBean>>() {}.type
                    )
                    ll_history.visibility = View.VISIBLE
                    historyAdapter.insertData(beans)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //用户
        report.user?.let {
            // Repeats the history pattern with UserBean. Each of the three sections has its own
            // try, so a failure in one still lets the later sections be filled.
            try {
                val jsonStr = GsonUtils.getGson().toJson(it)

                val element = JsonParser().parse(jsonStr)
                if (element.isJsonArray) {
                    val beans = GsonUtils.getGson().fromJson<List<Report.UserBean>>(
                        element.asJsonArray,
                        object : TypeToken<List<Report.UserBean>>() {}.type
                    )
                    ll_user.visibility = View.VISIBLE
                    userAdapter.insertData(beans)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PermissionUtils.PERMISSION_REQUEST_EXTERNAL_STORAGE -> {
                // Only the first result is checked, since the tool click passes just
                // WRITE_EXTERNAL_STORAGE. An empty array, as when the request is cancelled, counts
                // as not granted.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val bitmap = getLinearLayoutBitmap(ll_container)
                    bitmap?.let {
                        if (Utils.saveImageToGallery(this@ReportActivity, it)) {
                            showToast("已保存至手机相册")
                        }
                    }
                } else if (permissions.isNotEmpty()) {
                    // On denial, a tips dialog is shown for the first permission with the storage
                    // explanation and name strings. If permissions is also empty, nothing happens.
                    PermissionUtils.showTipsPermissionDialog(
                        this,
                        permissions[0],
                        requestCode,
                        R.string.permission_tips_external_storage,
                        R.string.permission_name_external_storage
                    )
                }
            }
            else -> {
            }
        }
    }

}
