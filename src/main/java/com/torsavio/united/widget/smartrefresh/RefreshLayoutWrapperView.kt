/*
 * Extends SmartRefreshLayout with lambda-based refresh and load-more callbacks, and lets any plain
 * View serve as header or footer.
 */
package com.torsavio.united.widget.smartrefresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.torsavio.united.widget.smartrefresh.api.RefreshLayout
import com.torsavio.united.widget.smartrefresh.impl.RefreshFooterWrapper
import com.torsavio.united.widget.smartrefresh.impl.RefreshHeaderWrapper

class RefreshLayoutWrapperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SmartRefreshLayout(context, attrs) {

    fun setOnRefreshEvent(onRefresh: () -> Unit) {
        setOnRefreshListener {
            onRefresh()
        }
    }

    fun setOnLoadMoreEvent(onLoadMore: () -> Unit) {
        setOnLoadMoreListener {
            onLoadMore()
        }
    }

    /**
     * The view is wrapped so the layout accepts it as a footer, laid out full width and as tall as
     * its content; setHeader does the same for the header.
     */
    fun setFooter(view: View): RefreshLayout {
        return setRefreshFooter(RefreshFooterWrapper(view), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setHeader(view: View): RefreshLayout {
        return setRefreshHeader(RefreshHeaderWrapper(view), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun enableRefresh(isEnable: Boolean) {
        setEnableRefresh(isEnable)
    }

    fun enableLoadMore(isEnable: Boolean) {
        setEnableLoadMore(isEnable)
    }

    /**
     * Ends refresh and load-more together, so callers need not track which one started.
     */
    fun stopLoading() {
        finishRefresh()
        finishLoadMore()
    }
}
