/*
 * Shows a points screen that only sets its layout and toolbar title; the companion's startTo opens
 * it from any Context.
 */
package com.ym.hetao.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import kotlinx.android.synthetic.main.activity_integral.*

/**
 * 我的积分
 */
class IntegralActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun startTo(context: Context) {
            context.run {
                // The explicit intent targets this class and carries no extras, so the screen
                // needs no input from the caller.
                startActivity(Intent().apply {
                    setClass(context, IntegralActivity::class.java)
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral)
        toolbar.run { setTitle(R.string.integral_title) }

    }

}
