/*
 * Pairs a card's view with its data for exposure tracking; equality and hash use only the item id,
 * so sets hold one entry per card id.
 */
package com.cyviren.compass.shareresource.util

import android.view.View
import androidx.annotation.Keep
import com.cyviren.compass.shareresource.model.FollowInfoItem

/**
 * 关注卡片曝光追踪包装。
 * 仅以 itemData 的 id 判等。
 */
@Keep
internal class FollowViewInfo(
    itemView: View,
    itemData: FollowInfoItem
) {
    var itemView: View = itemView
    var itemData: FollowInfoItem = itemData

    override fun equals(other: Any?): Boolean {
        return (other as? FollowViewInfo)?.itemData?.let { item ->
            itemData.id == item.id
        } ?: false
    }

    /**
     * Hashes the id's string form, so equal ids always give equal hashes, consistent with equals.
     */
    override fun hashCode(): Int = itemData.id.toString().hashCode()
}
