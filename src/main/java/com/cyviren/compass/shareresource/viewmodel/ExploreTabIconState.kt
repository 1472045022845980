package com.cyviren.compass.shareresource.viewmodel

/**
 * These are the three icon styles that ExplorePagerViewModel picks for the explore tab.
 */
enum class ExploreTabIconState {
    /**
     * 默认样式
     */
    Default,

    /**
     * 刷新样式
     */
    Refreshing,

    /**
     * 回到顶部
     */
    View
}
