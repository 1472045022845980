/*
 * Handles a loaded share resource item for one fragment and source id. A non-null item replaces
 * the fragment's resource data and marks it as local, then the code initialises the labels, shows
 * the feed and seeks progress. A null item clears the local flag and repeats those three steps on
 * any data the fragment already holds.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.shareresource.ui.DetailContentFragment

/**
 * 分享资源数据回调
 */
internal class ShareResourceCallback(
    private val fragment: DetailContentFragment,
    private val sourceId: Long,
) : (ShareResourceDataItem?) -> Unit {
    override fun invoke(shareResourceDataItem: ShareResourceDataItem?) {
        onShareResourceLoaded(shareResourceDataItem)
    }

    private fun onShareResourceLoaded(shareResourceDataItem: ShareResourceDataItem?) {
        d(
            "getShareResource observe 收到回调 ${shareResourceDataItem?.hashCode()}  " +
                "${shareResourceDataItem?.resourceInfo?.likeNum}  " +
                "${shareResourceDataItem?.resourceInfo?.id}"
        )
        // On null, the fallback uses the existing data's own resource id instead of sourceId. If
        // the fragment has no data either, nothing is shown.
        val resourceDataItem = shareResourceDataItem ?: run {
            // 数据为空的处理
            fragment.isFromLocalData = false
            fragment.resourceData?.let {
                fragment.initLabelAndPanel(it.resourceInfo.id)
                fragment.showFeedView(it, sourceId)
                fragment.seekProgressIfNeed()
            }
            return
        }
        // The item is stored on the fragment before the same three steps run, in the same order as
        // in the fallback branch.
        fragment.isFromLocalData = true
        fragment.resourceData = resourceDataItem
        fragment.initLabelAndPanel(sourceId)
        fragment.showFeedView(resourceDataItem, sourceId)
        fragment.seekProgressIfNeed()
    }
}
