/*
 * Shows one service institution's picture, logo, name, address, phone and traffic directions, and
 * lets the user dial it, open its name in an installed map app or a web map, or look up the
 * institution nearest to the device. onCreate wires the toolbar and buttons and requests the
 * default record, and insertDataToView, the view callback, fills the screen and stores the name
 * that both map callbacks search for. The nearest lookup reads a last known location, either
 * straight from the dialog's positive button when permission is already held or from
 * onRequestPermissionsResult once it is granted, and sends longitude then latitude to the
 * presenter. The location dialog and the map popup are created lazily on first use and released in
 * onDestroy.
 */
package com.ym.hetao.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Html
import android.view.Gravity
import android.view.View

import com.squareup.picasso.Picasso
import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.bean.Diagnosis
import com.ym.hetao.contract.OutpatientContract
import com.ym.hetao.presenter.OutpatientPresenter
import com.ym.hetao.util.PermissionUtils
import com.ym.hetao.util.PreventClicksProxy
import com.ym.hetao.util.Utils
import com.ym.hetao.widget.MapSelectPopupWindow

import kotlinx.android.synthetic.main.activity_outpatient.*

class OutpatientActivity : BaseActivity(), OutpatientContract.IView, MapSelectPopupWindow.MapSelectListener {
    // First line of tv_name, set by insertDataToView; it stays null until data arrives, and both
    // map callbacks return early while it is null or blank.
    private var addressName: String? = null
    private val presenter = OutpatientPresenter(this)
    private var mapSelectPopupWindow: MapSelectPopupWindow? = null
    private var locationName: String? = null
    private var locationDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outpatient)
        toolbar.setTitle(R.string.outpatient_title)
        toolbar.setTool(R.mipmap.service_nav_loaction)
        toolbar.setOnBackClickListener { onBackPressed() }
        toolbar.setToolOnClickListener {
            // The dialog is built only on the first tap; later taps show the same instance.
            if (locationDialog == null) {
                locationDialog = AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle("提示")
                    .setMessage("开启定位功能以寻找最近的服务机构")
                    .setPositiveButton("是") { di, which ->
                        if (PermissionUtils.checkSelfPermissions(
                                this,
                                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                                PermissionUtils.PERMISSION_REQUEST_ACCESS_FINE_LOCATION
                            )
                        ) {
                            // Permission is already held here: the network provider is preferred
                            // over GPS among enabled providers, and with neither enabled provider
                            // is null and nothing happens.
                            val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                            val providers = lm.getProviders(true)
                            val provider = when {
                                providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                                providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                                else -> null
                            }
                            if (!provider.isNullOrBlank()) {
                                // Only a cached fix is read; if there is none the tap ends
                                // silently, with no new location request.
                                val location = lm.getLastKnownLocation(provider)
                                if (location != null) {
                                    presenter.getNewestDiagnosis(location.longitude.toString(), location.latitude.toString())
                                }
                            }
                        }
                    }
                    .setNegativeButton("否", null)
                    .create()
            }
            locationDialog!!.show()
        }

        // On first tap the popup is created with this activity as its MapSelectListener, so the
        // user's choice comes back to onShowBaiDuMap or onShowGaoDeMap.
        tv_check_map.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            if (mapSelectPopupWindow == null) {
                mapSelectPopupWindow = MapSelectPopupWindow(this, this)
            }
            // The isShowing guard keeps a repeated tap from showing the popup twice, and the 0.5
            // background alpha is set only when it is actually shown.
            if (!mapSelectPopupWindow!!.isShowing) {
                mapSelectPopupWindow!!.showAtLocation(cl_content, Gravity.BOTTOM, 0, 0)
                Utils.setBackgroundAlpha(this, 0.5F)
            }
        }))

        tv_reservation.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            // Dials only once insertDataToView has filled a non-blank phone; ACTION_DIAL opens the
            // dialer with the number entered instead of placing the call, so no call permission is
            // needed.
            if (!tv_phone.text.isNullOrBlank()) {
                val intent = Intent()
                intent.action = Intent.ACTION_DIAL
                intent.data = Uri.parse("tel:${tv_phone.text}")
                startActivity(intent)
            }
        }))

        // Requests the default record when the screen opens.
        presenter.getDiagnosis()
    }

    override fun onShowBaiDuMap() {
        // There is nothing to search for before insertDataToView has run.
        if (addressName.isNullOrBlank()) {
            return
        }
        // If the map app's package is installed, its own scheme opens the geocoder for the name;
        // otherwise the web geocoder page opens. Uri.encode percent-escapes spaces and non-ASCII
        // characters in the name.
        if (Utils.isAvilible(this, "com.baidu.BaiduMap")) {
            val intent = Intent()
            intent.data = Uri.parse("baidumap://map/geocoder?src=andr.baidu.openAPIdemo&address=${Uri.encode(addressName)}")
            startActivity(intent)
        } else {
            val uri = Uri.parse("http://api.map.baidu.com/geocoder?address=${Uri.encode(addressName)}&output=html&src=webapp.baidu.openAPIdemo")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    override fun onShowGaoDeMap() {
        if (addressName.isNullOrBlank()) {
            return
        }

        // Same installed-or-web choice as onShowBaiDuMap, but as a keyword search that carries the
        // app name as the calling source.
        if (Utils.isAvilible(this, "com.autonavi.minimap")) {
            val intent = Intent()

            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)

            // poi搜索：sourceApplication 为调用方应用名称，keywords 为搜索关键字
            intent.data = Uri.parse("androidamap://poi?sourceApplication=${getString(R.string.app_name)}&keywords=${Uri.encode(addressName)}&dev=0")

            startActivity(intent)
        } else {
            val uri = Uri.parse("https://uri.amap.com/search?keyword=${Uri.encode(addressName)}&city=021&callnative=1")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    // A null diagnosis or a null msg leaves the screen unchanged.
    override fun insertDataToView(diagnosis: Diagnosis?) {
        diagnosis?.msg?.let {
            // Images load only for non-blank paths, appended to a fixed base; fit() sizes the
            // bitmap to the view and RGB_565 decodes at two bytes per pixel.
            if (!it.pic.isNullOrBlank()) {
                Picasso.get().load("http://app.example/walnut" + it.pic).fit().config(Bitmap.Config.RGB_565).into(iv_pic)
            }

            if (!it.logo.isNullOrBlank()) {
                Picasso.get().load("http://app.example/walnut" + it.logo).fit().config(Bitmap.Config.RGB_565).into(iv_logo)
            }

            // 括号前的部分作为机构名，括号及之后的部分换行显示
            if (it.name.indexOf("(") != -1) {
                // The ASCII parenthesis is tried first: for "Clinic(Branch)" the index is 6,
                // giving "Clinic" on the first line and "(Branch)" on the second, and only
                // "Clinic" becomes the map keyword.
                val name = it.name.substring(0, it.name.indexOf("(" ))
                val english = it.name.substring(it.name.indexOf("("))
                tv_name.text = "$name\n$english"
                addressName = name
            } else if (it.name.indexOf("（") != -1) {
                // The full-width parenthesis is checked only when no ASCII one exists, and splits
                // the same way.
                val name = it.name.substring(0, it.name.indexOf("（" ))
                val english = it.name.substring(it.name.indexOf("（"))
                tv_name.text = "$name\n$english"
                addressName = name
            } else {
                // With no parenthesis, the full name is shown on one line and used as the map
                // keyword.
                tv_name.text = it.name
                addressName = it.name
            }
            tv_address.text = it.address

            tv_phone.text = it.phone

            // traffic holds HTML markup, rendered here as styled text.
            val html = Html.fromHtml(it.traffic)
            tv_traffic.text = html

            locationName = it.address
        }
    }

    // Only the location request code used by the dialog's permission check is handled.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PermissionUtils.PERMISSION_REQUEST_ACCESS_FINE_LOCATION -> {
                // Only the first result is checked; on grant, the same provider choice and
                // last-known lookup as the dialog runs, guarded by a second permission check.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (PermissionUtils.checkSelfPermissions(
                            this,
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                            PermissionUtils.PERMISSION_REQUEST_ACCESS_FINE_LOCATION
                        )
                    ) {
                        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        val providers = lm.getProviders(true)
                        val provider = when {
                            providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                            providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                            else -> null
                        }
                        if (!provider.isNullOrBlank()) {
                            val location = lm.getLastKnownLocation(provider)
                            if (location != null) {
                                presenter.getNewestDiagnosis(location.longitude.toString(), location.latitude.toString())
                            }
                        }
                    }
                } else if (permissions.isNotEmpty()) {
                    // Denied: the tips dialog is shown for the first permission
                    // with the same request code.
                    PermissionUtils.showTipsPermissionDialog(
                        this,
                        permissions[0],
                        requestCode,
                        R.string.permission_tips_find_location,
                        R.string.permission_name_find_location
                    )
                }
            }
        }
    }

    // Dismissing a showing popup and dialog before super.onDestroy avoids leaking their windows,
    // and clearing the fields drops the references.
    override fun onDestroy() {
        if (mapSelectPopupWindow != null && mapSelectPopupWindow!!.isShowing) {
            mapSelectPopupWindow!!.dismiss()
        }
        mapSelectPopupWindow = null
        if (locationDialog != null && locationDialog!!.isShowing) {
            locationDialog!!.dismiss()
        }
        locationDialog = null
        super.onDestroy()
    }
}
