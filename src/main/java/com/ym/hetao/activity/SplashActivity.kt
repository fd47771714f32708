/*
 * Entry screen that sets a transparent status bar and asks the presenter whether a user is logged
 * in. In isLogin it opens either the main or the login screen and finishes itself, so back does
 * not return here. The WXLoginContract view callbacks are all empty except getUserInfoFailure,
 * which shows the error as a toast.
 */
package com.ym.hetao.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.google.gson.JsonObject
import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.contract.SplashContract
import com.ym.hetao.presenter.SplashPresenter
import com.ym.hetao.util.Utils
import com.ym.hetao.util.thirdparty.contract.WXLoginContract

class SplashActivity : BaseActivity(), SplashContract.IView, WXLoginContract.IView {
    companion object {
        private const val START_TO_MAIN = 1
        private const val START_TO_LOGIN = 2

        private const val DELAYED_MILLIS: Long = 1000
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper.
     * START_TO_MAIN and START_TO_LOGIN open the main or login screen and finish, and a null
     * message or any other what is ignored.
     */
    private val handler = object: Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                START_TO_MAIN -> {
                    startActivity(Intent().setClass(this@SplashActivity, MainActivity::class.java))
                    finish()
                }
                START_TO_LOGIN -> {
                    startActivity(Intent().setClass(this@SplashActivity, LoginActivity::class.java))
                    finish()
                }
                else -> {
                }
            }
        }
    }

    private val presenter = SplashPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Utils.transparentStatusBar(this)

        presenter.isLogin()
    }

    /**
     * Both branches finish the splash so it leaves the back stack. The routing matches the
     * handler's two message codes but starts at once, without DELAYED_MILLIS.
     */
    override fun isLogin(isLogin: Boolean) {
        if (isLogin) {
            startActivity(Intent().setClass(this@SplashActivity, MainActivity::class.java))
            finish()
        } else {
            startActivity(Intent().setClass(this@SplashActivity, LoginActivity::class.java))
            finish()
        }
    }

    override fun onDestroy() {
        // The null token matches all pending messages and callbacks, so none can start a screen
        // after this activity is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun authAccessTokenSuccess() {
    }

    override fun authAccessTokenFailure(errmsg: String) {
    }

    override fun getAccessTokenSuccess(
        access_token: String,
        expires_in: String,
        refresh_token: String,
        openid: String,
        scope: String
    ) {
    }

    override fun getAccessTokenFailure(errmsg: String) {
    }

    override fun getRefreshTokenSuccess(
        access_token: String,
        expires_in: String,
        refresh_token: String,
        openid: String,
        scope: String
    ) {
    }

    override fun getRefreshTokenFailure(errmsg: String) {
    }

    override fun getUserInfoSuccess(jsonObject: JsonObject) {
    }

    override fun getUserInfoFailure(errmsg: String) {
        showToast(errmsg)
    }
}
