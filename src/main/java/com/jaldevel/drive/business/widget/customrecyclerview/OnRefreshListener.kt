package com.jaldevel.drive.business.widget.customrecyclerview

/**
 * 这里默认区分下拉刷新和本地刷新。<br></br>
 * 其中下拉刷新方法为CustomRecyclerView的[.onRefresh]回调方法；<br></br>
 * 本地刷新方法为CustomRecyclerView的[.onLocalRefresh]回调方法
 */
interface OnRefreshListener {
    /**
     * 下拉刷新回调
     */
    fun onRefresh()

    /**
     * 本地刷新回调
     */
    fun onLocalRefresh()
}
