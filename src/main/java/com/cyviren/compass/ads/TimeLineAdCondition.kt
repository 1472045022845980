/*
 * Gates the timeline card native ad only on its remote config switch.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.config.RemoteConfigHolder

internal object TimeLineAdCondition : () -> Boolean {
    override fun invoke(): Boolean {
        return RemoteConfigHolder.instance.isSwitchOn("switch_timeline_card_ad")
    }
}
