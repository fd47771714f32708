/*
 * Shows a full-width share sheet inflated from layout_share_content and routes taps on its four
 * share rows to a ShareListener. Only the cancel button closes the sheet itself. Each handler is
 * wrapped in PreventClicksProxy before it is set, and every dismissal calls
 * Utils.setBackgroundAlpha(activity, 1.0f).
 */
package com.ym.hetao.widget

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.ym.hetao.R
import com.ym.hetao.util.PreventClicksProxy
import com.ym.hetao.util.Utils

class SharePopupWindow(
        private val activity: Activity,
        private val listener: ShareListener
): PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    init {
        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_share_content, null)
        isOutsideTouchable = false
        // Focusable, so the popup takes key focus and the back key can close it.
        isFocusable = true
        setOnDismissListener { Utils.setBackgroundAlpha(activity, 1.0f) }

        // Cancel is the only control here that dismisses the sheet, and that dismissal runs the
        // alpha reset set just above.
        contentView.findViewById<Button>(R.id.btn_cancel).setOnClickListener(PreventClicksProxy(View.OnClickListener {
            this.dismiss()
        }))
        // Row taps only call the listener and leave the sheet open, so the listener must close it
        // if needed.
        contentView.findViewById<LinearLayout>(R.id.ll_share_qq).setOnClickListener(PreventClicksProxy(View.OnClickListener {
            this.listener.onShareQQ()
        }))
        contentView.findViewById<LinearLayout>(R.id.ll_share_wx).setOnClickListener(PreventClicksProxy(View.OnClickListener {
            this.listener.onShareWX()
        }))
        contentView.findViewById<LinearLayout>(R.id.ll_share_moments).setOnClickListener(PreventClicksProxy(View.OnClickListener {
            this.listener.onShareMoments()
        }))
        contentView.findViewById<LinearLayout>(R.id.ll_share_wb).setOnClickListener(PreventClicksProxy(View.OnClickListener {
            this.listener.onShareWB()
        }))
    }

    interface ShareListener {

        fun onShareQQ()
        fun onShareWX()
        fun onShareMoments()
        fun onShareWB()
    }
}
