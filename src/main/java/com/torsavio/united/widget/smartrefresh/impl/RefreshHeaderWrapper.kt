package com.torsavio.united.widget.smartrefresh.impl

import android.view.View
import com.torsavio.united.widget.smartrefresh.api.RefreshHeader

/**
 * Lets any view serve as the pull-down header.
 */
open class RefreshHeaderWrapper(private val wrapped: View) : RefreshHeader {
    override fun getView(): View = wrapped
}
