/*
 * Fragment version of the activity base. Toasts use the host activity, so calling them while
 * detached throws through the !!.
 */
package com.ym.hetao.base

import android.support.v4.app.Fragment
import android.widget.Toast
import com.ym.hetao.contract.IBaseContract

open class BaseFragment: Fragment(), IBaseContract.IView {

    override fun showToast(resId: Int) {
        Toast.makeText(activity!!, resId, Toast.LENGTH_SHORT).show()
    }

    override fun showToast(text: CharSequence) {
        Toast.makeText(activity!!, text, Toast.LENGTH_SHORT).show()
    }
}
