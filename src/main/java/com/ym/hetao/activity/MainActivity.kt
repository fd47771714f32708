/*
 * Hosts the app's four tab fragments under a bottom navigation bar and switches between them by
 * hiding and showing, so each instance and its views stay alive. On first creation it builds and
 * adds all four. After recreation it finds them again by tag and restores the visible tab from the
 * saved bundle. It also adds a message-count badge to the second tab and asks a server endpoint
 * whether a newer version exists. Update dialogs and the download go to UpdateAppUtils, and the
 * download restarts once the storage permission is granted. A static reference to the latest
 * instance lets other code reach the badge.
 */
package com.ym.hetao.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.google.gson.JsonObject
import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.base.BaseFragment
import com.ym.hetao.fragment.IndexFragment
import com.ym.hetao.fragment.MessageFragment
import com.ym.hetao.fragment.MyFragment
import com.ym.hetao.fragment.ServiceFragment
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import com.ym.hetao.util.PermissionUtils
import com.ym.hetao.util.UpdateAppUtils
import com.ym.hetao.util.Utils
import com.ym.hetao.widget.helper.BottomNavigationViewHelper
import java.util.LinkedHashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Extra carrying the tab index passed to startTo; only onNewIntent reads it.
 */
private const val NAVIGATION_SELECT_POSITION_KEY = "navigation_select_position_key"
/**
 * Key under which onSaveInstanceState stores the visible tab index for onCreate to restore.
 */
private const val NAVIGATION_SELECTED_POSITION_KEY = "navigation_selected_position_key"
/**
 * Fragment manager tags; they let onCreate find the same fragment instances after recreation
 * instead of adding duplicates.
 */
private const val FRAGMENT_TAG_INDEX = "fragment_tag_index"
private const val FRAGMENT_TAG_MESSAGE = "fragment_tag_message"
private const val FRAGMENT_TAG_MY = "fragment_tag_my"
private const val FRAGMENT_TAG_SERVICE = "fragment_tag_service"

class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {
    companion object {
        /**
         * Set in onCreate to the most recently created instance.
         */
        private var activity: MainActivity? = null
        /**
         * Throws NullPointerException if read before any MainActivity has run onCreate.
         */
        val mainActivity get() = activity!!

        /**
         * These indices must match the order of the bottom menu items and of fragments:
         * onNewIntent maps an index to a menu item, the selection handler maps a menu item back to
         * an index, and the badge code uses index 1 as a child position.
         */
        const val FRAGMENT_POSITION_INDEX = 0
        const val FRAGMENT_POSITION_MESSAGE = 1
        const val FRAGMENT_POSITION_MY = 2
        const val FRAGMENT_POSITION_SERVICE = 3

        @JvmStatic
        fun startTo(context: Context, position: Int) {
            val bundle = Bundle()
            bundle.putInt(NAVIGATION_SELECT_POSITION_KEY, position)
            context.run {
                startActivity(Intent().apply {
                    setClass(context, MainActivity::class.java)
                    putExtras(bundle)
                })
            }
        }
    }

    /**
     * Tab being switched to; set from the menu id in onNavigationItemSelected.
     */
    private var selectPosition = -1
    /**
     * Tab currently shown; -1 until onCreate sets it, and kept across recreation through the saved
     * bundle.
     */
    private var selectedPosition = -1

