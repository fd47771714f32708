/*
 * Drives every sign-in route of the app through its real screens, then asks the server whether a
 * session exists and whose it is. Accounts come from signedInUser, whose return value the tests
 * use as the phone. signedOutUser follows that with Login/Edits, so a screen has to sign in again.
 * Taps go through tap, which first moves the clock 600 ms, and toasts through toastAfter, which
 * clears older toasts first. A success is judged by Login/Token code 0 and the User/Index profile,
 * and a refusal by code 1 and its msg.
 */
package com.ym.hetao

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.ym.hetao.activity.LoginActivity
import com.ym.hetao.activity.MainActivity
import com.ym.hetao.activity.RegisterActivity
import com.ym.hetao.activity.SplashActivity
import com.ym.hetao.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.util.UUID

/** Launch of a signed-in user, registration and the six ways to sign in (jobs 1-8), with their input checks, replies and countdowns. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignInTest {
    /**
     * The application is where intents started outside a set-up activity are recorded, and where
     * permissions are granted.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * also keeps the value signedInUser returned while the sign-out call runs, so callers get the
     * phone of an account with no session.
     */
    private fun signedOutUser(password: String = "secret1") =
            signedInUser(password).also { api().doPost("Login", "Edits").execute() }

    /** A sign-in screen in [mode], opened by the intent the app's own startTo builds from an activity. */
    private fun login(mode: Int): LoginActivity {
        // The activity is built but never created; startTo only needs it as the context that
        // starts the intent.
        LoginActivity.startTo(Robolectric.buildActivity(Activity::class.java).get(), mode)
        // The intent is taken from the application's record of started activities and builds the
        // sign-in screen it names.
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun register() = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()

    /** Taps [id] after the 500 ms in which PreventClicksProxy drops a second tap. */
    private fun tap(a: Activity, id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        a.findViewById<View>(id).performClick()
    }

    private fun type(a: Activity, vararg fields: Pair<Int, String>) =
            fields.forEach { (id, text) -> a.findViewById<EditText>(id).setText(text) }

    private fun toastAfter(action: () -> Unit): String {
        // Clearing first keeps waitFor from returning a toast left by an earlier step.
        ShadowToast.reset()
        action()
        return waitFor { ShadowToast.getTextOfLatestToast() }
    }

    /** Taps "get code" for [phone] and returns the code the SMS stand-in sent once the reply is in. */
    private fun code(a: Activity, phone: String): String {
        type(a, R.id.et_phone to phone)
        // The toast marks the reply to the code request; only after it is the code read back
        // through smsCode.
        toastAfter { tap(a, R.id.btn_get_code) }
        return smsCode(phone)
    }

    /**
     * Waits for the next started activity and returns its class name; if nothing is started, the
     * wait never ends well.
     */
    private fun opened(a: Activity): String = waitFor { shadowOf(a).nextStartedActivity }.component!!.className

    private fun reply(path: String, method: String, fields: Map<String, String> = mapOf()): JsonObject =
            api().doPost(path, method, fields).execute().body()!!

    /**
     * The profile fields sit under msg in the User/Index reply.
     */
    private fun profile(): JsonObject = reply("User", "Index").getAsJsonObject("msg")

    private fun assertSignedIn(phone: String) {
        // Token code 0 means a session exists, and the profile phone shows whose it is.
        assertEquals(0, reply("Login", "Token").get("code").asInt)
        assertEquals(phone, profile().get("phone").asString)
    }

    @Test
    fun splashTakesASignedInUserToMain() {
        signedInUser()
        // With a session in place, the splash goes straight to Main.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, opened(splash))
    }

    @Test
    fun registerFromTheSignInScreenSignsTheNewUserIn() {
        // The test starts with no session, so only the registration can create one.
        api().doPost("Login", "Edits").execute()
        val signIn = login(LoginActivity.LOGIN_TYPE_CODE)
        tap(signIn, R.id.tv_register_account)
        // The register link starts RegisterActivity, which is built from that intent.
        val r = Robolectric.buildActivity(RegisterActivity::class.java, waitFor { shadowOf(signIn).nextStartedActivity }).setup().get()
        val phone = newPhone()
        // code runs first as it is the first argument: it types the phone and waits for the code
        // before the other fields are filled.
        type(r, R.id.et_code to code(r, phone), R.id.et_password to "pass12", R.id.et_password_again to "pass12")
        tap(r, R.id.btn_register)
        // Registration ends by finishing the screen, and the wait holds until it does.
        waitFor { r.isFinishing.takeIf { it } }
        assertSignedIn(phone)
    }

    @Test
    fun codeSignInOpensMain() {
        val phone = signedOutUser()
        val a = login(LoginActivity.LOGIN_TYPE_CODE)
        // The code-mode screen has the phone typed by code, then the received code entered.
        type(a, R.id.et_code to code(a, phone))
        tap(a, R.id.btn_login)
        assertEquals(MainActivity::class.java.name, opened(a))
        assertSignedIn(phone)
    }

    @Test
    fun passwordSignInOpensMain() {
        // The password given here is the one the signed-out account was created with.
        val phone = signedOutUser("pass34")
        val a = login(LoginActivity.LOGIN_TYPE_PASSWORD)
        type(a, R.id.et_phone to phone, R.id.et_password to "pass34")
        tap(a, R.id.btn_login)
        assertEquals(MainActivity::class.java.name, opened(a))
        assertSignedIn(phone)
        // The password and the session cookie travel encrypted.
        assertTrue(api().doPost("Login", "Token").execute().raw().request().url().isHttps)
    }

    @Test
    fun retrievedPasswordLeadsBackToPasswordModeWhereItSignsIn() {
        val phone = signedOutUser("old111")
        val forget = login(LoginActivity.LOGIN_TYPE_FORGET_PASSWORD)
        // Forget mode needs the SMS code plus the new password typed twice.
        type(forget, R.id.et_code to code(forget, phone), R.id.et_password to "new222", R.id.et_password_again to "new222")
        tap(forget, R.id.btn_login)
        // A successful reset starts a new sign-in screen, which is built from that intent.
        val next = waitFor { shadowOf(forget).nextStartedActivity }
        val a = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        // That screen is in password mode: the code field is hidden and the password field shown.
        assertEquals(View.GONE, a.findViewById<View>(R.id.et_code).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.et_password).visibility)
        type(a, R.id.et_phone to phone, R.id.et_password to "new222")
        tap(a, R.id.btn_login)
        assertEquals(MainActivity::class.java.name, opened(a))
        assertSignedIn(phone)
    }

    /** Taps a provider's button; the provider's user must end signed in on Main, with the avatar uploaded. */
    private fun providerSignIn(button: Int, namePrefix: String, provider: (LoginActivity) -> Unit = {}) {
        // Ends any session so the provider tap has to create one.
        api().doPost("Login", "Edits").execute()
        // Storage permission is granted before the tap so the flow runs without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = login(LoginActivity.LOGIN_TYPE_CODE)
        tap(a, button)
        provider(a)
        assertEquals(MainActivity::class.java.name, opened(a))
        assertEquals(0, reply("Login", "Token").get("code").asInt)
        // The profile is printed on failure; the name prefix tells which provider created the
        // account.
        assertTrue(profile().toString(), profile().get("name").asString.startsWith(namePrefix))
        // The avatar path must point into the server's avatar upload folder.
        assertTrue(profile().toString(), profile().get("pic").asString.contains("/upload/avatar/"))
    }

    /** QQ keeps its session, so signing in again after signing out goes on without asking QQ. */
    @Test
    fun qqSignInOpensMain() {
        providerSignIn(R.id.tv_login_qq, "QQ用户")
        // The second run signs out first inside providerSignIn and then signs in again.
        providerSignIn(R.id.tv_login_qq, "QQ用户")
    }

    @Test
    fun weChatSignInOpensMain() = providerSignIn(R.id.tv_login_wx, "微信用户") {
        // WeChat's part: its answer to the SendAuth request, sent to the app's wxapi.WXEntryActivity.
        val extras = Bundle()
        // A successful SendAuth response with a random 32-character hex code and a fixed state is
        // written into extras by toBundle.
        SendAuth.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_OK
            code = UUID.randomUUID().toString().replace("-", "")
            state = "hsw"
        }.toBundle(extras)
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token")
        // MMessageActV2 delivers the message to the app's package, which starts its entry
        // activity; that intent is built below.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=YOUR_WX_APP_ID"
            bundle = extras
        })
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The entry activity finishes once it has handled the response.
        assertTrue(entry.isFinishing)
    }

    @Test
    fun weiboSignInOpensMain() = providerSignIn(R.id.tv_login_wb, "微博用户")

    /** The seeded demo user's phone: past the checks, the server would refuse it with a toast of its own. */
    @Test
    fun registerInputChecksStopWithTheirToasts() {
        // The checks run in a fixed order (phone, code, password, repeat), and each toast appears
        // only when the fields before it pass.
        val r = register()
        val badPhone = app.getString(R.string.register_please_enter_correct_phone_number)
        // Ten digits starting with 2 fail the phone check.
        type(r, R.id.et_phone to "2381234567")
        assertEquals(badPhone, toastAfter { tap(r, R.id.btn_get_code) })
        // Get code stays enabled after a refused phone, so no countdown has started.
        assertTrue(r.findViewById<View>(R.id.btn_get_code).isEnabled)
        assertEquals(badPhone, toastAfter { tap(r, R.id.btn_register) })
        // A well-formed phone moves the failure on to the empty code.
        type(r, R.id.et_phone to "13800138000")
        assertEquals(app.getString(R.string.register_verification_can_not_be_blank), toastAfter { tap(r, R.id.btn_register) })
        type(r, R.id.et_code to "123456", R.id.et_password to "pass12")
        assertEquals(app.getString(R.string.register_password_can_not_be_blank), toastAfter { tap(r, R.id.btn_register) })
        // The repeat differs from the password, which is the last check.
        type(r, R.id.et_password_again to "pass13")
        assertEquals(app.getString(R.string.register_inconsistent_entry_password), toastAfter { tap(r, R.id.btn_register) })
        // Every check stopped before any request was made, so the screen stays open.
        assertFalse(r.isFinishing)
    }

    @Test
    fun signInInputChecksStopWithTheirToasts() {
        val badPhone = app.getString(R.string.register_please_enter_correct_phone_number)
        val noCode = app.getString(R.string.register_verification_can_not_be_blank)
        val noPassword = app.getString(R.string.register_password_can_not_be_blank)
        val byCode = login(LoginActivity.LOGIN_TYPE_CODE)
        // Seven digits fail the phone check.
        type(byCode, R.id.et_phone to "1381234")
        assertEquals(badPhone, toastAfter { tap(byCode, R.id.btn_get_code) })
        assertTrue(byCode.findViewById<View>(R.id.btn_get_code).isEnabled)
        assertEquals(badPhone, toastAfter { tap(byCode, R.id.btn_login) })
        // A fresh, well-formed phone moves the failure on to the empty code.
        type(byCode, R.id.et_phone to newPhone())
        assertEquals(noCode, toastAfter { tap(byCode, R.id.btn_login) })

        val byPassword = login(LoginActivity.LOGIN_TYPE_PASSWORD)
        type(byPassword, R.id.et_phone to newPhone())
        // Password mode checks only the phone and the password, so a valid phone and no password
        // gives the password toast.
        assertEquals(noPassword, toastAfter { tap(byPassword, R.id.btn_login) })

        val forget = login(LoginActivity.LOGIN_TYPE_FORGET_PASSWORD)
        type(forget, R.id.et_phone to newPhone())
        // Forget mode checks the code, then the password, then whether the repeat matches.
        assertEquals(noCode, toastAfter { tap(forget, R.id.btn_login) })
        type(forget, R.id.et_code to "123456", R.id.et_password to "pass12")
        assertEquals(noPassword, toastAfter { tap(forget, R.id.btn_login) })
        type(forget, R.id.et_password_again to "pass21")
        assertEquals(app.getString(R.string.register_inconsistent_entry_password), toastAfter { tap(forget, R.id.btn_login) })
        // A cancelled permission request answers with empty arrays.
        forget.onRequestPermissionsResult(2, arrayOf(), IntArray(0))
        // No screen started, not even after the cancelled permission answer.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** A refused reply (code 1) shows the server's msg and leaves the user where they are. */
    @Test
    fun refusedRepliesShowTheServersMsgAndStay() {
        val phone = signedOutUser("pass56")
        val stranger = newPhone()
        fun refusal(method: String, fields: Map<String, String>) =
                reply("Login", method, fields).also { assertEquals(it.toString(), 1, it.get("code").asInt) }.get("msg").asString

        val r = register()
        // The phone already has an account, so registration is refused.
        type(r, R.id.et_phone to phone, R.id.et_code to "123456", R.id.et_password to "pass12", R.id.et_password_again to "pass12")
        // Kotlin evaluates the expected value first, so the direct request reaches the server
        // before the screen's own.
        assertEquals(refusal("Register", mapOf("phone" to phone, "password" to "pass12", "repassword" to "pass12", "yzm" to "123456")),
                toastAfter { tap(r, R.id.btn_register) })
        assertFalse(r.isFinishing)

        val byPassword = login(LoginActivity.LOGIN_TYPE_PASSWORD)
        // The right phone with a wrong password is refused.
        type(byPassword, R.id.et_phone to phone, R.id.et_password to "wrong1")
        assertEquals(refusal("Login", mapOf("phone" to phone, "password" to "wrong1")), toastAfter { tap(byPassword, R.id.btn_login) })

        val byCode = login(LoginActivity.LOGIN_TYPE_CODE)
        // A code sign-in for a phone with no account is refused.
        type(byCode, R.id.et_phone to stranger, R.id.et_code to "123456")
        assertEquals(refusal("Message_login", mapOf("phone" to stranger, "yzm" to "123456")), toastAfter { tap(byCode, R.id.btn_login) })

        val forget = login(LoginActivity.LOGIN_TYPE_FORGET_PASSWORD)
        // A password reset for a phone with no account is refused.
        type(forget, R.id.et_phone to stranger, R.id.et_code to "123456", R.id.et_password to "pass12", R.id.et_password_again to "pass12")
        assertEquals(refusal("Retrieve", mapOf("phone" to stranger, "password" to "pass12", "repassword" to "pass12", "yzm" to "123456")),
                toastAfter { tap(forget, R.id.btn_login) })

        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
        // After all four refusals, Token answers 2 and no session exists.
        assertEquals(2, reply("Login", "Token").get("code").asInt)
    }

    /** Both screens hold "get code" for 60 s, counting down the seconds, then offer it again. */
    @Test
    fun smsCountdownHoldsTheButtonFor60Seconds() {
        // The same countdown is checked on the register screen and on the code-mode sign-in
        // screen.
        for (a in listOf(register(), login(LoginActivity.LOGIN_TYPE_CODE))) {
            val button = a.findViewById<Button>(R.id.btn_get_code)
            // code waits for the reply, after which the button is disabled and shows 60.
            code(a, newPhone())
            assertFalse(button.isEnabled)
            assertEquals(a.getString(R.string.login_get_code_again, "60"), button.text.toString())
            // After 59 seconds the label shows 1 and the button is still disabled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
            assertFalse(button.isEnabled)
            assertEquals(a.getString(R.string.login_get_code_again, "1"), button.text.toString())
            // One more second restores the original label and enables the button.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertTrue(button.isEnabled)
            assertEquals(a.getString(R.string.login_get_code), button.text.toString())
        }
    }
}
