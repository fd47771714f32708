/*
 * Shows the user's profile screen. MyPresenter loads the profile with getInfo and the report data
 * with getUserResult, then calls back into insertDataToView and insertReportData to fill the
 * views. An avatar change runs as a chain: tap, storage permission check, gallery pick, base64
 * upload through the presenter, then uploadSuccess reloads the profile. A broadcast receiver is
 * registered on the host activity in onViewCreated and unregistered in onDestroy; it reloads the
 * profile whenever UPDATE_INFO_ACTION is sent. Report data is reloaded each time the fragment is
 * shown again after being hidden.
 */
package com.ym.hetao.fragment

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import cn.jpush.android.api.JPushInterface

import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.ym.hetao.BindingJPushIntentService
import com.ym.hetao.R
import com.ym.hetao.activity.IntegralActivity
import com.ym.hetao.activity.ModifyAccountInformationActivity
import com.ym.hetao.activity.ReportActivity
import com.ym.hetao.activity.ReportDetailActivity
import com.ym.hetao.adapter.HistoryAdapter
import com.ym.hetao.adapter.UserAdapter
import com.ym.hetao.base.BaseFragment
import com.ym.hetao.bean.MyInfo
import com.ym.hetao.bean.Report
import com.ym.hetao.contract.MyContract
import com.ym.hetao.presenter.MyPresenter
import com.ym.hetao.util.GsonUtils
import com.ym.hetao.util.PermissionUtils
import com.ym.hetao.util.PreventClicksProxy
import com.ym.hetao.util.TimeUtils
import com.ym.hetao.util.Utils

import kotlinx.android.synthetic.main.fragment_my.*

private const val REQUEST_PHOTO_GALLERY_AVATAR = 1

class MyFragment : BaseFragment(), MyContract.IView {
    companion object {
        /**
         * Both the IntentFilter and UpdateInfoReceiver.onReceive match this action string, so a
         * sender must use exactly this value to make the profile reload.
         */
        const val UPDATE_INFO_ACTION = "com.ym.hetao.UPDATE_INFO_ACTION"
    }

    /**
     * The presenter is built with this fragment as its view, so its results come back through the
     * MyContract.IView methods below.
     */
    private val presenter = MyPresenter(this)
    //接收更新用户信息广播
    private val updateInfoReceiver = UpdateInfoReceiver()
    //最近列表
    private val historyAdapter = HistoryAdapter(this)
    //用户处理
    private val userAdapter = UserAdapter()

