/*
 * Captures HomeBannerRemoteConfig as a Gson TypeToken so parseBanners can pass its type to
 * fromJson.
 */
package com.jaldevel.drive.home.homecard.domain.homebanner

import com.google.gson.reflect.TypeToken
import com.cyviren.compass.home.homecard.domain.homebanner.HomeBannerRemoteConfig

class HomeBannerTypeToken : TypeToken<HomeBannerRemoteConfig>()
