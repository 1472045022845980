/*
 * Each invocation builds a new DoubleClickController, so no instance is cached or shared between
 * callers.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.business.widget.doubleclick.DoubleClickController

internal object DoubleClickCtrlUtilInitializer : () -> DoubleClickController {
    override fun invoke(): DoubleClickController {
        return DoubleClickController()
    }
}