    /**
     * Only the report data is refreshed when the fragment is shown again. The profile fields
     * change only through getInfo, which runs at view creation, on the broadcast and after an
     * avatar upload.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            //刷新
            presenter.getUserResult()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar.setTitle(R.string.my_title)
        toolbar.setDisplayBackEnabled(false)

        //设置用户头像
        iv_avatar.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            // When the check returns true, the gallery picker opens here. When
            // PERMISSION_REQUEST_EXTERNAL_STORAGE comes back granted, onRequestPermissionsResult
            // opens the same picker, so both paths end in onActivityResult with
            // REQUEST_PHOTO_GALLERY_AVATAR.
            if (PermissionUtils.checkSelfPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PermissionUtils.PERMISSION_REQUEST_EXTERNAL_STORAGE)) {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, REQUEST_PHOTO_GALLERY_AVATAR)
            }
        }))

        //进入积分页面
        tv_integral.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            IntegralActivity.startTo(context!!)
        }))

        //进入修改信息页面
        btn_modify.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            ModifyAccountInformationActivity.startTo(context!!)
        }))

        //进入预约检测活动
        btn_report.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            // Passes the nickname currently shown, which is whatever insertDataToView last set, or
            // the layout's own text if no name has loaded yet.
            ReportActivity.startTo(activity!!, tv_nickname.text.toString())
        }))


        // This one decoration instance is added to both lists below, so both lists draw the same
        // divider drawable.
        val divider = DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL)
        divider.setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.l_message_unread_item_decoration)!!)
        //设置item分割线
        rv_history.addItemDecoration(divider)

        rv_history.apply {
            //设置布局管理器
            layoutManager = LinearLayoutManager(activity!!)
            //设置适配器
            adapter = historyAdapter
            //设置滑动事件
            isNestedScrollingEnabled = false
        }

        //设置item分割线
        rv_user.addItemDecoration(divider)

        rv_user.apply {
            //设置布局管理器
            layoutManager = LinearLayoutManager(activity!!)
            //设置适配器
            adapter = userAdapter
            //设置滑动事件
            isNestedScrollingEnabled = false
        }

        // Both loads start together, and their results arrive separately in insertDataToView and
        // insertReportData, in whatever order the presenter delivers them.
        presenter.getInfo()
        presenter.getUserResult()

        // The receiver is registered on the activity, not on the fragment, so onDestroy has to
        // unregister it. The listener is attached right after registration, and a matching
        // broadcast that arrives before then reaches a receiver with no listener and is ignored.
        activity!!.registerReceiver(updateInfoReceiver, IntentFilter().apply { addAction(UPDATE_INFO_ACTION) })
        updateInfoReceiver.setOnUpdateInfoListener(object : UpdateInfoReceiver.OnUpdateInfoListener {
            override fun onUpdate() {
                presenter.getInfo()
            }
        })
    }

    override fun insertDataToView(myInfo: MyInfo) {
        // Nothing is updated when msg is null, and each blank field below leaves the value already
        // shown in place. For example, a reload with an empty phone keeps the old number on
        // screen.
        myInfo.msg?.let { msg ->
            if (!msg.name.isNullOrBlank()) {
                //桃友
                tv_nickname.text = msg.name
            }

            if (!msg.phone.isNullOrBlank()) {
                //绑定的手机
                tv_phone.text = msg.phone
            }

            // The server's avatar path is appended to a fixed base address. RGB_565 decodes the
            // image without alpha, and noFade shows it without the fade-in.
            if (!msg.pic.isNullOrBlank()) {
                //头像
                Picasso.get()
                        .load("http://www.app.example/walnut" + msg.pic)
                        .placeholder(R.mipmap.user_img_head_default)
                        .noFade()
                        .config(Bitmap.Config.RGB_565)
                        .into(iv_avatar)
            }

            //JPush
            // The registration id can be empty before JPush registers. Binding is attempted again
            // on every profile load.
            val registrationID = JPushInterface.getRegistrationID(activity!!)
            // Binding sends the profile's msg.id as a string together with the registration id.
            if (!registrationID.isNullOrBlank()) {
                //绑定JPush
                BindingJPushIntentService.startBindingJPush(activity!!, msg.id.toString(), registrationID)
            }
        }
    }

    /**
     * The three sections are handled the same way. Each field is serialized back to JSON and
     * parsed again so its shape can be checked, then deserialized into typed beans. A section is
     * shown only when its shape matches: an object for newest, an array for history and user.
     * Otherwise, or on any exception, the stack trace is printed and the section stays as it was.
     * Sections are made visible here but never hidden again.
     */
    override fun insertReportData(report: Report) {
        report.newest?.let { newest ->
            try {
                //转json
                val jsonStr = GsonUtils.getGson().toJson(newest)
                val parser = JsonParser()
                val jsonElement = parser.parse(jsonStr)
                // If newest arrives as an array or a string instead of an object, this branch is
                // skipped and the newest row keeps its current visibility.
                if (jsonElement.isJsonObject) {
                    val newestBean = GsonUtils.getGson().fromJson(jsonElement.asJsonObject, Report.NewestBean::class.java)
                    //显示预约
                    ll_newest.visibility = LinearLayout.VISIBLE
                    //检测类型
                    tv_newest_type.text = newestBean.type
                    //预约日期
                    tv_newest_time.text = TimeUtils.getFullTimestampPHP(newestBean.addtime.toLong())
                    //检测结果
                    tv_newest_result.text = newestBean.result
                    //点击跳转详情
                    tv_newest_check.setOnClickListener(PreventClicksProxy(View.OnClickListener { clickToReportDetail(newestBean) }))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        report.history?.let { history ->
            try {
                val jsonStr = GsonUtils.getGson().toJson(history)
                val parser = JsonParser()
                val jsonElement = parser.parse(jsonStr)
                if (jsonElement.isJsonArray) {
                    // The TypeToken keeps the List element type at runtime, so Gson builds
                    // HistoryBean items instead of untyped maps.
                    val type = object : TypeToken<List<Report.HistoryBean>>() {}.type
                    val historyBeans = GsonUtils.getGson().fromJson<List<Report.HistoryBean>>(jsonElement.asJsonArray, type)
                    //显示历史记录
                    ll_history.visibility = LinearLayout.VISIBLE
                    //加载历史记录
                    historyAdapter.insertData(historyBeans)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        report.user?.let { user ->
            try {
                val jsonStr = GsonUtils.getGson().toJson(user)
                val parser = JsonParser()
                val jsonElement = parser.parse(jsonStr)
                if (jsonElement.isJsonArray) {
                    val type = object : TypeToken<List<Report.UserBean>>() {}.type
                    val userBeans = GsonUtils.getGson().fromJson<List<Report.UserBean>>(jsonElement.asJsonArray, type)
                    //显示就诊人列表
                    ll_user.visibility = LinearLayout.VISIBLE
                    //加载就诊人列表
                    userAdapter.insertData(userBeans)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called after presenter.uploadImg succeeds. Reloading the profile makes insertDataToView load
     * the new avatar path.
     */
    override fun uploadSuccess() {
        presenter.getInfo()
    }

    /**
     * Unregisters before super.onDestroy. The activity can already be null here, and then
     * unregistering is skipped.
     */
    override fun onDestroy() {
        val myFragmentActivity = activity
        if (myFragmentActivity != null) {
            myFragmentActivity.unregisterReceiver(updateInfoReceiver)
        }
        super.onDestroy()
    }

    //历史分页处理
    override fun clickToReportDetail(history: Report.HistoryBean) {
        ReportDetailActivity.startTo(activity!!, history)
    }

    //预约分页处理
    override fun clickToReportDetail(newest: Report.NewestBean) {
        ReportDetailActivity.startTo(activity!!, newest)
    }

    //权限申请回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PermissionUtils.PERMISSION_REQUEST_EXTERNAL_STORAGE -> {
                // Only the first entry of the result is checked. A denial with a non-empty
                // permissions array shows the tips dialog for that permission instead of opening
                // the picker.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(intent, REQUEST_PHOTO_GALLERY_AVATAR)
                } else if (permissions.isNotEmpty()) {
                    PermissionUtils.showTipsPermissionDialog(activity!!, permissions[0], requestCode, R.string.permission_tips_external_storage, R.string.permission_name_external_storage)
                }
            }
        }
    }

    //回调处理
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result other than RESULT_OK, another request code, or a null or empty uri is ignored,
        // so cancelling the gallery leaves the avatar unchanged.
        val uri = data?.data
        when {
            resultCode == Activity.RESULT_OK -> when (requestCode) {
                REQUEST_PHOTO_GALLERY_AVATAR -> if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                    //加载图片
                    // The picked image is loaded as base64 and uploaded; uploadSuccess then
                    // refreshes the profile.
                    Utils.loadImageBase64(activity!!, uri, object : Utils.LoadImageBase64Listener {
                        // The upload starts only after the picked image has been converted to
                        // base64.
                        override fun onSuccess(base64: String) {
                            //上传头像
                            presenter.uploadImg(base64)
                        }
                    })
                }
                else -> {
                }
            }
            else -> {
            }
        }
    }

    /**
     * Declared as a nested class, not an inner one, so it holds no reference to the fragment
     * itself. The fragment reaches it only through the listener it sets.
     */
    class UpdateInfoReceiver : BroadcastReceiver() {
        private var listener: OnUpdateInfoListener? = null
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                // A broadcast with any other action, or one that arrives before a listener is set,
                // does nothing.
                UPDATE_INFO_ACTION -> listener?.onUpdate()
            }
        }

        fun setOnUpdateInfoListener(listener: OnUpdateInfoListener) {
            this.listener = listener
        }

        interface OnUpdateInfoListener {
            fun onUpdate()
        }
    }
}
