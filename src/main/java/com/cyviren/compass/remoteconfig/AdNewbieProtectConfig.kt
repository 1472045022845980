/*
 * Holds ad protection counts for each placement, read by Gson from remote config, each under a
 * snake_case JSON key.
 */
package com.cyviren.compass.remoteconfig

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default of -1, so Kotlin also generates a no-argument constructor for this
 * class.
 */
data class AdNewbieProtectConfig(
    @SerializedName("cold_ad_protect_times")
    val coldAdProtectTimes: Int = -1,
    
    @SerializedName("hot_ad_protect_times")
    val hotAdProtectTimes: Int = -1,
    
    @SerializedName("home_card_ad_protect_times")
    val homeCardAdProtectTimes: Int = -1,
    
    @SerializedName("user_center_banner_ad_protect_times")
    val userCenterBannerAdProtectTimes: Int = -1,
    
    @SerializedName("video_bonding_ad_protect_times")
    val videoBondingAdProtectTimes: Int = -1,
    
    @SerializedName("video_pause_ad_protect_times")
    val videoPauseAdProtectTimes: Int = -1,
    
    @SerializedName("exit_app_dialog_ad_protect_times")
    val exitAppDialogAdProtectTimes: Int = -1,
    
    @SerializedName("share_link_native_ad_protect_times")
    val shareLinkNativeAdProtectTimes: Int = -1
)
