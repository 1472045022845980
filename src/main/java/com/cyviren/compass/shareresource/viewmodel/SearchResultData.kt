/*
 * Holds a list of search result items; current and position are constructor parameters only and
 * are not kept as properties.
 */
package com.cyviren.compass.shareresource.viewmodel

import com.cyviren.compass.shareresource.model.NewSearchResultItem

class SearchResultData(
    current: Int = 1,
    val dataList: ArrayList<NewSearchResultItem> = ArrayList(),
    position: Pair<Int, Int> = Pair(0, 0)
)
