package com.cyviren.compass.shareresource

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.util.DeviceUtil

object SearchTypeFilter {
    private val searchTypes = listOf(
        1,
        2,
        3,
        4,
        5,
        6
    )

    private val adultTypes: Set<Int> = setOf(3, 4)

    fun getSearchTypes(): List<Int> = searchTypes

    fun getAdultTypes(): Set<Int> = adultTypes

    /**
     * This is recomputed on each read and keeps the config order.
     */
    fun getFilteredSearchTypes(): List<Int> =
        DeviceUtil.getSearchResTypeConfig().filter { type ->
            searchTypes.contains(type) && !isAdultBanned(type)
        }

    fun isPlayableResource(item: ShareResourceDataItem): Boolean = item.isPlayableResource()

    /**
     * A value above 1 bans the adultTypes.
     */
    private fun isAdultBanned(i: Int): Boolean =
        ConfigManager3.getInstance().getInt("KEY_BAN_ADULT_SELECT_INDEX") > 1 && adultTypes.contains(i)
}

fun ShareResourceDataItem.isPlayableResource(): Boolean {
    // && binds tighter than ||, so the tvCnt check applies only to type 105.
    return resourceInfo.type == 102 ||
            resourceInfo.type == 3 ||
            resourceInfo.type == 105 && resourceInfo.tvCnt > 0
}

/** A series: a resource whose episodes are counted in tvCnt. */
fun ShareResourceDataItem.isSeriesData(): Boolean = resourceInfo.tvCnt > 0

/** Playable resources are saved to the drive only; the others may also be saved to the phone. */
fun isExcludedFromOptimize(item: ShareResourceDataItem): Boolean = item.isPlayableResource()
