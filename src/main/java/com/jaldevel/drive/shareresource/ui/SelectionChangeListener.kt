/*
 * A no-argument callback that forwards to the fragment's onSelectedChanged. It keeps a strong
 * reference to that fragment.
 */
package com.jaldevel.drive.shareresource.ui
import com.cyviren.compass.shareresource.ui.SearchRecommendFragment

/**
 * 选中态切换 lambda 外提类：桥接 [SearchRecommendFragment.onSelectedChanged]。
 */
internal class SelectionChangeListener(
    private val fragment: SearchRecommendFragment
) : () -> Unit {
    override fun invoke() {
        fragment.onSelectedChanged()
    }
}
