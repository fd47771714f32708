/*
 * Registration screen that hands phone, code and both password entries to the presenter and runs a
 * 60-second resend countdown on the get-code button. The get-code button itself is passed to
 * presenter.getCode, and getCodeCountDown receives a view to disable and relabel; registerSuccess
 * leaves the screen through back navigation.
 */
package com.ym.hetao.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button

import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.contract.RegisterContract
import com.ym.hetao.presenter.RegisterPresenter
import com.ym.hetao.util.PreventClicksProxy
import com.ym.hetao.util.Utils

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity(), RegisterContract.IView {
    private val presenter = RegisterPresenter(this)

    // One timer per activity, created on the first countdown and cancelled in onDestroy.
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        Utils.transparentStatusBar(this)
        btn_get_code.setOnClickListener(PreventClicksProxy(View.OnClickListener { v -> presenter.getCode(v) }))
        btn_register.setOnClickListener(PreventClicksProxy(View.OnClickListener { presenter.register() }))
        tv_return_login.setOnClickListener { onBackPressed() }
    }

    // Each getter reads the field's current text on every call, so the presenter sees what is
    // typed at that moment.
    override fun getPhone(): String {
        return et_phone.text.toString()
    }

    override fun getCode(): String {
        return et_code.text.toString()
    }

    override fun getPassword(): String {
        return et_password.text.toString()
    }

    override fun getPasswordAgain(): String {
        return et_password_again.text.toString()
    }

    override fun registerSuccess() {
        onBackPressed()
    }

    // The view stays disabled until onFinish re-enables it and restores its label.
    override fun getCodeCountDown(v: View) {
        v.isEnabled = false

        // When a timer already exists, start() restarts it and returns that same timer, so the
        // condition is false and no second timer is built; the reused timer keeps updating the
        // view it was first created with.
        if (countDownTimer == null || countDownTimer!!.start() === null) {
            countDownTimer = object : CountDownTimer(60000L, 1000L) {
                override fun onFinish() {
                    v.isEnabled = true
                    (v as Button).setText(R.string.login_get_code)
                }

                // Integer division truncates: 45500 ms left shows 45.
                override fun onTick(millisUntilFinished: Long) {
                    (v as Button).text = getString(R.string.login_get_code_again, (millisUntilFinished / 1000).toString())
                }
            }.start()
        }
    }

    // Cancelling stops ticks from touching the button after the activity is gone.
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
