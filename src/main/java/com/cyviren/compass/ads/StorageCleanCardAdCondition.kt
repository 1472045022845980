/*
 * Gates the storage clean card native ad only on its remote config switch.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.config.RemoteConfigHolder

internal object StorageCleanCardAdCondition : () -> Boolean {
    override fun invoke(): Boolean {
        return RemoteConfigHolder.instance.isSwitchOn("switch_storage_clean_card_ad")
    }
}
