/*
 * Tests MainActivity's bottom navigation, the Messages tab and its unread badge, and the update
 * check from dialog to download to install intent. It also tests two helpers, version comparison
 * and the relative time labels for news. shownTabs tells the visible tab apart by the class names
 * of the fragments that are not hidden. FinishedDownloads shadows DownloadManager so that a test
 * decides each download's outcome by setting the request's status. tapRow and nextFrame at the end
 * are package-level, and HomeTest uses them as well.
 */
package com.ym.hetao

import android.Manifest
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper.getMainLooper
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.webkit.MimeTypeMap
import android.widget.TextView
import com.ym.hetao.activity.MainActivity
import com.ym.hetao.activity.NewDetailActivity
import com.ym.hetao.util.TimeUtils
import com.ym.hetao.util.UpdateAppUtils
import com.ym.hetao.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

/**
 * The URL the update check is expected to offer. The queued download is compared to it, and
 * offer() reuses it for dialogs built by hand. Its file name reappears at the end of the install
 * URI.
 */
private const val APK_URL = "http://www.app-host.example/walnut/public/apk/hetao-1.4.5.apk"

/** The main screen: its tabs, the Messages tab and its badge, and the update check. */
@RunWith(RobolectricTestRunner::class)
class MainTest {

    /**
     * Tabs are hidden, not removed, so every tab fragment stays in the manager, and filtering on
     * isHidden leaves just the one shown.
     */
    private fun shownTabs(main: MainActivity) =
            main.supportFragmentManager.fragments.filter { !it.isHidden }.map { it.javaClass.simpleName }

    @Test
    fun tabsSwitchStartToSelectsOneAndBackSendsTheTaskBack() {
        signedInUser()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertEquals(listOf("IndexFragment"), shownTabs(main))
        // Setting the selected item runs the navigation listener. Idling the looper lets the
        // fragment transaction it posts take effect before the check.
        main.bnvNav.selectedItemId = R.id.action_my
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf("MyFragment"), shownTabs(main))

