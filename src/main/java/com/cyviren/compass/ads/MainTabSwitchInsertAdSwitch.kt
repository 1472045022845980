/*
 * The switch allows the main-tab insert ad when its remote string is non-empty and the config does
 * not set blockAdClose. A null config counts as allowed.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.config.RemoteConfigHolder

internal object MainTabSwitchInsertAdSwitch : () -> Boolean {

    override fun invoke(): Boolean {
        return RemoteConfigHolder.instance
            .getString("key_main_tab_click_ad_config_after_220")
            .isNotEmpty() && AdManager.instance.config.value.let { it == null || !it.blockAdClose }
    }

}
