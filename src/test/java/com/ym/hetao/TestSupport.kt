package com.ym.hetao

import android.os.Looper
import com.ym.hetao.net.IBaseApi
import com.ym.hetao.net.RetrofitUtils
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.random.Random

/** Runs the main looper until [value] gives non-null: Retrofit hands its replies to the main thread. */
fun <T> waitFor(timeoutMs: Long = 15000, value: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("nothing came in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** A phone number no test has used yet. */
fun newPhone(): String = "139" + (10000000 + Random.nextInt(90000000))

/** The last code that the backend's SMS stand-in sent to [phone], read from its log. */
fun smsCode(phone: String): String = waitFor {
    File("stubs/backend.log").readLines().lastOrNull { it.startsWith("SMS $phone ") }?.substringAfterLast(' ')
}

/** The app's own API, with its cookie jar. */
fun api(): IBaseApi = RetrofitUtils.getInstance.retrofit.create(IBaseApi::class.java)

/** Registers a new user through the app's API and signs in, so the app holds a session. */
fun signedInUser(password: String = "secret1"): String {
    val phone = newPhone()
    api().doPost("Login", "Verification", mapOf("phone" to phone)).execute()
    val code = smsCode(phone)
    val reply = api().doPost("Login", "Register",
            mapOf("phone" to phone, "password" to password, "repassword" to password, "yzm" to code)).execute().body()!!
    assertEquals(reply.toString(), 0, reply.get("code").asInt)
    api().doPost("Login", "Login", mapOf("phone" to phone, "password" to password)).execute()
    return phone
}
