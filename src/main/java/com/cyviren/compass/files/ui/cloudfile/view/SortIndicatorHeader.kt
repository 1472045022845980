/*
 * Wraps a SortIndicatorView inside the header view that BaseHeaderView builds, so the fragment can
 * show, hide, relabel and enable it. createView keeps the inflated root as headerView, then
 * initView creates the indicator, hides it and appends it to that root. Every later call is
 * forwarded through the nullable indicator and does nothing until initView has run.
 */
package com.cyviren.compass.files.ui.cloudfile.view

import android.view.View
import android.view.ViewGroup
import com.valnetec.drive.R
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.files.ui.cloudfile.NewBaseFileFragment
import com.cyviren.compass.files.ui.cloudfile.header.BaseHeaderView

/**
 * 作为HeaderView 的角标
 */
class SortIndicatorHeader(layoutResource: Int, private val fragment: NewBaseFileFragment) :
    BaseHeaderView(fragment.requireContext(), layoutResource) {

    override fun getLayoutResource(): Int = R.layout.header_sort_indicator

    //排序角标view
    private var sortIndicator: SortIndicatorView? = null

    //父布局
    var headerView: View? = null
        private set


    override fun createView(): View {
        val view = super.createView()
        // Stored before returning so callers can reach the header root, which is readable outside
        // but settable only here.
        headerView = view
        return view
    }

    override fun initView(view: View) {
        //初始化 角标
        val sortView = SortIndicatorView(fragment).also {
            sortIndicator = it
        }
        //默认隐藏
        sortView.hide()
        // If the root is not a ViewGroup, the indicator is still created but never attached, so
        // showing it has no visible effect.
        val vg = view as? ViewGroup
        vg?.addView(sortView)
    }

    /**
     * 更新排序文案
     */
    fun refreshSortText() {
        sortIndicator?.refreshSortCardText()
    }

    /**
     * 设置角标是否可点击
     */
    fun setSortClickEnabled(isEnable:Boolean){
        sortIndicator?.setClickEnabled(isEnable)
    }


    fun setSortIndicatorVisible(visible: Boolean) {
        if (visible) {
            sortIndicator?.show()
        } else {
            sortIndicator?.hide()
        }
    }

    /**
     * Alias kept alongside setSortClickEnabled, with identical behaviour.
     */
    fun setClickEnabled(isEnable: Boolean) = setSortClickEnabled(isEnable)

    /**
     * Alias of setSortIndicatorVisible.
     */
    fun setShowEnable(visible: Boolean) = setSortIndicatorVisible(visible)
}
