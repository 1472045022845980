/*
 * Inserts ad placeholder items into a search result list at steps set by remote config. It returns
 * the input unchanged when the list is empty or the config is off or missing, and an unchanged
 * copy when no item has type 1.
 */
package com.cyviren.compass.shareresource.model

import com.cyviren.compass.util.DeviceUtil

fun List<NewSearchResultItem>.insertAdItems(): List<NewSearchResultItem> {
    if (!isNullOrEmpty() && DeviceUtil.isRemoteConfigEnabled("search_result_ad_config")) {
        val config = DeviceUtil.getRemoteAdConfig("search_result_ad_config") ?: return this
        val newList: MutableList<NewSearchResultItem> = mutableListOf<NewSearchResultItem>().apply { addAll(this@insertAdItems) }
        // ads are placed relative to the first item of type 1
        val firstIndex = newList.indexOfFirst { it.type == 1 }
        if (firstIndex == -1) {
            return newList
        }
        // Example: five items, first type 1 item at 0, start 2, interval 2: ads go in at 2 and 5,
        // the list grows to 7, then slot 8 ends the loop.
        val start = firstIndex + config.start
        var curIndex = start
        // The loop is bounded by the current size, so added ads extend it.
        while (newList.size > curIndex) {
            // An ad already at the slot is kept, not doubled.
            if (newList[curIndex].isAd.not()) {
                newList.add(curIndex, NewSearchResultItem.createAdItem())
            }
            curIndex += config.interval + 1
        }
        if (curIndex == newList.size) {
            newList.add(NewSearchResultItem.createAdItem())
        }
        return newList
    }
    return this@insertAdItems
}

object SearchResultAdUtils {
    fun insertAdItems(items: List<NewSearchResultItem>): List<NewSearchResultItem> = items.insertAdItems()
}
