/*
 * A stateless factory that returns a new RvScrollChangeManager on each call, so every caller gets
 * its own instance.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.shareresource.util.RvScrollChangeManager

/**
 * 滚动管理器工厂外提 object：每次调用构造一个新的 [ScrollChangeManager]。
 */
internal object ScrollChangeManagerProvider : (() -> RvScrollChangeManager) {
    override fun invoke(): RvScrollChangeManager = RvScrollChangeManager()
}
