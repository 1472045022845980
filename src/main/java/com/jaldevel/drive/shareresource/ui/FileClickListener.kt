/*
 * Adapts a (CloudFile, Int) callback to the fragment's onPersonFileClick, passing both arguments
 * on unchanged. The listener holds the fragment strongly for as long as it lives.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.shareresource.ui.SearchRecommendFragment

/**
 * 点击外提类：把 [SearchRecommendFragment.onPersonFileClick] 桥接为 (CloudFile, Int) -> Unit。
 */
internal class FileClickListener(
    private val fragment: SearchRecommendFragment
) : (CloudFile, Int) -> Unit {
    override fun invoke(file: CloudFile, position: Int) {
        fragment.onPersonFileClick(file, position)
    }
}
