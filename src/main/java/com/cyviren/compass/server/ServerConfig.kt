package com.cyviren.compass.server

import java.util.Locale

/**
 * What the resource lists send back to the server between pages: the page token that the last
 * answer of each list gave (a first page sends none), and the location of the device.
 */
object ServerConfig {

    @Volatile
    private var aggregationPageToken: String = ""

    @Volatile
    private var hotListPageToken: String = ""

    @Volatile
    private var hotResourcesPageToken: String = ""

    /** The device's country (ISO 3166), "" when the locale has none. */
    @JvmStatic
    fun getLocation(): String = Locale.getDefault().country

    @JvmStatic
    fun getAggregationPageToken(): String = aggregationPageToken

    @JvmStatic
    fun setPageToken(token: String?) {
        aggregationPageToken = token.orEmpty()
    }

    @JvmStatic
    fun getHotListPageToken(): String = hotListPageToken

    @JvmStatic
    fun setHotListPageToken(token: String?) {
        hotListPageToken = token.orEmpty()
    }

    @JvmStatic
    fun getHotResourcesPageToken(): String = hotResourcesPageToken

    @JvmStatic
    fun setHotResourcesPageToken(token: String?) {
        hotResourcesPageToken = token.orEmpty()
    }
}
