/*
 * Reads the hot-search flag from GlobalSettingsHolder afresh on each call and does not cache it.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.GlobalSettingsHolder

/**
 * 热搜开关判断外提 object。
 */
internal object IsHotSearchEnabled : (() -> Boolean) {
    override fun invoke(): Boolean = GlobalSettingsHolder.isEnableHotSearch()
}