        // startTo with a tab position starts MainActivity. Delivering that intent to the existing
        // instance must switch both the shown fragment and the selected navigation item.
        MainActivity.startTo(main, MainActivity.FRAGMENT_POSITION_SERVICE)
        controller.newIntent(shadowOf(main).nextStartedActivity)
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf("ServiceFragment"), shownTabs(main))
        assertEquals(R.id.action_service, main.bnvNav.selectedItemId)

        // A cancelled permission request answers with empty arrays.
        main.onRequestPermissionsResult(2, arrayOf(), IntArray(0))
        // onKeyDown must report Back as handled and move the task to the back, leaving the
        // activity alive rather than finishing it.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(shadowOf(main).isTaskMovedToBack)
        assertFalse(main.isFinishing)
    }

    @Test
    fun messagesTabListsTheUsersNewsAndCountsTheUnreadOnTheBadge() {
        signedInUser()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The badge count arrives from the server asynchronously, so its text is waited on until
        // it reads 3.
        val badge = main.getMsgBadgeView()
        waitFor { badge.text.toString().takeIf { it == "3" } }
        assertTrue(badge.isShown)
        main.bnvNav.selectedItemId = R.id.action_message
        val list = main.supportFragmentManager.fragments[MainActivity.FRAGMENT_POSITION_MESSAGE].view!!
                .findViewById<RecyclerView>(R.id.rv_message)
        waitFor { list.adapter!!.itemCount.takeIf { it == 3 } }
        nextFrame()
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("本周六社区义诊活动通知", first.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("来源：核桃计划", first.findViewById<TextView>(R.id.tv_name).text.toString())

        tapRow(first)
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(NewDetailActivity::class.java.name, detail.component!!.className)
        val opened = Robolectric.buildActivity(NewDetailActivity::class.java, detail).setup().get()
        val title = opened.findViewById<TextView>(R.id.tv_new_title)
        waitFor { title.text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("【核桃计划】本周六社区义诊活动通知", title.text.toString())
        // After the first message's detail has loaded, pausing and resuming MainActivity makes the
        // badge read the count again, now one fewer: 3 becomes 2.
        controller.pause().resume()
        waitFor { badge.text.toString().takeIf { it == "2" } }
    }

    @Test
    @Config(shadows = [FinishedDownloads::class])
    fun updateCheckOffersTheNewVersionDownloadsAndOpensIt() {
        signedInUser()
        val app = RuntimeEnvironment.getApplication()
        // The storage permission, the right to request package installs and an apk MIME type are
        // set up so the update flow can reach its download and install steps.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive")
        // As on a phone, the public Download folder lies in the external storage's root.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // The update check runs on start, and its dialog appears only once the server's answer has
        // come in, hence the wait.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = waitFor { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals("发现新版本，是否立即更新？", shadowOf(dialog).message.toString())

        // Accepting the update must queue exactly one download, for APK_URL, and announce it with
        // a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val queued = app.getSystemService(DownloadManager::class.java).query(DownloadManager.Query())
        assertEquals(1, queued.count)
        queued.moveToFirst()
        assertEquals(APK_URL, queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)))
        assertEquals("开始下载新版本，请稍候", ShadowToast.getTextOfLatestToast())

        val id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(id))
        request.status = DownloadManager.STATUS_FAILED
        // The completion broadcast carries the download id the app looks up. While the status is
        // FAILED, no installer may start and no new toast may replace the earlier one.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("开始下载新版本，请稍候", ShadowToast.getTextOfLatestToast())

        // Once the status is SUCCESSFUL, getUriForDownloadedFile yields the request's destination.
        // The app must then start ACTION_VIEW on a FileProvider URI for that file, with the apk
        // MIME type registered above.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(getMainLooper()).idle()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.ym.hetao.fileProvider/download/hetao-1.4.5.apk", install.data.toString())
    }

    @Test
    fun optionalUpdateCancelledStaysQuietForThatVersionAndForcedUpdateCannotBeCancelled() {
        signedInUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val offered = waitFor { ShadowAlertDialog.getLatestAlertDialog() }
        // Declining the optional update closes the dialog and is remembered for the version that
        // was offered.
        offered.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(offered.isShowing)

        // Builds an update offer by hand for the given version, with the same APK_URL as the
        // server's offer.
        fun offer(version: String) = UpdateAppUtils(main).apply {
            serNewVersionName(version)
            setDownloadApkUrl(APK_URL)
        }
        offer("1.4.5").showChooseUpdateDialog()
        // Offering the declined version again shows no new dialog, so the latest one is still the
        // cancelled dialog. A newer version is offered again.
        assertSame(offered, ShadowAlertDialog.getLatestAlertDialog())
        offer("1.4.6").showChooseUpdateDialog()
        assertNotSame(offered, ShadowAlertDialog.getLatestAlertDialog())

        // A forced update cannot be turned down: its dialog is not cancelable and its negative
        // button has no text.
        offer("1.4.6").showForcedUpdateDialog()
        val forced = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(forced.isShowing)
        assertFalse(shadowOf(forced).isCancelable)
        assertEquals("", forced.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
    }

    @Test
    fun compareVersionsComparesEachPartAsANumber() {
        // Each part is compared as a number, so 10 beats 4. Missing parts count as zero, so 1.4
        // equals 1.4.0, and "2" beats "1.99.99" regardless of its length.
        assertEquals(1, Utils.compareVersions("1.4.5", "1.4.4"))
        assertEquals(1, Utils.compareVersions("1.4.10", "1.4.4"))
        assertEquals(-1, Utils.compareVersions("1.3.9", "1.4"))
        assertEquals(0, Utils.compareVersions("1.4", "1.4.0"))
        assertEquals(1, Utils.compareVersions("2", "1.99.99"))
    }

    @Test
    fun newsTimesShowMinutesOrHoursAgoWithinADayElseTheDate() {
        val zone = TimeZone.getDefault()
        // The default time zone is process-wide, so it is swapped only for this test and restored
        // in finally, where it cannot leak into later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            // getFullTimestampPHP takes seconds, so the current time in milliseconds is divided by
            // 1000.
            val now = System.currentTimeMillis() / 1000
            assertEquals("10/11 17:56", TimeUtils.getFullTimestampPHP(1539251760))
            assertEquals("30分钟前", TimeUtils.getFullTimestampPHP(now - 30 * 60))
            // Hours are truncated: 90 minutes shows as 1 hour and 23.5 hours as 23 hours.
            assertEquals("1小时前", TimeUtils.getFullTimestampPHP(now - 90 * 60))
            assertEquals("23小时前", TimeUtils.getFullTimestampPHP(now - 23 * 3600 - 1800))
            val date = Regex("\\d\\d/\\d\\d \\d\\d:\\d\\d")
            // 30 seconds ago, two days ago and one hour in the future all fall outside the minute
            // and hour labels, so each must come out in the date format.
            for (ago in listOf(30L, 2 * 86400L, -3600L)) {
                assertTrue(ago.toString(), date.matches(TimeUtils.getFullTimestampPHP(now - ago)))
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}

/** A download ends as the test sets its status: once successful, the file is where the request asked it to go. */
@Implements(DownloadManager::class)
internal class FinishedDownloads : ShadowDownloadManager() {
    /**
     * Gives the MIME type set on the request, or null when none was set.
     */
    @Implementation
    fun getMimeTypeForDownloadedFile(id: Long): String? = shadowOf(getRequest(id)).mimeType?.toString()

    /**
     * Null until the test sets the request's status to STATUS_SUCCESSFUL, so a failed download
     * yields no file to install.
     */
    @Implementation
    fun getUriForDownloadedFile(id: Long): Uri? =
            shadowOf(getRequest(id)).takeIf { it.status == DownloadManager.STATUS_SUCCESSFUL }?.destination
}

/** A finger down and up on [view], as the news rows read it. */
internal fun tapRow(view: android.view.View) {
    // Both events use the same point inside the view and zero times, so the view sees a down and
    // up with no movement between them.
    for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
    }
}

/** Lets the main looper draw the next frame, so views laid out anew hold their children. */
internal fun nextFrame() = shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
