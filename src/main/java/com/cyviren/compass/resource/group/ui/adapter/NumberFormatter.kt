package com.cyviren.compass.resource.group.ui.adapter

object NumberFormatter {
    //数字 ≤1000 → 固定返回 1.0K
    //数字 <999950 → 除以 1000 保留小数点后 1 位 + K，否则除以 1000000 保留小数点后 1 位 + M
    fun formatCount(count: Int): String {
        return when {
            // Zero and negative counts also show 1.0K.
            count <= 1000 -> "1.0K"
            count < 999_950 -> {
                // For example, 15320 gives 15.3K and 2500000 gives 2.5M, with the decimal mark
                // following the default locale.
                val value = count / 1000.0
                "${String.format("%.1f", value)}K"
            }
            else -> {
                val value = count / 1_000_000.0
                "${String.format("%.1f", value)}M"
            }
        }
    }
}
