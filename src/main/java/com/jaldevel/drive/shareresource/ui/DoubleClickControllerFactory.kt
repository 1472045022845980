/*
 * A stateless factory that returns a new ClickThrottle on every call, so callers never share
 * throttle state.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.business.widget.clickwidgets.ClickThrottle

/**
 * ShareResourceDetailVideoActivity `doubleClickCtrlUtil` 的工厂外提 object。
 */
internal object DoubleClickControllerFactory : (() -> ClickThrottle) {
    override fun invoke(): ClickThrottle = ClickThrottle()
}
