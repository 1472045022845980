/*
 * Maps a configuration area key to a new parser for that area, or to null for any key it does not
 * know. Each call builds a fresh parser, so no parser state is shared between callers.
 */
package com.cyviren.compass.cloudimage.backupstatus

import com.cyviren.compass.business.core.domain.IConfigParser
import com.cyviren.compass.business.core.domain.IConfigParserFactory
import com.cyviren.compass.home.domain.config.HomeActivityBannerConfigParser
import com.cyviren.compass.home.domain.config.HomeThirdVideoConfigParser
import com.cyviren.compass.home.domain.config.UserCenterActivityBannerConfigParser

internal class ConfigParserFactory : IConfigParserFactory {
    /**
     * Keys must match exactly, including case; a null result lets the caller skip an area that has
     * no parser.
     */
    override fun create(areaKey: String): IConfigParser? {
        return when (areaKey) {
            "home_guide_video_area" -> HomeThirdVideoConfigParser()
            "home_activity_banner_area" -> HomeActivityBannerConfigParser()
            "user_center_activity_banner_area_new" -> UserCenterActivityBannerConfigParser()
            else -> null
        }
    }
}
