package com.jaldevel.drive.shareresource.ui.search.state

import java.io.Serializable

/**
 * 进入搜索后搜索页面状态
 */
sealed class SearchInnerPageState : Serializable {
    // 搜索结果页
    object SearchResult : SearchInnerPageState()

    // 搜索中
    object Searching : SearchInnerPageState()
}
