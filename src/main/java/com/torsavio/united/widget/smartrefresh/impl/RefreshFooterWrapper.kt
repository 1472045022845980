package com.torsavio.united.widget.smartrefresh.impl

import android.view.View
import com.torsavio.united.widget.smartrefresh.api.RefreshFooter

/**
 * Lets any view serve as the load-more footer.
 */
open class RefreshFooterWrapper(private val wrapped: View) : RefreshFooter {
    override fun getView(): View = wrapped
}
