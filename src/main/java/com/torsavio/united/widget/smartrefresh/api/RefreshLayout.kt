package com.torsavio.united.widget.smartrefresh.api

import com.torsavio.united.widget.smartrefresh.constant.RefreshState
import com.torsavio.united.widget.smartrefresh.listener.OnLoadMoreListener
import com.torsavio.united.widget.smartrefresh.listener.OnRefreshListener

interface RefreshLayout {
    val state: RefreshState
    fun setEnableRefresh(enabled: Boolean): RefreshLayout
    fun setEnableLoadMore(enabled: Boolean): RefreshLayout
    fun setRefreshHeader(header: RefreshHeader): RefreshLayout
    fun setRefreshFooter(footer: RefreshFooter): RefreshLayout
    fun setOnRefreshListener(listener: OnRefreshListener?): RefreshLayout
    fun setOnLoadMoreListener(listener: OnLoadMoreListener?): RefreshLayout
    fun finishRefresh(): RefreshLayout
    fun finishLoadMore(): RefreshLayout
    fun autoRefresh(): Boolean
}
