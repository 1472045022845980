package com.jaldevel.drive.shareresource.ui.search.state

import java.io.Serializable

/**
 * 搜索页面状态
 */
sealed class SearchPageState : Serializable {
    // 推荐搜索页--未进入搜索
    object Recommendation : SearchPageState()

    // 搜索中
    object Searching : SearchPageState()

    // 搜索结果页
    object SearchResult : SearchPageState()
}
