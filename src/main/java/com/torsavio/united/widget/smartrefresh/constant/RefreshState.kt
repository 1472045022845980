package com.torsavio.united.widget.smartrefresh.constant

/**
 * The phases a [com.torsavio.united.widget.smartrefresh.SmartRefreshLayout] passes through.
 */
enum class RefreshState(val isHeader: Boolean, val isFooter: Boolean, val isOpening: Boolean) {
    None(false, false, false),
    PullDownToRefresh(true, false, false),
    PullUpToLoad(false, true, false),
    ReleaseToRefresh(true, false, false),
    ReleaseToLoad(false, true, false),
    RefreshReleased(true, false, true),
    LoadReleased(false, true, true),
    Refreshing(true, false, true),
    Loading(false, true, true),
    RefreshFinish(true, false, false),
    LoadFinish(false, true, false);
}
