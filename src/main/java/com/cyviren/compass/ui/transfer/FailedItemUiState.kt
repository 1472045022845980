/*
 * Holds the display data for one failed task row; equality and hashing use only taskId, so two
 * rows with the same taskId but different fields count as equal in sets and maps.
 */
package com.cyviren.compass.ui.transfer

import android.content.Context

/**
 * 失败任务项目的UI状态
 * 用于表示失败列表中单个任务的展示信息
 */
data class FailedItemUiState(
    val taskId: String,
    val iconResId: Int,
    val title: String,
    val description: String,
    val isCheck: Boolean,
    val imageUrl: String? = null,
    val onFailedClickAction: (Context?) -> Boolean,
    val errno: Int
) {
    /**
     * 自定义equals方法，只比较taskId
     * 用于判断两个任务是否为同一任务（即使其他属性不同）
     */
    override fun equals(other: Any?): Boolean {
        // A null or other-type argument makes the safe cast give null, and the non-null taskId
        // then compares false.
        return taskId == (other as? FailedItemUiState)?.taskId
    }

    /**
     * 只按taskId计算哈希值，与equals保持一致
     */
    override fun hashCode(): Int {
        return taskId.hashCode()
    }
}
