/*
 * Forwards each scroll change of a VerticalViewPager to the fragment's pager view model, keyed by
 * that fragment's page index.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.shareresource.ui.view.VerticalViewPager

class ContentScrollListener(
    private val rich: ShareResourceFeedSortFragmentRich,
) : VerticalViewPager.OnScrollChangeListener {
    override fun onScrollChanged2(l: Int, t: Int, oldl: Int, oldt: Int) {
        rich.getPagerViewModel()?.setTabScrollY(rich.pageIndex, l)
    }
}
