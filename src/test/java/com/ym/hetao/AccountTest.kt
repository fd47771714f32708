/*
 * Robolectric tests drive the account screen and its name, phone and password edit screens by
 * tapping and typing into real view ids. They confirm outcomes through toasts, started intents,
 * the count of UPDATE_INFO_ACTION broadcasts and direct calls made with reply. Edit screens are
 * opened with the intent their own startTo builds, captured by startIntent from a throwaway host.
 * The get-code countdown is driven by advancing the paused main looper's clock.
 */
package com.ym.hetao

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.ym.hetao.activity.LoginActivity
import com.ym.hetao.activity.MainActivity
import com.ym.hetao.activity.ModifyAccountInformationActivity
import com.ym.hetao.activity.ModifyNameActivity
import com.ym.hetao.activity.ModifyPasswordActivity
import com.ym.hetao.activity.ModifyPhoneNumberActivity
import com.ym.hetao.net.RetrofitUtils
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * This must equal the action the edit screens broadcast, since updateBroadcasts counts only
 * intents with this action.
 */
private const val UPDATE_INFO_ACTION = "com.ym.hetao.UPDATE_INFO_ACTION"

/** The account screen and its three edit screens (jobs 20-23) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * The application context; the stored cookies and the sent broadcasts checked below are both
     * read through it.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup runs create, start, post-create, resume and visible, so any requests the screen makes
     * on creation have already started when this returns.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(cls, intent).setup().get()

    /** The intent the app's own startTo builds, started from a plain screen. */
    private fun startIntent(start: (Activity) -> Unit): Intent {
        val host = open(Activity::class.java)
        start(host)
        // nextStartedActivity removes the intent it returns, so each call yields the next started
        // intent or null.
        return shadowOf(host).nextStartedActivity
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * setText fires any text watchers at once, so the enabled state can be checked right after
     * typing.
     */
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun enabled(a: Activity, id: Int) = a.findViewById<View>(id).isEnabled
    private fun openedBy(a: Activity, id: Int): Intent {
        click(a, id)
        // The block yields null until an intent has been started, which may happen only after the
        // click's request is answered.
        return waitFor { shadowOf(a).nextStartedActivity }
    }
    private fun reply(method: String, fields: Map<String, String> = mapOf()) =
            api().doPost("Login", method, fields).execute().body()!!
    /**
     * Broadcasts are counted from the start of each test, so the asserts expect 1 after one change
     * and 0 after a refusal.
     */
    private fun updateBroadcasts() = shadowOf(app).broadcastIntents.count { it.action == UPDATE_INFO_ACTION }

    /** Taps "get code", waits for the server's answer, and returns the code the SMS stand-in sent to [phone]. */
    private fun getCode(a: Activity, phone: String): String {
        click(a, R.id.tv_get_code)
        // Waiting for any toast marks the get-code reply as arrived before the code is read.
        waitFor { ShadowToast.getTextOfLatestToast() }
        return smsCode(phone)
    }

    /** The 60 s countdown of the get-code link; it stays pressed after a tap. */
    private fun assertCountdown(a: Activity) {
        assertFalse(enabled(a, R.id.tv_get_code))
        assertTrue(enabled(a, R.id.et_code))
        // The main looper is paused, so the countdown moves only when the test advances its clock.
        // One second shows 59, and the remaining 59 restore the label and enable the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("59秒后重新获取", text(a, R.id.tv_get_code))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals("获取验证码", text(a, R.id.tv_get_code))
        assertTrue(enabled(a, R.id.tv_get_code))
    }

    @Test
    fun accountOpensTheEditScreensWithCurrentValuesAndLogsOut() {
        val phone = signedInUser()
        // MainActivity is opened so that logout can be seen finishing it as well.
        val main = open(MainActivity::class.java)
        val account = open(ModifyAccountInformationActivity::class.java)

        val phoneScreen = openedBy(account, R.id.tv_edit_phone)
        // Each captured intent is opened in the screen its class expects, then checked for the
        // value handed over. These are the phone itself, a prompt naming it, and the default
        // nickname 桃友 plus the last four digits, so 13800138000 gives 桃友8000.
        assertEquals(phone, text(open(ModifyPhoneNumberActivity::class.java, phoneScreen), R.id.tv_phone))
        val passwordScreen = openedBy(account, R.id.tv_edit_password)
        assertEquals("验证码将发送至手机：$phone", text(open(ModifyPasswordActivity::class.java, passwordScreen), R.id.tv_phone))
        val nameScreen = openedBy(account, R.id.tv_edit_name)
        assertEquals("桃友" + phone.takeLast(4), text(open(ModifyNameActivity::class.java, nameScreen), R.id.et_name))

        // Logout must start LoginActivity, finish both screens, clear the stored cookies and leave
        // Token answering code 2.
        val login = openedBy(account, R.id.btn_logout)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast())
        assertTrue(main.isFinishing && account.isFinishing)
        assertTrue(SharedPrefsCookiePersistor(app).loadAll().isEmpty())
        assertEquals(2, reply("Token").get("code").asInt)
    }

    @Test
    fun accountOpensNothingWithoutASession() {
        reply("Edits")
        val account = open(ModifyAccountInformationActivity::class.java)
        click(account, R.id.tv_edit_name)
        click(account, R.id.tv_edit_phone)
        click(account, R.id.tv_edit_password)
        // The edit links wait on requests, so the test waits until OkHttp's dispatcher has no
        // running calls, then drains the main looper before checking that no screen was started.
        val calls = (RetrofitUtils.getInstance.retrofit.callFactory() as OkHttpClient).dispatcher()
        waitFor { if (calls.runningCallsCount() == 0) true else null }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(account).nextStartedActivity)
    }

    @Test
    fun changeNameReachesTheServerAndTellsTheProfile() {
        signedInUser()
        val screen = open(ModifyNameActivity::class.java, startIntent { ModifyNameActivity.startTo(it, "old") })
        // A name made only of spaces leaves submit disabled, so blank input counts as empty.
        type(screen, R.id.et_new_name, "   ")
        assertFalse(enabled(screen, R.id.btn_submit))
        type(screen, R.id.et_new_name, "核桃新名")
        click(screen, R.id.btn_submit)
        waitFor { if (screen.isFinishing) true else null }
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast())
        // Exactly one broadcast tells the profile to refresh, and the name is then read back from
        // the server.
        assertEquals(1, updateBroadcasts())
        assertEquals("核桃新名", reply("Click_name").getAsJsonObject("msg").get("name").asString)
    }

    @Test
    fun changePhoneReachesTheServerAndTellsTheProfile() {
        val old = signedInUser()
        val screen = open(ModifyPhoneNumberActivity::class.java, startIntent { ModifyPhoneNumberActivity.startTo(it, old) })
        val new = newPhone()
        type(screen, R.id.et_phone, new)
        // The code is fetched for the new number, so the server receives a matching phone and
        // code.
        type(screen, R.id.et_code, getCode(screen, new))
        click(screen, R.id.btn_submit)
        waitFor { if (screen.isFinishing) true else null }
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, updateBroadcasts())
        // Click_phone returns msg as an array, unlike the object from Click_name, so the phone is
        // read from its first element.
        assertEquals(new, reply("Click_phone").getAsJsonArray("msg")[0].asJsonObject.get("phone").asString)
    }

    @Test
    fun changePasswordLetsTheUserSignInWithTheNewOne() {
        val phone = signedInUser("secret1")
        val screen = open(ModifyPasswordActivity::class.java, startIntent { ModifyPasswordActivity.startTo(it, phone) })
        type(screen, R.id.et_new_password, "secret2")
        type(screen, R.id.et_new_password_again, "secret2")
        type(screen, R.id.et_code, getCode(screen, phone))
        click(screen, R.id.btn_submit)
        waitFor { if (screen.isFinishing) true else null }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        // Login answers code 0 with the new password and 1 with the old one, which shows the
        // change reached the server.
        assertEquals(0, reply("Login", mapOf("phone" to phone, "password" to "secret2")).get("code").asInt)
        assertEquals(1, reply("Login", mapOf("phone" to phone, "password" to "secret1")).get("code").asInt)
    }

    @Test
    fun phoneScreenChecksInputCountsDownAndKeepsARefusal() {
        val old = signedInUser()
        val screen = open(ModifyPhoneNumberActivity::class.java, startIntent { ModifyPhoneNumberActivity.startTo(it, old) })
        // A seven-digit number keeps get-code disabled; a fresh valid number enables it.
        type(screen, R.id.et_phone, "1380013")
        assertFalse(enabled(screen, R.id.tv_get_code))
        val new = newPhone()
        type(screen, R.id.et_phone, new)
        assertTrue(enabled(screen, R.id.tv_get_code))
        getCode(screen, new)
        assertCountdown(screen)

        // Five digits keep submit disabled and six enable it, whatever the digits are, so the
        // code's value is not checked on the screen.
        type(screen, R.id.et_code, "12345")
        assertFalse(enabled(screen, R.id.btn_submit))
        type(screen, R.id.et_code, "000000")
        assertTrue(enabled(screen, R.id.btn_submit))
        // With a six-digit code but a short phone, submit is refused on the screen itself with a
        // toast.
        type(screen, R.id.et_phone, "1380013")
        click(screen, R.id.btn_submit)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())

        // Submitting the current number reaches the server. Its refusal replaces the local toast,
        // so the wait skips the earlier text until it changes, and the screen stays open with no
        // broadcast.
        type(screen, R.id.et_phone, old)
        click(screen, R.id.btn_submit)
        waitFor { ShadowToast.getTextOfLatestToast().takeIf { it != "请输入正确的手机号" } }
        assertEquals("新手机号与当前手机号相同", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals(0, updateBroadcasts())
    }

    @Test
    fun passwordScreenChecksInputCountsDownAndKeepsARefusal() {
        val phone = signedInUser("secret1")
        val screen = open(ModifyPasswordActivity::class.java, startIntent { ModifyPasswordActivity.startTo(it, phone) })
        type(screen, R.id.et_new_password, "secret2")
        assertFalse(enabled(screen, R.id.tv_get_code))
        // Get-code needs both password fields filled, not equal, since the mismatched secret2 and
        // secret3 still enable it.
        type(screen, R.id.et_new_password_again, "secret3")
        assertTrue(enabled(screen, R.id.tv_get_code))
        type(screen, R.id.et_code, getCode(screen, phone))
        assertCountdown(screen)

        // The mismatch is reported only after submit, once the code-sent toast is replaced, and
        // the old password still signs in with code 0.
        click(screen, R.id.btn_submit)
        waitFor { ShadowToast.getTextOfLatestToast().takeIf { it != "验证码已发送" } }
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals(0, reply("Login", mapOf("phone" to phone, "password" to "secret1")).get("code").asInt)
    }
}
