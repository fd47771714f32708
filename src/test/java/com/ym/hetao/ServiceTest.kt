/*
 * Covers the service tab and its screens, the outpatient screen with its map popup and location
 * search, the opening of a JPush notification, and the location permission dialogs. Small helpers
 * keep the tests short: open builds a screen from an optional intent, and openedBy taps a view and
 * waits for the intent it starts. press taps a button of the newest AlertDialog and then idles,
 * and picture waits for Picasso to deliver a bitmap. Texts loaded over the network are read
 * through waitFor, and an empty text counts as not loaded yet.
 */
package com.ym.hetao

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ym.hetao.activity.HealthChannelActivity
import com.ym.hetao.activity.IntegralActivity
import com.ym.hetao.activity.MainActivity
import com.ym.hetao.activity.NewDetailActivity
import com.ym.hetao.activity.OutpatientActivity
import com.ym.hetao.activity.RehabilitationCenterActivity
import com.ym.hetao.activity.TestingFacilityActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The service tab and its screens, the push receiver and the permission dialogs (jobs 24-27). */
@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    /**
     * The application's context gives the tests its package manager, its broadcasts and its
     * permission grants.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * With a null intent, Robolectric builds the screen's default launch intent.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(cls, intent).setup().get()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun openedBy(a: Activity, view: View): Intent {
        view.performClick()
        // The started intent may only follow a reply, so waitFor keeps polling until one appears.
        return waitFor { shadowOf(a).nextStartedActivity }
    }
    private fun openedBy(a: Activity, id: Int) = openedBy(a, a.findViewById<View>(id))

    /** Presses a button of the newest dialog and returns the dialog. */
    private fun press(button: Int): AlertDialog {
        // The cast fails if the newest dialog is not the support AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(button).performClick()
        // Idling runs the button's handler and whatever dialog or request it posts.
        idle()
        return dialog
    }
    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun serviceTabOpensItsScreensAndTheImageScreensLoadTheirPictures() {
        signedInUser()
        val main = open(MainActivity::class.java)
        // Setting selectedItemId switches the tab as a tap on the bottom bar would.
        main.bnvNav.selectedItemId = R.id.action_service
        idle()
        val screens = listOf(R.id.iv_testing_facility to TestingFacilityActivity::class.java,
                R.id.iv_rehabilitation_center to RehabilitationCenterActivity::class.java,
                R.id.iv_health_channel to HealthChannelActivity::class.java)
        // Each tile must start its own screen, and that screen's picture must load with a width
        // above zero.
        for ((tile, cls) in screens) {
            val intent = openedBy(main, tile)
            assertEquals(cls.name, intent.component!!.className)
            val img = open(cls, intent).findViewById<ImageView>(R.id.iv_img)
            assertTrue(picture(img).bitmap.width > 0)
        }
        assertEquals(OutpatientActivity::class.java.name, openedBy(main, R.id.iv_outpatient).component!!.className)

        main.bnvNav.selectedItemId = R.id.action_my
        idle()
        // The points screen is built from the intent that the my tab's points label started.
        val points = open(IntegralActivity::class.java, openedBy(main, R.id.tv_integral))
        assertEquals("我的积分", text(points, R.id.tv_title))
    }

    @Test
    fun outpatientShowsTheClinicFindsTheNearestAndOpensMapsAndTheDialer() {
        val screen = open(OutpatientActivity::class.java)
        // ifEmpty turns a blank name into null, so the wait lasts until the clinic name is shown.
        assertEquals("核桃记忆门诊\n(Walnut Memory Clinic)", waitFor { text(screen, R.id.tv_name).ifEmpty { null } })
        assertTrue(picture(screen.findViewById(R.id.iv_pic)).bitmap.width > 0)

        // The reservation label opens the dialer with the clinic's number as tel data, not a
        // direct call.
        val dial = openedBy(screen, R.id.tv_reservation)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:021-60000001", dial.dataString)

        // The map label shows a popup window, and its buttons are found in the popup's content
        // view.
        screen.findViewById<View>(R.id.tv_check_map).performClick()
        val popup = shadowOf(app).latestPopupWindow.contentView
        // The Baidu button opens Baidu's geocoder web page with the URL-encoded clinic name as the
        // address.
        assertEquals("http://api.map.baidu.com/geocoder?address=${Uri.encode("核桃记忆门诊")}&output=html&src=webapp.baidu.openAPIdemo",
                openedBy(screen, popup.findViewById(R.id.btn_baidu)).dataString)
        // Once the Gaode map package counts as installed, its button opens that app's own scheme
        // with the name as the keywords.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        assertEquals("androidamap://poi?sourceApplication=核桃&keywords=${Uri.encode("核桃记忆门诊")}&dev=0",
                openedBy(screen, popup.findViewById(R.id.btn_gaode)).dataString)

        // Location permissions are granted and a last known network location is set, so the search
        // needs no request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
                Location(LocationManager.NETWORK_PROVIDER).apply { longitude = 121.5401; latitude = 31.2234 })
        // The tool tap shows the tips dialog, and its positive button runs the search.
        screen.findViewById<View>(R.id.iv_tool).performClick()
        press(AlertDialog.BUTTON_POSITIVE)
        // The search replaces the shown clinic with the nearest one, found by waiting for a name
        // that contains the other entry's word.
        assertEquals("核桃康复中心\n(Walnut Rehabilitation Centre)",
                waitFor { text(screen, R.id.tv_name).takeIf { it.contains("康复") } })
        assertEquals("021-60000002", text(screen, R.id.tv_phone))
    }

    @Test
    fun openedPushNotificationShowsTheNews() {
        signedInUser()
        // The broadcast carries JPush's opened-notification action, the app's package as category
        // and target, and a JSON extra with the news id and channel name.
        app.sendBroadcast(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.packageName)
                .setPackage(app.packageName).putExtra("cn.jpush.android.EXTRA", """{"id":"2","name":"健康频道"}"""))
        idle()
        // The receiver has no activity of its own, so the started intent is read from the
        // application's record.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(NewDetailActivity::class.java.name, intent.component!!.className)
        val detail = open(NewDetailActivity::class.java, intent)
        // The news title is prefixed with the channel name in brackets.
        assertEquals("【健康频道】认识阿尔茨海默病的早期信号", waitFor { text(detail, R.id.tv_new_title).ifEmpty { null } })
    }

    @Test
    fun deniedLocationExplainsAndLeadsToTheAppSettings() {
        val screen = open(OutpatientActivity::class.java)
        // A cancelled permission request answers with empty arrays.
        screen.onRequestPermissionsResult(5, arrayOf(), IntArray(0))
        screen.findViewById<View>(R.id.iv_tool).performClick()
        // The tips dialog's positive button requests location with request code 5.
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(5, shadowOf(screen).lastRequestedPermission.requestCode)
        deny(screen)
        // After a denial with no rationale, the explanation dialog comes first; its positive
        // button leads to a second dialog, whose positive button opens the app details settings
        // for this package.
        assertEquals("查找附近门诊需要获取您的位置信息，请允许。", message(press(AlertDialog.BUTTON_POSITIVE)))
        assertEquals("当前应用缺少位置信息权限，请在“设置-应用-权限”中打开。", message(press(AlertDialog.BUTTON_POSITIVE)))
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.ym.hetao", settings.dataString)

        // Where Android would still explain the permission, the tips dialog asks for it again instead.
        screen.findViewById<View>(R.id.iv_tool).performClick()
        press(AlertDialog.BUTTON_POSITIVE)
        // From now on, fine location reports that a rationale should be shown.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        deny(screen)
        press(AlertDialog.BUTTON_POSITIVE)
        // This second time only fine location is requested.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
    }

    /** Answers the screen's pending permission request as Android's permission screen does when the user denies it. */
    private fun deny(screen: Activity) {
        // The permission request was recorded as an activity started for a result; its intent is
        // answered here.
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        val names = shadowOf(screen).lastRequestedPermission.requestedPermissions
        // The result lists every requested name, with a results array of the same size filled with
        // PERMISSION_DENIED.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_DENIED }))
        // Idling runs the activity's permission callback and the dialogs it shows.
        idle()
    }

    /** Picasso hands its pictures over in batches after a short delay, so the clock must move. */
    private fun picture(view: ImageView) = waitFor {
        // Each try advances the clock 200 ms; any drawable that is not a BitmapDrawable counts as
        // not loaded yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        view.drawable as? BitmapDrawable
    }
}
