/*
 * Replaces the account phone number after checking a code sent for the new number. The current
 * number arrives from startTo and is shown in tv_phone. A number in et_phone that Utils.isMobile
 * accepts enables the get-code view, whose tap goes to the presenter, and getCodeCountDown then
 * unlocks code entry and counts down 60 seconds on the view's label. A six-character code enables
 * submit, and the presenter reads the new number and the code through getPhone and getCode.
 * modifySuccess then broadcasts the profile update and closes the screen.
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
import com.ym.hetao.contract.ModifyPhoneNumberContract
import com.ym.hetao.fragment.MyFragment
import com.ym.hetao.presenter.ModifyPhoneNumberPresenter
import com.ym.hetao.util.Utils
import kotlinx.android.synthetic.main.activity_modify_phone_number.*

private const val MODIFY_PHONE_KEY = "modify_phone_key"

class ModifyPhoneNumberActivity : BaseActivity(), ModifyPhoneNumberContract.IView {

    private val presenter = ModifyPhoneNumberPresenter(this)

    /**
     * Set when a countdown starts and reset to null by onFinish; while it is set, typing cannot
     * re-enable get-code.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_phone_number)

        toolbar.setTitle(R.string.modify_phone_number_title)
        toolbar.setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })

        // Reads the current number that startTo stored under MODIFY_PHONE_KEY.
        val phone = intent.extras.getString(MODIFY_PHONE_KEY)
        tv_phone.text = phone

        et_phone .addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Requires no running countdown and a non-blank entry that Utils.isMobile accepts.
                tv_get_code.isEnabled = countDownTimer == null && (s != null && !s.isBlank() && Utils.isMobile(s.toString()))
            }
        })

        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Exactly six characters enable submit; for example, "123456" passes and "12345"
                // does not.
                btn_submit.isEnabled = (s != null && !s.isBlank() && s.length == 6)
            }
        })

        // Unlike on the password screen, these two listeners are not wrapped in
        // PreventClicksProxy.
        tv_get_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.getCode(tv_get_code)
            }
        })

        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.submitUpdate()
            }
        })
    }

    companion object {
        @JvmStatic
        fun startTo(context: Context, phone: String) {
            val bundle = Bundle()
            bundle.putString(MODIFY_PHONE_KEY, phone)
            val intent = Intent()
            intent.setClass(context, ModifyPhoneNumberActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun getCodeCountDown(v: View) {
        // The tapped view stays disabled until onFinish re-enables it, while ll_code,
        // tv_enter_code and et_code become usable for entering the code.
        v.isEnabled = false
        ll_code.setBackgroundResource(R.drawable.bg_modify_layout_enable)
        tv_enter_code.isEnabled = true
        et_code.isEnabled = true

        // Restart the existing timer, or create and keep one so onDestroy can cancel it
        if (countDownTimer == null || countDownTimer!!.start() == null) {
            countDownTimer = object : CountDownTimer(60000, 1000) {
                // Drops the timer, re-enables the view and restores its label so another code can be requested.
                override fun onFinish() {
                    countDownTimer = null
                    v.isEnabled = true
                    (v as TextView).setText(R.string.modify_get_code)
                }

                // The label shows the remaining whole seconds; for example, 31999 ms shows 31.
                override fun onTick(millisUntilFinished: Long) {
                    (v as TextView).text = getString(R.string.modify_get_code_again, (millisUntilFinished/1000).toString())
                }
            }
            countDownTimer!!.start()
        }
    }

    /**
     * Returns the new number typed in et_phone, not the current one shown in tv_phone.
     */
    override fun getPhone(): String {
        return et_phone.text.toString()
    }

    override fun getCode(): String {
        return et_code.text.toString()
    }

    /**
     * Broadcasts MyFragment.UPDATE_INFO_ACTION before finishing, so receivers of that action learn
     * that the number changed.
     */
    override fun modifySuccess() {
        val i = Intent()
        i.action = MyFragment.UPDATE_INFO_ACTION
        sendBroadcast(i)
        finish()
    }

    /**
     * Cancels a pending countdown so onTick and onFinish stop touching views once the activity is
     * destroyed.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
