/*
 * Gives every activity that extends it the IBaseContract toast methods, shown briefly through the
 * application context rather than the activity.
 */
package com.ym.hetao.base

import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.ym.hetao.contract.IBaseContract

abstract class BaseActivity : AppCompatActivity(), IBaseContract.IView {

    override fun showToast(resId: Int) {
        Toast.makeText(applicationContext, resId, Toast.LENGTH_SHORT).show()
    }

    override fun showToast(text: CharSequence) {
        Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show()
    }
}
