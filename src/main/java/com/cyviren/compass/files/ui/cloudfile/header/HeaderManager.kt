/*
 * Keeps the ordered list of BaseHeaderView objects for the file list and attaches their views to
 * an IHeaderView. addHeaders only registers headers. Views are created in addHeader, which
 * showHeaders or onExpandChanged calls, and are cached in headerViews by layoutId, so each id has
 * at most one attached view. onExpandChanged decides which headers show in the expanded or
 * collapsed state, and removeHeader lets a header drop itself from both the list and the view.
 */
package com.cyviren.compass.files.ui.cloudfile.header

import android.util.ArrayMap
import android.view.View
import com.cyviren.compass.ui.cloudfile.view.IHeaderView

internal class HeaderManager(private val headerView: IHeaderView) {

    /**
     * Registered headers in insertion order; showHeaders and onExpandChanged iterate in this
     * order.
     */
    private val headers = mutableListOf<BaseHeaderView>()
    /**
     * Attached view per layoutId; the null entry that removeHeader leaves lets that id be created
     * again.
     */
    private val headerViews = ArrayMap<Int, View?>()
    /**
     * Starts false, so a first onExpandChanged(false) returns without doing anything.
     */
    private var expanded = false

    /**
     * Skips ids that already have a view, and headers whose isFloatable is false; a rejected
     * header is asked again on the next call.
     */
    private fun addHeader(header: BaseHeaderView) {
        val layoutId = header.layoutId
        if (headerViews[layoutId] != null) {
            return
        }
        if (!header.isFloatable()) {
            return
        }
        val headerView = header.createView()

        headerViews[layoutId] = headerView
        this.headerView.addHeaderView(headerView)
    }

    private fun refreshHeaderView(headerView: View) {
        // 删除后重新设置，更新悬浮状态
        this.headerView.removeHeaderView(headerView)
        this.headerView.addHeaderView(headerView)
    }

    private fun updateHeaderVisibility(
        visible: Boolean,
        headerView: View,
        header: BaseHeaderView
    ) {
        if (visible && header.isFloatable()) {
            refreshHeaderView(headerView)
        } else {
            this.headerView.removeHeaderView(headerView)
        }
    }

    /**
     * Only registers headers; nothing is shown until showHeaders or onExpandChanged runs.
     */
    fun addHeaders(vararg header: BaseHeaderView): HeaderManager {
        headers.addAll(header)
        return this
    }

    /**
     * For a header with no attached view, only the list entry is removed.
     */
    fun removeHeader(header: BaseHeaderView) {
        headers.remove(header)
        val headerView = headerViews[header.layoutId] ?: return
        this.headerView.removeHeaderView(headerView)
        headerViews[header.layoutId] = null
    }

    /**
     * Example: expand true hides id 1 and makes every other id visible, while expand false makes
     * id 7 visible and hides every other id. A missing view is created only when visible. An
     * existing view is re-added or removed only for sticky headers, and non-sticky ones keep their
     * current state.
     */
    fun onExpandChanged(expand: Boolean) {
        if (expanded == expand) {
            return
        }
        expanded = expand
        headers.forEach {
            val layoutId = it.layoutId
            // header 1 is visible only while collapsed, header 7 is always visible
            var visible = if (layoutId == 1) !expand else expand
            if (layoutId == 7) {
                visible = true
            }
            val headerView = headerViews[layoutId]
            if (headerView == null && visible) {
                addHeader(it)
            } else if (headerView != null && it.isSticky()) {
                updateHeaderVisibility(visible, headerView, it)
            }
        }
    }

    /**
     * show controls only header id 1; every other header is added regardless, and false never
     * removes a view.
     */
    fun showHeaders(show: Boolean) {
        if (headers.isNullOrEmpty()) return
        headers.forEach {
            if (it.layoutId == 1) {
                if (show) {
                    addHeader(it)
                }
            } else {
                addHeader(it)
            }
        }
    }

    /** The root folder shows the expanded headers (guides, safe box...), a sub folder the collapsed ones. */
    fun setRootDir(isRoot: Boolean) = onExpandChanged(isRoot)
}
