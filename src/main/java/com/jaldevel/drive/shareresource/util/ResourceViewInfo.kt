/*
 * Pairs a view with its ShareResourceDataItem. Equality compares only resourceInfo.id, and
 * hashCode is that id cut to Int, so equal ids always hash alike.
 */
package com.jaldevel.drive.shareresource.util

import android.view.View
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem

class ResourceViewInfo(var itemView: View, var itemData: ShareResourceDataItem) {

    override fun equals(other: Any?): Boolean {
        return (other as? ResourceViewInfo)?.itemData?.resourceInfo?.id?.equals(itemData.resourceInfo.id)
            ?: false
    }

    override fun hashCode(): Int {
        return itemData.resourceInfo.id.toInt()
    }
}
