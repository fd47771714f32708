/*
 * Changes the password after checking a code sent for the phone number passed in by startTo.
 * Filling both password fields enables the get-code view, and tapping it hands that view to the
 * presenter. getCodeCountDown then unlocks code entry and runs a 60 second countdown on the view's
 * label. A six-character code enables submit, and the presenter reads the phone, both passwords
 * and the code through the getters before modifySuccess closes the screen. The text watchers,
 * getCodeCountDown and onDestroy all share countDownTimer; while it is non-null, typing cannot
 * re-enable the get-code view.
 */
package com.ym.hetao.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.contract.ModifyPasswordContract
import com.ym.hetao.presenter.ModifyPasswordPresenter
import com.ym.hetao.util.PreventClicksProxy
import kotlinx.android.synthetic.main.activity_modify_password.*

private const val MODIFY_PASSWORD_KEY = "modify_password_key"

class ModifyPasswordActivity : BaseActivity(), ModifyPasswordContract.IView {

    private val presenter = ModifyPasswordPresenter(this)

    /**
     * Set when a countdown starts and reset to null by onFinish; onDestroy cancels it if it is
     * set.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Phone number taken from the intent; it is shown in tv_phone and returned by getPhone.
     */
    private var phone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)

        toolbar.setTitle(R.string.modify_password_title)
        toolbar.setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })

        phone = intent.extras.getString(MODIFY_PASSWORD_KEY)
        // Inserts the phone number into the modify_password_phone string template.
        tv_phone.text = getString(R.string.modify_password_phone, phone)

        et_new_password .addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Get-code is enabled only when no countdown is running and both password fields
                // are non-blank. This watcher checks its own text and reads the other field
                // directly, and the watcher below does the same the other way round.
                tv_get_code.isEnabled = countDownTimer == null && (s != null && !s.isBlank() && et_new_password_again.text != null &&
                        !et_new_password_again.text.isBlank())
            }
        })

        et_new_password_again .addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tv_get_code.isEnabled = countDownTimer == null && (s != null && !s.isBlank() && et_new_password.text != null &&
                        !et_new_password.text.isBlank())
            }
        })

        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Submit needs exactly six characters; "12345" keeps it disabled and "123456"
                // enables it, while whitespace-only input fails the blank check.
                btn_submit.isEnabled = (s != null && !s.isBlank() && s.length == 6)
            }
        })

        tv_get_code.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            presenter.getCode(tv_get_code)
        }))

        btn_submit.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            presenter.submitUpdate()
        }))
    }

    companion object {
        @JvmStatic
        fun startTo(context: Context, phone: String) {
            val bundle = Bundle()
            bundle.putString(MODIFY_PASSWORD_KEY, phone)
            val intent = Intent()
            intent.setClass(context, ModifyPasswordActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun getPhone(): String {
        // Asserts non-null; phone comes from the extra in onCreate, so this holds only when the
        // screen was opened with that extra.
        return phone!!
    }

    override fun getCodeCountDown(v: View) {
        // Disables the tapped view first, so it cannot request another code until onFinish
        // re-enables it, then opens up the code entry area.
        v.isEnabled = false
        ll_code.setBackgroundResource(R.drawable.bg_modify_layout_enable)
        tv_enter_code.isEnabled = true
        et_code.isEnabled = true

        // Restart the existing timer, or create and keep one so onDestroy can cancel it
        if (countDownTimer == null || countDownTimer!!.start() == null) {
            // Runs for 60000 ms and ticks every 1000 ms.
            countDownTimer = object : CountDownTimer(60000, 1000) {
                // Drops the timer, re-enables the view and restores its label so another code can be requested.
                override fun onFinish() {
                    countDownTimer = null
                    v.isEnabled = true
                    (v as TextView).setText(R.string.modify_get_code)
                }

                // Shows the whole seconds left using integer division; for example, 59400 ms shows
                // 59 and 800 ms shows 0.
                override fun onTick(millisUntilFinished: Long) {
                    (v as TextView).text = getString(R.string.modify_get_code_again, (millisUntilFinished/1000).toString())
                }
            }
            countDownTimer!!.start()
        }
    }

    override fun getNewPassword(): String {
        return et_new_password.text.toString()
    }

    override fun getNewPasswordAgain(): String {
        return et_new_password_again.text.toString()
    }

    override fun getCode(): String {
        return et_code.text.toString()
    }

    override fun modifySuccess() {
        finish()
    }

    /**
     * Cancels a running countdown so its callbacks stop touching this activity's views once it is
     * destroyed.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
