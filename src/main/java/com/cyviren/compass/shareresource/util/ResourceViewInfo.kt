/*
 * Equality and hash both come from itemData.resourceInfo.id, so two infos with the same id count
 * as one in hash sets even if their itemView differs.
 */
package com.cyviren.compass.shareresource.util

import android.view.View
import androidx.annotation.Keep
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

@Keep
class ResourceViewInfo(
    var itemView: View,
    var itemData: ShareResourceDataItem
) {
    override fun equals(other: Any?): Boolean {
        val otherResourceInfo = (other as? ResourceViewInfo)?.itemData?.resourceInfo
        return otherResourceInfo != null && itemData.resourceInfo.id == otherResourceInfo.id
    }

    override fun hashCode(): Int {
        return itemData.resourceInfo.id.toInt()
    }
}
