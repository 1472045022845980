/*
 * A sealed two-state marker for the inner search page, switching between suggestions and results;
 * both states are Serializable singletons.
 */
package com.cyviren.compass.shareresource.ui.search.state

sealed class SearchInnerPageState : java.io.Serializable {

    /**
     * 展示推荐搜索内容页
     */
    object Searching : SearchInnerPageState()

    /**
     * 展示搜索结果页
     */
    object SearchResult : SearchInnerPageState()
}
