package com.jaldevel.drive.shareresource.component

import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.ProfileShortsDetailActivity

/**
 * Opens the shorts player on [item], resuming at [progress] when one is given. The player pages
 * through the feed cached for it, so [position] and [isShowShare] need no extra here.
 */
fun FragmentActivity.openShortsDetail(
    item: ShareResourceDataItem,
    position: Int,
    progress: Long?,
    isShowShare: Boolean = true
) {
    startActivity(ProfileShortsDetailActivity.getIntent(this, item, progress))
}
