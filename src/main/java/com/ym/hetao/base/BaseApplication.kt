package com.ym.hetao.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import cn.jpush.android.api.JPushInterface
import com.a.a.a
import com.a.a.f
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.squareup.picasso.Picasso
import com.ym.hetao.R

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // Set first so getBaseApplicationContext works from here on; before onCreate it throws.
        context = this

        f.a(object : a() {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })

        val builder = Picasso.a(this)

        // RGB_565 takes 2 bytes per pixel and drops alpha, half the memory of ARGB_8888.
        builder.a(Bitmap.Config.RGB_565)
        builder.a(false)

        Picasso.a(builder.a())

        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
    }

    // Exposes the platform context as a non-null type
    override fun getApplicationContext(): Context {
        return super.getApplicationContext()
    }

    companion object {
        /**
         * Holds the Application, which lives as long as the process, so no activity is kept alive.
         */
        @SuppressLint("StaticFieldLeak")
        private var context: Context? = null

        fun getBaseApplicationContext(): Context = context!!
    }

    /**
     * Runs at construction, before onCreate, so the defaults are set before any SmartRefreshLayout
     * is built.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            MaterialHeader(context).b(R.color.colorAccent)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).a(20f)
        }
    }
}
