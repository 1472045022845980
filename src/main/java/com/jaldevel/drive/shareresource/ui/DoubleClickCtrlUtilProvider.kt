/*
 * Acts as a factory function: invoking the object, or calling its named method, returns a new
 * ClickThrottle each time.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.business.widget.ClickWidgets.ClickThrottle

// 用于提供一个 ClickThrottle 实例
object DoubleClickCtrlUtilProvider : () -> ClickThrottle {
    override fun invoke(): ClickThrottle {
        return createDoubleClickCtrlUtil()
    }

    fun createDoubleClickCtrlUtil(): ClickThrottle {
        return ClickThrottle()
    }
}
