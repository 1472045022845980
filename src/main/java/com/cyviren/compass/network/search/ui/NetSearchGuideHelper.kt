package com.cyviren.compass.network.search.ui

import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.cyviren.compass.business.paths.AppConfig

/**
 * Url of net search guide 1.
 */
val guide1Url: String = AppConfig.getBaseUrl() + "/moder_cdn_resource/ic_net_search_guide1.webp"

/**
 * Url of net search guide 2.
 */
val guide2Url: String = AppConfig.getBaseUrl() + "/moder_cdn_resource/ic_net_search_guide2.webp"

/**
 * Url of net search guide 3.
 */
val guide3Url: String = AppConfig.getBaseUrl() + "/moder_cdn_resource/ic_net_search_guide3.webp"

/**
 * Shows the net search guide. Unless [forceShow] is true, it is skipped
 * when the "has shown" flag is already set in the config.
 *
 * @param activity The activity
 * @param forceShow Whether to show the guide, even if it has been shown before.
 *
 */
fun showNetSearchGuide(activity: FragmentActivity, forceShow: Boolean) {
    // forceShow shows the guide without reading the config flag.
    if (forceShow) {
        NetSearchGuideFragment().show(activity)
        return
    }

    // The same store that NetSearchGuideFragment writes the flag to.
    ConfigManager2.getInstance().let {
        // Without forceShow, the guide is shown only while this flag reads false.
        if (!it.getBoolean("has_show_net_search_guide_new")) {
            NetSearchGuideFragment().show(activity)
        }
    }
}
