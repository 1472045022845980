/*
 * Lists the timeline display levels, month and then day, with Gson-serialized int codes. It steps
 * between adjacent levels by declaration order.
 */
package com.cyviren.compass.cloudimage.model

import com.google.gson.annotations.SerializedName

/**
 * 时光轴展示模式
 */
enum class TimelineDisplayViewType(@SerializedName("type") val type: Int) {
    MONTH(1),// 第一层 月模式
    DAY(2),// 第二层 日模式

    ;

    /**
     * This is the previous constant, so MONTH, being first, gets null.
     */
    val higher: TimelineDisplayViewType?
        get() {
            val types = values()
            return types.getOrNull(types.indexOf(this) - 1)
        }

    /**
     * This is the next constant, so DAY, being last, gets null.
     */
    val lower: TimelineDisplayViewType?
        get() {
            val types = values()
            return types.getOrNull(types.indexOf(this) + 1)
        }

    companion object {
        /**
         * Returns null for any code other than 1 or 2.
         */
        fun findByType(type: Int): TimelineDisplayViewType? = values().find { it.type == type }

        fun fromType(type: Int): TimelineDisplayViewType? = findByType(type)
    }

}