    private var msgCountView: TextView? = null
    private var updateAppUtils: UpdateAppUtils? = null
    /**
     * Kept, together with newVersionName, so onRequestPermissionsResult can start the download
     * after the storage permission is granted.
     */
    private var downloadApkUrl: String? = null
    private var newVersionName: String? = null

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.extras?.run {
            // getInt returns 0 when the key is absent, so an extras bundle without it selects the
            // first tab.
            val navigationSelectPosition = getInt(NAVIGATION_SELECT_POSITION_KEY)
            bnvNav.run {
                val itemId = menu.getItem(navigationSelectPosition).itemId
                // Setting selectedItemId calls the selection listener, which does the fragment
                // switch.
                selectedItemId = itemId
            }
        }
    }

    /**
     * Index-aligned with the FRAGMENT_POSITION constants and filled once per onCreate, in either
     * branch.
     */
    private val fragments = ArrayList<BaseFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        activity = this
        if (savedInstanceState == null) {
            fragments.run {
                add(FRAGMENT_POSITION_INDEX, IndexFragment())
                add(FRAGMENT_POSITION_MESSAGE, MessageFragment())
                add(FRAGMENT_POSITION_MY, MyFragment())
                add(FRAGMENT_POSITION_SERVICE, ServiceFragment())
            }
            // All four are added at once and the three others hidden, so later tab switches only
            // toggle visibility.
            supportFragmentManager.beginTransaction().run {
                add(R.id.container, fragments[FRAGMENT_POSITION_INDEX], FRAGMENT_TAG_INDEX)
                add(R.id.container, fragments[FRAGMENT_POSITION_MESSAGE], FRAGMENT_TAG_MESSAGE)
                add(R.id.container, fragments[FRAGMENT_POSITION_MY], FRAGMENT_TAG_MY)
                add(R.id.container, fragments[FRAGMENT_POSITION_SERVICE], FRAGMENT_TAG_SERVICE)
                show(fragments[FRAGMENT_POSITION_INDEX])
                hide(fragments[FRAGMENT_POSITION_MESSAGE])
                hide(fragments[FRAGMENT_POSITION_MY])
                hide(fragments[FRAGMENT_POSITION_SERVICE])
                commit()
            }
            selectedPosition = FRAGMENT_POSITION_INDEX
        } else {
            // After recreation the fragment manager has already restored these fragments, so they
            // are looked up by tag; adding new ones would stack duplicates in the container.
            fragments.add(FRAGMENT_POSITION_INDEX, supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_INDEX) as IndexFragment)
            fragments.add(FRAGMENT_POSITION_MESSAGE, supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MESSAGE) as MessageFragment)
            fragments.add(FRAGMENT_POSITION_MY, supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MY) as MyFragment)
            fragments.add(FRAGMENT_POSITION_SERVICE, supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_SERVICE) as ServiceFragment)
            selectedPosition = savedInstanceState.getInt(NAVIGATION_SELECTED_POSITION_KEY)
        }
        BottomNavigationViewHelper.disableShiftMode(bnvNav)
        bnvNav.setOnNavigationItemSelectedListener(this)

        // Relies on the navigation view's first child being its menu view, with item views in menu
        // order, so child 1 is the message tab.
        val menuView = bnvNav.getChildAt(0) as BottomNavigationMenuView
        val messageMenuView = menuView.getChildAt(FRAGMENT_POSITION_MESSAGE) as BottomNavigationItemView
        val badgeView = LayoutInflater
                .from(activity!!)
                .inflate(R.layout.layout_message_menu_badge, menuView, false)
        msgCountView = badgeView.findViewById(R.id.tv_msg_count)
        // Hidden until other code gets it through getMsgBadgeView and shows a count.
        msgCountView!!.visibility = View.GONE
        messageMenuView.addView(badgeView)
        // Version check: sends this build's version name; the reply gives an update code, the
        // newest version name and an APK url, and an update is offered only when compareVersions
        // returns 1 for the reply's name against this build's.
        RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java).doPost(
                "Edition", "testing", LinkedHashMap<String, String>().apply {
            put("number", "1.4.4")
        }).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.run {
                    Logger.d(toString())
                    val updateCode = get("code").asInt
                    val newVersionName = get("number").asString
                    val downloadApkUrl = get("url").asString
                    // The literal here must equal the one sent in the request, so that the
                    // comparison means newer than the running build.
                    if (Utils.compareVersions(newVersionName, "1.4.4") == 1) {//有新版本
                        when (updateCode) {
                            1 -> {//强制更新
                                // Code 1 opens the forced dialog and code 2 the optional one, each
                                // only when both name and url are non-blank; any other code does
                                // nothing.
                                if (!newVersionName.isNullOrBlank() && !downloadApkUrl.isNullOrBlank()) {
                                    showForcedUpdateDialog(newVersionName, downloadApkUrl)
                                }
                            }
                            2 -> {//不强制更新
                                if (!newVersionName.isNullOrBlank() && !downloadApkUrl.isNullOrBlank()) {
                                    showChooseUpdateDialog(newVersionName, downloadApkUrl)
                                }
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Stores the url and name for the permission callback, creates UpdateAppUtils on first use and
     * reuses it afterwards, then shows the forced variant.
     */
    private fun showForcedUpdateDialog(newVersionName: String, downloadApkUrl: String) {
        this.downloadApkUrl = downloadApkUrl
        this.newVersionName = newVersionName
        // The elvis creates and stores a new instance only when none exists; the expression's
        // value is discarded.
        updateAppUtils ?: UpdateAppUtils(this).also {
            updateAppUtils = it
        }
        updateAppUtils?.run {
            serNewVersionName(newVersionName)
            setDownloadApkUrl(downloadApkUrl)
            showForcedUpdateDialog()
        }

    }

    /**
     * Same flow as the forced dialog, ending in the optional-update dialog.
     */
    private fun showChooseUpdateDialog(newVersionName: String, downloadApkUrl: String) {
        this.downloadApkUrl = downloadApkUrl
        this.newVersionName = newVersionName
        updateAppUtils ?: UpdateAppUtils(this).also {
            updateAppUtils = it
        }
        updateAppUtils?.run {
            serNewVersionName(newVersionName)
            setDownloadApkUrl(downloadApkUrl)
            showChooseUpdateDialog()
        }
    }

    /**
     * Throws if called before onCreate has inflated the badge.
     */
    fun getMsgBadgeView(): TextView = msgCountView!!

    override fun onSaveInstanceState(outState: Bundle) {
        // Lets onCreate restore which tab was visible after recreation.
        outState.putInt(NAVIGATION_SELECTED_POSITION_KEY, selectedPosition)
        super.onSaveInstanceState(outState)
    }

    /**
     * Maps the menu id to an index, hides the current fragment and shows the chosen one. An
     * unknown id leaves selectPosition unchanged. Reselecting the visible tab hides and then shows
     * the same fragment, so it stays visible. Returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_index -> selectPosition = FRAGMENT_POSITION_INDEX
            R.id.action_message -> selectPosition = FRAGMENT_POSITION_MESSAGE
            R.id.action_my -> selectPosition = FRAGMENT_POSITION_MY
            R.id.action_service -> selectPosition = FRAGMENT_POSITION_SERVICE
        }
        supportFragmentManager.beginTransaction().run {
            // selectedPosition is a valid index here only once onCreate has set it; at -1 this
            // lookup would throw.
            hide(fragments[selectedPosition])
            show(fragments[selectPosition])
            commit()
        }
        selectedPosition = selectPosition
        return true
    }

    val bnvNav: BottomNavigationView
        get() {
            // The view is looked up on each access rather than cached.
            return findViewById(R.id.bnv_nav)
        }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PermissionUtils.PERMISSION_REQUEST_EXTERNAL_STORAGE -> {
                // grantResults can be empty when the request is interrupted, so its size is
                // checked before index 0 is read.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateAppUtils ?: UpdateAppUtils(this).also { updateAppUtils = it }
                    updateAppUtils?.run {
                        // Uses the url and name stored by the dialog methods, since the permission
                        // result arrives after the dialog asked for the permission.
                        setDownloadApkUrl(downloadApkUrl)
                        serNewVersionName(newVersionName)
                        startDownloadTask()
                    }
                } else if (permissions.isNotEmpty()) {
                    // On denial, PermissionUtils shows a dialog explaining why the storage
                    // permission is needed.
                    PermissionUtils.showTipsPermissionDialog(this, permissions[0], requestCode,
                            R.string.permission_tips_external_storage,
                            R.string.permission_name_external_storage)
                }
            }
            PermissionUtils.PERMISSION_REQUEST_INSTALL_PACKAGES_REQUEST -> {
                // When the install permission is not granted on Android 8.0 or later, this opens
                // the system screen that lets the user allow this app to install unknown apps.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //注意这个是8.0新API
                        val unknownAppSourcesIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        startActivityForResult(unknownAppSourcesIntent, 233)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null when no update dialog was ever shown, so UpdateAppUtils is released only if it was
        // created.
        updateAppUtils?.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back sends the whole task to the background instead of finishing, so the
                // activity and its tabs stay alive; with false this takes effect only when this
                // activity is the task root.
                moveTaskToBack(false)
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }
}
