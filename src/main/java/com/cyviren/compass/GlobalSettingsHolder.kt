package com.cyviren.compass

import com.cyviren.compass.util.DeviceUtil

/** App-wide settings that screens read: hot search, and the share earn mark. */
object GlobalSettingsHolder {

    @JvmStatic
    fun isEnableHotSearch(): Boolean = DeviceUtil.isHotSearchEnabled()

    /** The share earn mark on share buttons ([com.cyviren.compass.ShareEarnRedDot]). */
    object ShareEarnRedDot {
        @JvmStatic fun isEnabled(): Boolean = com.cyviren.compass.ShareEarnRedDot.isEnabled()
        @JvmStatic fun isVisible(): Boolean = isEnabled()
        @JvmStatic fun shouldShow(): Boolean = isEnabled()
        @JvmStatic fun shouldShowRedDot(): Boolean = shouldShow()
        operator fun invoke(): Boolean = shouldShow()
    }
}
