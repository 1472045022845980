package com.cyviren.compass.shareresource

import com.cyviren.compass.shareresource.model.ShareResourceDataItem

/** The resource checks under the object name the search screens use. */
object ShareResourceUtil {
    fun isPlayableResource(item: ShareResourceDataItem): Boolean = item.isPlayableResource()
}
