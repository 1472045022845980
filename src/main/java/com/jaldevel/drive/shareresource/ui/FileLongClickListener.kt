/*
 * Forwards a long-press position straight to the fragment's onPersonFileLongClick. The listener
 * keeps a strong reference to that fragment.
 */
package com.jaldevel.drive.shareresource.ui
import com.cyviren.compass.shareresource.ui.SearchRecommendFragment

/**
 * 长按外提类：把 [SearchRecommendFragment.onPersonFileLongClick] 桥接为 (Int) -> Unit。
 */
internal class FileLongClickListener(
    private val fragment: SearchRecommendFragment
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        fragment.onPersonFileLongClick(position)
    }
}
