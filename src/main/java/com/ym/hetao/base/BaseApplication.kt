/*
 * Sets up app-wide libraries. The init block registers SmartRefreshLayout's default header and
 * footer when the object is built. onCreate then stores the context, silences Logger, installs a
 * Picasso singleton and starts JPush. The stored context backs getBaseApplicationContext.
 */
package com.ym.hetao.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import cn.jpush.android.api.JPushInterface
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.squareup.picasso.Picasso
import com.ym.hetao.R

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        context = this

        // Since isLoggable always returns false, this adapter prints nothing at any priority.
        Logger.addLogAdapter(object : AndroidLogAdapter() {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })

        val builder = Picasso.Builder(this)

        // RGB_565 uses two bytes per pixel instead of four and drops alpha.
        builder.defaultBitmapConfig(Bitmap.Config.RGB_565)
        builder.indicatorsEnabled(false)

        // This must run before anything creates Picasso's default instance, or Picasso rejects it.
        Picasso.setSingletonInstance(builder.build())

        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
    }

    // Exposes the platform context as a non-null type
    override fun getApplicationContext(): Context {
        return super.getApplicationContext()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var context: Context? = null

        /**
         * Throws a NullPointerException if called before onCreate has set context.
         */
        fun getBaseApplicationContext(): Context = context!!
    }

    /**
     * Runs when the object is built, before onCreate, so these defaults exist before any refresh
     * layout is inflated.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            MaterialHeader(context).setColorSchemeResources(R.color.colorAccent)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).setDrawableSize(20f)
        }
    }
}
