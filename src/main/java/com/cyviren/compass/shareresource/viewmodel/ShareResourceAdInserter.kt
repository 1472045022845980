/*
 * Inserts empty placeholder items into a resource list at spaced positions taken from the device
 * ad config for a key, first clearing previously inserted special items.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.os.Build
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.ShareResourceUtils
import com.cyviren.compass.util.DeviceUtil

object ShareResourceAdInserter {
    /**
     * 在数据列表插入广告数据
     * @param dataList 指定列表
     * @param adConfigKey 广告配置的 key
     */
    fun insertAds(dataList: ArrayList<ShareResourceDataItem>, adConfigKey: String) {
        if (dataList.isEmpty() || adConfigKey.isEmpty() || !DeviceUtil.isAdEnabled(
                adConfigKey
            )
        ) return
        // removeIf needs API 24; on older versions earlier placeholders stay, and the check below
        // skips slots that already hold one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 移除已插入的广告
            dataList.removeIf {
                ShareResourceUtils.isSpecialResource(it)
            }
        }
        val adConfig = DeviceUtil.getAdConfig(
            adConfigKey
        ) ?: return
        // With start 2 and interval 3 on ten plain items, placeholders land at 2, 6 and 10, giving
        // thirteen items, and the loop stops at position 14.
        var position = adConfig.start
        while (dataList.size > position) {
            if (!ShareResourceUtils.isSpecialResource(dataList[position])) {
                dataList.add(position, ShareResourceUtils.createEmptyItem())
            }
            position += adConfig.interval + 1
        }
        // When the next slot falls exactly at the end of the list, a trailing placeholder is
        // appended so the spacing carries on.
        if (position == dataList.size) {
            dataList.add(ShareResourceUtils.createEmptyItem())
        }
    }
}
