/*
 * Holds the configured native ad units narrowed to those whose ad unit reports itself as an Adx
 * unit.
 */
package com.torsavio.united.international.ads.adx.helper

import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.AdUnitWrapper

internal class AdxBannerRefreshManager {

    // 所有native adx/adx-mc 的平台
    private val nativeUnitIds: List<AdUnitWrapper>? by lazy {
        AdSdkInitializer.params?.nativeUnitIds?.filter { it.adUnit.isAdxUnit() }
    }

    private val nativePlatform: MutableList<AdUnitWrapper> = mutableListOf()
}
