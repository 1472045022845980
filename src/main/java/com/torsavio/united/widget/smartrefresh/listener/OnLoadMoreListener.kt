package com.torsavio.united.widget.smartrefresh.listener

import com.torsavio.united.widget.smartrefresh.api.RefreshLayout

fun interface OnLoadMoreListener {
    fun onLoadMore(refreshLayout: RefreshLayout)
}
