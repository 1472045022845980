package com.torsavio.united.widget.smartrefresh.listener

import com.torsavio.united.widget.smartrefresh.api.RefreshLayout

fun interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
