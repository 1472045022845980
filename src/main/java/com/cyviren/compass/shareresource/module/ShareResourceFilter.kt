/*
 * Hides a shared-resource item only when its kind is 2 and its shared flag is 1.
 */
package com.cyviren.compass.shareresource.module

import com.cyviren.compass.shareresource.model.ShareResourceDataItem

fun shouldShow(dataItem: ShareResourceDataItem): Boolean {
    return dataItem.resourceInfo.kind != 2 || dataItem.resourceInfo.shared != 1
}

@JvmName("shouldShowItem")
fun ShareResourceDataItem.shouldShow(): Boolean = shouldShow(this)
