package com.cyviren.compass.base.utils

/**
 * The keys of the server's config: the areas that the app fetches (each one ConfigParser reads),
 * and the store key under which the open-app activity (an AdInfo as JSON) is kept.
 */
object AppActivityKeys {
    private const val OPEN_APP_ACTIVITY_KEY = "key_open_app_activity"

    private val areas = arrayOf(
        "common_simple_setting_area",
        "document_preview_area",
        "download_sdk_area",
        "feed_back_area",
        "home_card",
        "new_version_update",
        "open_app_activity_area",
        "preload_video_area",
        "work_manager_area"
    )

    /** The config areas to fetch. */
    @JvmStatic
    fun getKeys(): Array<String> = areas.copyOf()

    @JvmStatic
    fun configKeys(): Array<String> = getKeys()

    /** Where ConfigParser stores the open-app activity. */
    @JvmStatic
    fun getOpenAppActivityKey(): String = OPEN_APP_ACTIVITY_KEY

    /** Where the operation dialog reads its activity from: the stored open-app activity. */
    @JvmStatic
    fun getOpBusinessConfigKey(): String = OPEN_APP_ACTIVITY_KEY
}
