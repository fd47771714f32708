/*
 * Builds a full-width, content-high popup from layout_map_select whose two buttons pass taps to
 * the MapSelectListener given by the owning activity. The click handlers call only the listener,
 * so closing the popup after a pick is left to the listener or the caller.
 */
package com.ym.hetao.widget

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import com.ym.hetao.R
import com.ym.hetao.util.PreventClicksProxy
import com.ym.hetao.util.Utils

class MapSelectPopupWindow(
        private val activity: Activity,
        private val listener: MapSelectListener
): PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    init {
        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_map_select, null)
        isOutsideTouchable = false
        isFocusable = true
        // Every dismissal, whether from the back key or from code, calls
        // Utils.setBackgroundAlpha(activity, 1.0f).
        setOnDismissListener { Utils.setBackgroundAlpha(activity, 1.0f) }
        contentView.findViewById<Button>(R.id.btn_gaode).setOnClickListener(PreventClicksProxy(View.OnClickListener {
            this.listener.onShowGaoDeMap()
        }))
        contentView.findViewById<Button>(R.id.btn_baidu).setOnClickListener(PreventClicksProxy(View.OnClickListener {
            this.listener.onShowBaiDuMap()
        }))
    }

    interface MapSelectListener {

        fun onShowGaoDeMap()
        fun onShowBaiDuMap()
    }
}
