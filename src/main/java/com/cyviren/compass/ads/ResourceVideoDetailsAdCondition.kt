/*
 * Gates the resource detail banner on a device-level config check for its placement key.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.util.DeviceUtil

internal object ResourceVideoDetailsAdCondition : () -> Boolean {
    override fun invoke(): Boolean {
        return DeviceUtil.isConfigEnabled("resource_detail_page_native_banner_ads")
    }
}
