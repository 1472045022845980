/*
 * Extends SmartRefreshLayout to remember the header passed to setRefreshHeader and to expose the
 * base class's load-more and refresh enable flags to callers.
 */
package com.cyviren.compass.home.widget

import android.content.Context
import android.util.AttributeSet
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.torsavio.united.widget.smartrefresh.api.RefreshHeader
import com.torsavio.united.widget.smartrefresh.api.RefreshLayout

class CustomSmartRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SmartRefreshLayout(context, attrs) {

    /** The header given to setRefreshHeader, e.g. to reach its loading animation. */
    var refreshHeader: RefreshHeader? = null
        private set

    override fun setRefreshHeader(header: RefreshHeader): RefreshLayout {
        refreshHeader = header
        return super.setRefreshHeader(header)
    }

    /**
     * Returns the protected base-class field as it stands, with no extra check.
     */
    fun isEnableLoadMore(): Boolean {
        return mEnableLoadMore
    }

    fun isEnableRefresh(): Boolean {
        return mEnableRefresh
    }
}
