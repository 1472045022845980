package com.cyviren.compass.shareresource.widget

interface IResourceFetcher {

    /**
     * byTabClickRefresh 为 true 表示由点击标签触发的刷新
     */
    fun onRefresh(byTabClickRefresh: Boolean)
}
