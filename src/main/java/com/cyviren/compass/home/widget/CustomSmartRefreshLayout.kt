package com.cyviren.compass.home.widget

import android.content.Context
import android.util.AttributeSet
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout

class CustomSmartRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SmartRefreshLayout(context, attrs) {

    /**
     * Read-only access to SmartRefreshLayout's protected enable flags.
     */
    fun isEnableLoadMore(): Boolean {
        return mEnableLoadMore
    }

    fun isEnableRefresh(): Boolean {
        return mEnableRefresh
    }
}
