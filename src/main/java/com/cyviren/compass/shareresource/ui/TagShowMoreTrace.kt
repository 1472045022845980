/*
 * Logs the tag show-more click under the "detail" scope only when invoked with true; false logs
 * nothing. Parameters come from EmptyTagTrace, so none are added.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.statistics.logActionWithScope

internal object TagShowMoreTrace : (Boolean) -> Unit {
    override fun invoke(isShown: Boolean) {
        if (isShown) {
            logActionWithScope(
                "tag_show_more_bt_click",
                "detail",
                paramsScope = EmptyTagTrace
            )
        }
    }
}
