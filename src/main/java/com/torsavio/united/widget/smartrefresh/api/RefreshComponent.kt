package com.torsavio.united.widget.smartrefresh.api

import android.view.View
import com.torsavio.united.widget.smartrefresh.constant.RefreshState

/**
 * A view shown by a refresh layout above (header) or below (footer) its content.
 */
interface RefreshComponent {
    fun getView(): View

    /** Called whenever the layout's state changes. */
    fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {}
}

interface RefreshHeader : RefreshComponent

interface RefreshFooter : RefreshComponent
