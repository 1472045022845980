/*
 * Enables the encourage native ad only while remote flag "switch_new_bless_bag_native_ad" is true.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.switchconfig.RemoteConfigHolder

/**
 * 新福袋原生广告开关
 */
object EncourageNativeAdSwitch : () -> Boolean {
    override fun invoke(): Boolean {
        return RemoteConfigHolder.getBoolean("switch_new_bless_bag_native_ad")
    }
}
