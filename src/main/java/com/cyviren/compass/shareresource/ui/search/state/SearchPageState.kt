/*
 * A sealed three-state marker for the outer search page: recommendation, an in-progress Searching
 * state and results, all Serializable singletons.
 */
package com.cyviren.compass.shareresource.ui.search.state

sealed class SearchPageState : java.io.Serializable {

    /**
     * 展示推荐搜索内容页
     */
    object Recommendation : SearchPageState()

    object Searching : SearchPageState()

    /**
     * 展示搜索结果页
     */
    object SearchResult : SearchPageState()
}
