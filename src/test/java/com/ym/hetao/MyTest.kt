/*
 * Tests MyFragment hosted alone in a plain FragmentActivity. It covers the profile and newest
 * report the fragment loads, the push-binding service it starts, the report detail its sections
 * open, the avatar upload and the name refresh. openMyTab sets the host and my lateinit fields,
 * which shown() and every test read afterwards, so it must run first. Reports are created through
 * the API helpers before the tab opens, so the fragment's first load already sees them.
 */
package com.ym.hetao

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.ym.hetao.activity.ReportDetailActivity
import com.ym.hetao.fragment.MyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Job 17: the My tab, with its report sections opening the report detail. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyTest {

    private lateinit var host: FragmentActivity
    private lateinit var my: View

    private fun openMyTab() {
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MyFragment()
        // commitNow runs the transaction synchronously, so fragment.view is already set when it is
        // read next.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        my = fragment.view!!
    }

    private fun shown(id: Int) = my.findViewById<TextView>(id).text.toString()

    /**
     * Fetches the signed-in user's profile straight from the API, as the JSON object under msg, to
     * check what the app sent.
     */
    private fun profile() = api().doGet("User", "Index").execute().body()!!.getAsJsonObject("msg")

    @Test
    fun myTabShowsProfileAndNewestReportAndBindsPush() {
        val phone = signedInUser()
        submitTest("A,C,B,D,A")
        openMyTab()
        // ifEmpty turns the still-empty nickname into null, so the wait lasts until the profile
        // has been shown.
        waitFor { shown(R.id.tv_nickname).ifEmpty { null } }
        // A user who has set no name gets a default nickname ending in the last four digits of the
        // phone number.
        assertEquals("桃友" + phone.takeLast(4), shown(R.id.tv_nickname))
        assertEquals(phone, shown(R.id.tv_phone))
        waitFor { my.findViewById<View>(R.id.ll_newest).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("认知自测", shown(R.id.tv_newest_type))
        assertEquals("存在轻度记忆减退，建议完成“编辑信息”以便进一步评估", shown(R.id.tv_newest_result))

        // Opening the tab starts BindingJPushIntentService. Robolectric only records the start, so
        // the test builds and runs the service itself.
        val binding = shadowOf(host.application).nextStartedService
        assertEquals(BindingJPushIntentService::class.java.name, binding.component!!.className)
        Robolectric.buildService(BindingJPushIntentService::class.java, binding).create().startCommand(0, 1)
        val push = "PUSH " + JPushInterface.getRegistrationID(host) + " -> user " + profile().get("id").asInt
        // The backend stub logs each binding as one line naming the registration id and user id;
        // the wait ends once that exact line is in stubs/backend.log.
        waitFor { File("stubs/backend.log").readLines().lastOrNull { it == push } }

        my.findViewById<View>(R.id.tv_newest_check).performClick()
        val open = shadowOf(host).nextStartedActivity
        // The newest section opens ReportDetailActivity with type_newest under type_key.
        assertEquals("type_newest", open.getStringExtra("type_key"))
        val detail = Robolectric.buildActivity(ReportDetailActivity::class.java, open).setup().get()
        assertEquals("6分", detail.textOf(R.id.tv_test_fraction))
        assertEquals("存在轻度记忆减退", detail.textOf(R.id.tv_test_result))
        // The detail splits the result text the Home tab shows at its comma into a result and a
        // tip, and the tip gains a prefix.
        assertEquals("提示：建议完成“编辑信息”以便进一步评估", detail.textOf(R.id.tv_test_tip))
    }

    @Test
    fun historyRowOpensItsReport() {
        signedInUser()
        // The form goes in before the test, so the newest section holds the test and the history
        // list's first row is the form's report.
        submitForm("4,7,12")
        submitTest("A,A,A,A,A")
        openMyTab()
        waitFor { my.findViewById<View>(R.id.ll_newest).takeIf { it.visibility == View.VISIBLE } }
        // The row is waited for, since findViewHolderForAdapterPosition yields null until the
        // history list has filled and been laid out.
        val row = waitFor { my.findViewById<RecyclerView>(R.id.rv_history).findViewHolderForAdapterPosition(0) }
        assertEquals("健康信息评估", row.itemView.findViewById<TextView>(R.id.tv_history_type).text.toString())
        row.itemView.findViewById<View>(R.id.tv_history_check).performClick()
        val detail = Robolectric.buildActivity(ReportDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals("0分", detail.textOf(R.id.tv_edit_fraction))
        // The form answers given above score 0 and get the low-risk label.
        assertEquals("低风险", detail.textOf(R.id.tv_edit_result))
    }

    @Test
    fun avatarFromTheGalleryIsUploadedAndTheBroadcastRefreshesTheName() {
        signedInUser()
        openMyTab()
        waitFor { shown(R.id.tv_nickname).ifEmpty { null } }

        // A cancelled permission request answers with empty arrays.
        host.supportFragmentManager.fragments.single().onRequestPermissionsResult(2, arrayOf(), IntArray(0))
        // With the write permission granted, the avatar click goes straight to the gallery pick.
        shadowOf(host.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        my.findViewById<View>(R.id.iv_avatar).performClick()
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The gallery answers with a picture of its own.
        val picture = File(host.cacheDir, "picked.png")
        picture.outputStream().use {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The picture's file URI comes back as the pick result, which the fragment then uploads.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "头像上传成功" } }
        // The server stores the avatar under its upload path with a .jpg name, although the picked
        // file is a PNG.
        assertTrue(profile().get("pic").asString.let { it.startsWith("/public/upload/avatar/") && it.endsWith(".jpg") })

        // The name is changed directly on the server. The UPDATE_INFO_ACTION broadcast must make
        // the fragment reload the profile and show the new name.
        api().doPost("Login", "Update_name", mapOf("name" to "新名字")).execute()
        host.sendBroadcast(Intent(MyFragment.UPDATE_INFO_ACTION))
        waitFor { shown(R.id.tv_nickname).takeIf { it == "新名字" } }
    }
}
