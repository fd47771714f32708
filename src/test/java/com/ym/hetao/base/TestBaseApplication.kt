package com.ym.hetao.base

import com.squareup.picasso.Picasso

/**
 * Robolectric's test application for [BaseApplication] (found by its name): Robolectric makes a
 * new application for each test in one process, and BaseApplication may set Picasso's
 * process-wide singleton only once, so the last test's instance is dropped first.
 */
class TestBaseApplication : BaseApplication() {
    override fun onCreate() {
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
