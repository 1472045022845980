/*
 * Lists the timeline display granularities, with `MONTH` declared before `DAY`. Declaration order
 * defines which level is higher or lower. The numeric `type` is what Gson writes under "type", and
 * `findByType` maps it back to a constant.
 */
package com.jaldevel.drive.cloudimage.model

import com.google.gson.annotations.SerializedName

/**
 * 时间轴UI 显示样式
 */
enum class TimelineDisplayViewType(@SerializedName("type") val type: Int) {
    MONTH(1),

    DAY(2);

    /**
     * Returns the next constant in declaration order: `MONTH` gives `DAY`, and `DAY` gives null
     * because index 2 is out of range.
     */
    fun getLower(): TimelineDisplayViewType? {
        val values = values()
        val index = values.indexOf(this)
        return values.getOrNull(index + 1)
    }

    /**
     * `DAY` gives `MONTH`, and `MONTH` gives null because `getOrNull(-1)` is null.
     */
    fun getHigher(): TimelineDisplayViewType? {
        val values = values()
        val index = values.indexOf(this)
        return values.getOrNull(index - 1)
    }

    companion object {
        /**
         * Linear scan over all constants; an unknown code such as 3 returns null instead of
         * throwing.
         */
        fun findByType(type: Int): TimelineDisplayViewType? {
            for (viewType in values()) {
                if (viewType.type == type) {
                    return viewType
                }
            }
            return null
        }
    }
}
