/*
 * Gates the upload list native ad only on the switch_translist_banner_ad remote switch.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.config.RemoteConfigHolder

internal object UploadListNativeAdCondition : () -> Boolean {
    override fun invoke(): Boolean {
        return RemoteConfigHolder.instance.isSwitchOn("switch_translist_banner_ad")
    }
}
