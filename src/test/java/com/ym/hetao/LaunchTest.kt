package com.ym.hetao

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.ym.hetao.activity.LoginActivity
import com.ym.hetao.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, as the README's start command runs it: the launcher activity opens against the
 * backend stand-in, and each screen it reaches is written as a PNG to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {

    @Test
    fun splashLeadsANewUserToSignIn() {
        // the app's cookie jar lives as long as the test process: end any session an earlier test left
        api().doPost("Login", "Edits").execute()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        screenshot(splash, "splash")
        val next = waitFor { shadowOf(splash).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        screenshot(Robolectric.buildActivity(LoginActivity::class.java, next).setup().get(), "login")
    }

    private fun screenshot(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
