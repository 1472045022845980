/*
 * Pairs a view with its FollowInfoItem. Equality and hashing use only the item id, so wrappers
 * that share an id count as one entry in hash sets.
 */
package com.jaldevel.drive.shareresource.util

import android.view.View
import com.jaldevel.drive.shareresource.model.FollowInfoItem

class FollowViewInfo(var itemView: View, var itemData: FollowInfoItem) {

    override fun equals(other: Any?): Boolean {
        return (other as? FollowViewInfo)?.itemData?.id?.equals(itemData.id)
            ?: false
    }

    override fun hashCode(): Int {
        return itemData.id.toString().hashCode()
    }
}
