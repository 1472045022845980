package com.cyviren.compass.ads.mixout.configs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The remote "ad_secondary_append_config": per mix-out scene, whether a second full-screen native
 * ad may follow the first ad's close. A scene missing from the config has none.
 */
@Keep
class AdSecondaryAppendConfig(
    @SerializedName("share_resource_details_back")
    private val shareResourceDetailsBack: Boolean = false,
    @SerializedName("link_video_play_back")
    private val linkVideoPlayBack: Boolean = false,
    @SerializedName("middle_video_paster")
    private val middleVideoPaster: Boolean = false,
    @SerializedName("front_video_paster")
    private val frontVideoPaster: Boolean = false,
) {
    fun isShareResourceDetailsBackEnabled(): Boolean = shareResourceDetailsBack

    fun isLinkVideoPlayBackEnabled(): Boolean = linkVideoPlayBack

    fun isMiddleVideoPasterEnabled(): Boolean = middleVideoPaster

    fun isFrontVideoPasterEnabled(): Boolean = frontVideoPaster
}
