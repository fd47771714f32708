/*
 * Makes a BottomNavigationView always show every label and keep items in place on selection, using
 * the support library's own setters.
 */
package com.ym.hetao.widget.helper

import android.support.design.bottomnavigation.LabelVisibilityMode
import android.support.design.widget.BottomNavigationView

object BottomNavigationViewHelper {

    /**
     * 关闭切换动画：每个菜单项都显示文字，选中时不平移
     */
    fun disableShiftMode(view: BottomNavigationView) {
        view.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        view.isItemHorizontalTranslationEnabled = false
    }
}
