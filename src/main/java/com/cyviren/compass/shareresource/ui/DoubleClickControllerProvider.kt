/*
 * Returns a new DoubleClickController on every call, with nothing shared.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.business.widget.doubleclick.DoubleClickController

internal fun createDoubleClickController(): DoubleClickController {
    return DoubleClickController()
}
