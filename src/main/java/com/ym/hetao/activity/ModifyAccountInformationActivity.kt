/*
 * Shows the account settings screen and forwards each tap to ModifyAccountInformationPresenter,
 * which answers through the IView callbacks below. Taps on phone, password and name come back as
 * Success callbacks carrying the current value, and each callback opens the matching edit screen
 * with that value. Logout comes back as logoutSuccess, which clears the stored state on the device
 * and returns to login.
 */
package com.ym.hetao.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.ym.hetao.R
import com.ym.hetao.base.BaseActivity
import com.ym.hetao.base.BaseApplication
import com.ym.hetao.contract.ModifyAccountInformationContract
import com.ym.hetao.presenter.ModifyAccountInformationPresenter
import com.ym.hetao.util.PreventClicksProxy
import kotlinx.android.synthetic.main.activity_modify_account_information.*

class ModifyAccountInformationActivity : BaseActivity(), ModifyAccountInformationContract.IView {

    // Created with this activity as its view, so presenter answers land on the callbacks below.
    private val presenter = ModifyAccountInformationPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_account_information)

        toolbar.setTitle(R.string.modify_account_information_title)
        toolbar.setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })

        tv_edit_phone.setOnClickListener(View.OnClickListener {
            presenter.clickModifyPhone()
        })

        tv_edit_password.setOnClickListener(View.OnClickListener{
            presenter.clickModifyPassword()
        })

        tv_edit_name.setOnClickListener(View.OnClickListener{
            presenter.clickModifyName()
        })

        // Only the logout button is wrapped in PreventClicksProxy; the three edit rows use plain
        // listeners.
        btn_logout.setOnClickListener(PreventClicksProxy(View.OnClickListener {
            presenter.logout()
        }))
    }

    companion object {
        /**
         * Starts this screen with an explicit intent and no extras, because onCreate reads nothing
         * from its intent.
         */
        @JvmStatic
        fun startTo(context: Context) {
            val intent = Intent()
            intent.setClass(context, ModifyAccountInformationActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun clickModifyPhoneSuccess(phone: String) {
        ModifyPhoneNumberActivity.startTo(this, phone)
    }

    override fun clickModifyPasswordSuccess(phone: String) {
        ModifyPasswordActivity.startTo(this, phone)
    }

    override fun clickModifyNameSuccess(name: String) {
        ModifyNameActivity.startTo(this, name)
    }

    // Finishes MainActivity through its static reference and wipes the cookies persisted in shared
    // preferences, so later requests carry none of them. It then opens login in code mode and only
    // after that finishes itself.
    override fun logoutSuccess() {
        MainActivity.mainActivity.finish()
        SharedPrefsCookiePersistor(BaseApplication.getBaseApplicationContext()).clear()
        LoginActivity.startTo(this, LoginActivity.LOGIN_TYPE_CODE)
        finish()
    }
}
