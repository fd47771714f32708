/*
 * Lets the user enter a new name. The current name arrives through the extra written by startTo
 * and fills et_name, while et_new_name takes the replacement. When submit is pressed the presenter
 * reads the entry back through getName, and on success modifySuccess broadcasts an update action
 * and closes the screen.
 */
package com.ym.hetao.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.contract.ModifyNameContract
import com.ym.hetao.fragment.MyFragment
import com.ym.hetao.presenter.ModifyNamePresenter
import com.ym.hetao.util.PreventClicksProxy
import kotlinx.android.synthetic.main.activity_modify_name.*

private const val MODIFY_NAME_KEY = "modify_name_key"

class ModifyNameActivity : BaseActivity(), ModifyNameContract.IView {

    private val presenter = ModifyNamePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_name)

        toolbar.setTitle(R.string.modify_name_title)
        toolbar.setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })

        // Reads the value that startTo stored under MODIFY_NAME_KEY.
        val name = intent.extras.getString(MODIFY_NAME_KEY)
        et_name.setText(name)

        et_new_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Submit stays enabled only while the new name has a non-whitespace character; for
                // example, two spaces disable it and " a" enables it.
                btn_submit.isEnabled = s != null && !s.isBlank()
            }
        })

        btn_submit.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            presenter.submitUpdate()
        }))
    }

    companion object {
        @JvmStatic
        fun startTo(context: Context, name: String) {
            val bundle = Bundle()
            bundle.putString(MODIFY_NAME_KEY, name)
            val intent = Intent()
            intent.setClass(context, ModifyNameActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Returns the raw text untrimmed, so leading or trailing spaces reach the presenter exactly as
     * typed.
     */
    override fun getName(): String {
        return et_new_name.text.toString()
    }

    /**
     * Sends a broadcast with MyFragment.UPDATE_INFO_ACTION before finishing, so receivers
     * registered for that action hear of the change.
     */
    override fun modifySuccess() {
        val i = Intent()
        i.action = MyFragment.UPDATE_INFO_ACTION
        sendBroadcast(i)
        finish()
    }
}
