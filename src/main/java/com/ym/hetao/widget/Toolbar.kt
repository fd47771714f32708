/*
 * A RelativeLayout that inflates layout_toolbar_default while it is constructed and keeps handles
 * to the back icon, title and tool icon found in that layout. Public setters change those views
 * later. Most setters first check layoutType, which the initializer sets to the default type, so
 * they act on the default layout. getCustomView returns the inflated view only when layoutType is
 * not the default.
 */
package com.ym.hetao.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ym.hetao.R

class Toolbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        private val LAYOUT_DEFAULT = R.layout.layout_toolbar_default

        private const val LAYOUT_DEFAULT_TYPE = 1
        /**
         * The type values are single bits, 1 and 2, so they never collide.
         */
        private const val LAYOUT_CUSTOM_TYPE = 1 shl 1
    }

    private var layoutType: Int
    private var layoutResource: Int
    private var mView: View

    private var iv_back: ImageView? = null
    private var tv_title: TextView? = null
    private var iv_tool: ImageView? = null

    init {
        layoutType = LAYOUT_DEFAULT_TYPE
        layoutResource = LAYOUT_DEFAULT

        // The view is inflated with no parent, so the layout_ attributes on its XML root are not
        // applied. addView below attaches it with this container's default layout params.
        mView = LayoutInflater.from(context).inflate(this.layoutResource, null, false)

        iv_back = mView.findViewById(R.id.iv_back)
        tv_title = mView.findViewById(R.id.tv_title)
        iv_tool = mView.findViewById(R.id.iv_tool)

        addView(mView)
    }

    fun getCustomView(): View? {
        return if (layoutType == LAYOUT_DEFAULT_TYPE) {
            null
        } else {
            mView
        }
    }

    fun setTitle(resId: Int) {
        if (layoutType != LAYOUT_DEFAULT_TYPE) {
            return
        }

        // Single-line mode is applied before every title update, which keeps long titles on one
        // line.
        tv_title?.setSingleLine()
        tv_title?.setText(resId)
    }

    fun setTitle(title: CharSequence) {
        if (layoutType != LAYOUT_DEFAULT_TYPE) {
            return
        }

        tv_title?.setSingleLine()
        tv_title?.setText(title)
    }

    fun setTool(resId: Int) {
        // Unlike the other setters, this one has no layoutType guard. The non-null assertion
        // throws if the layout has no iv_tool view.
        iv_tool!!.setImageResource(resId)
    }

    /**
     * 是否显示返回键
     */
    fun setDisplayBackEnabled(enabled: Boolean) {
        if (layoutType != LAYOUT_DEFAULT_TYPE) {
            return
        }

        iv_back!!.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setOnBackClickListener(listener: OnClickListener) {
        if (layoutType != LAYOUT_DEFAULT_TYPE) {
            return
        }

        iv_back!!.setOnClickListener(listener)
    }

    fun setToolOnClickListener(listener: OnClickListener) {
        if (layoutType != LAYOUT_DEFAULT_TYPE) {
            return
        }

        iv_tool!!.setOnClickListener(listener)
    }
}
