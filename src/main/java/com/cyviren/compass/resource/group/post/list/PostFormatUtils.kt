package com.cyviren.compass.resource.group.post.list

import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.TimeUtil

/*
 * 帖子展示相关的格式化工具
 * 包含：时间格式化、数量格式化、资源类型图标
 */

/**
 * 将时间戳格式化为相对时间描述
 * < 3分钟              → 刚刚
 * 3 分钟 ~ 59 分钟    → X min
 * 1 小时 ~ 23 小时    → Xh
 * 1 天 ~ 6 天         → X day
 * ≥ 7 天              → 日期，当年与跨年使用不同的格式
 */
fun formatRelativeTime(createTime: Long): String {
    val diff = System.currentTimeMillis() - createTime
    val minutesMs = 60 * 1000L
    val hoursMs = 60 * minutesMs
    val daysMs = 24 * hoursMs
    val weekMs = 7 * daysMs

    // A createTime in the future gives a negative diff and also yields the "just now" text.
    if(diff < 3 * minutesMs) {
        return BaseShellApplication.getInstance().getString(R.string.time_just_now)
    }

    return when {
        diff < hoursMs -> {
            // 3分钟 ~ 59分钟
            val minutes = diff / minutesMs
            "$minutes min${if (minutes > 1) "s" else ""}"
        }
        diff < daysMs -> {
            // 1小时 ~ 23小时
            val hours = diff / hoursMs
            "${hours}h"
        }
        diff < weekMs -> {
            // 1天 ~ 6天
            val days = diff / daysMs
            "$days day${if (days > 1) "s" else ""}"
        }
        else -> {
            if (TimeUtil.isCurrentYear(createTime)) {
                TimeUtil.formatDate(createTime, TimeUtil.shortDatePattern())
            } else {
                TimeUtil.formatDate(createTime, TimeUtil.fullDatePattern())
            }
        }
    }
}

/**
 * 数量格式化：1000↑ → 1K, 1M↑ → 1M
 */
fun formatCount(count: Long): String {
    return when {
        // Counts up to and including 1000 are shown as plain numbers.
        count <= 1000 -> count.toString()
        count < 999_950 -> {
            val value = count / 1000.0
            "%.1f".format(value) + "K"
        }
        else -> {
            val value = count / 1_000_000.0
            "%.1f".format(value) + "M"
        }
    }
}

/**
 * 根据帖子类型获取对应的图标资源
 * 1=视频                       → fitype_icon_tsbg_video_t
 * 2=音乐                       → fitype_icon_tsbg_music_t
 * 3=图片                       → fitype_icon_tsbg_image_t
 * 4=文件夹/压缩包              → fitype_icon_tsbg_folder_t
 * 5=其他                       → fitype_icon_tsbg_other_t
 * 其余=链接                    → fitype_icon_tsbg_link
 */
fun getTypeIcon(type: Int): Int {
    return when (type) {
        1 -> R.drawable.fitype_icon_tsbg_video_t
        2 -> R.drawable.fitype_icon_tsbg_music_t
        3 -> R.drawable.fitype_icon_tsbg_image_t
        4 -> R.drawable.fitype_icon_tsbg_folder_t
        5 -> R.drawable.fitype_icon_tsbg_other_t
        else -> R.drawable.fitype_icon_tsbg_link
    }
}

/**
 * The functions above under the object name that the adapters and fragments outside this package call.
 */
object PostFormatUtils {
    fun formatRelativeTime(createTime: Long): String =
        com.cyviren.compass.resource.group.post.list.formatRelativeTime(createTime)

    fun getTypeIcon(type: Int): Int = com.cyviren.compass.resource.group.post.list.getTypeIcon(type)
}
