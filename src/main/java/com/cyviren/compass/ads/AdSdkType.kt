package com.cyviren.compass.ads

/**
 * The ad SDK in use, as configured under key_ad_sdk_type (see getAdSdkType).
 */
val adSdkType: Long
    get() = getAdSdkType()
