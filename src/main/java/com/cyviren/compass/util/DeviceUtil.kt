package com.cyviren.compass.util

import android.content.Context
import android.content.res.Configuration
import androidx.collection.ArrayMap
import com.cyviren.compass.config.OperationConfig
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.config.VDConfigWebsite
import com.cyviren.compass.remoteconfig.AdNewbieProtectConfig
import com.cyviren.compass.remoteconfig.NotificationReadPointConfig
import com.cyviren.compass.remoteconfig.RadarConfig
import com.cyviren.compass.remoteconfig.StoreAuditAdaptationConfig
import com.cyviren.compass.update.NewVersionInfo
import com.cyviren.compass.versionupdate.io.model.Version
import com.google.gson.reflect.TypeToken
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.Calendar

/** Where ads go in a list: the first at [start], then one after every [interval] items; off unless [switch]. */
data class AdPositionConfig(
    val switch: Boolean = false,
    val start: Int = 0,
    val interval: Int = 0,
    /** Most shows a day, 0 for no limit. */
    val maxShowCount: Int = 0,
)

/** The earn tab of the main screen: shown when [isAvailable], with its page and tab icon. */
data class EarnTabConfig(
    val isAvailable: Boolean = false,
    val pageUrl: String = "",
    val icon: String = "",
)

/**
 * The device's feature switches and settings: what the remote config ([RemoteConfigHolder]) says for
 * this install, under the in-app defaults of [getRemoteConfigDefaults], plus what the device itself is
 * (a tablet). JSON values that don't parse read as absent.
 */
object DeviceUtil {

    private const val MB = 1024L * 1024L

    private val defaults: Map<String, Any> = mapOf(
        "download_tab_enabled" to true,
        "offline_download_enabled" to true,
        "share_resource_enabled" to true,
        "share_resource_search_enabled" to true,
        "share_link_supported" to true,
        "cloud_available" to true,
        "notification_setting_supported" to true,
        "account_sync_supported" to true,
        "main_entry_enabled" to true,
        "resource_detail_enabled" to true,
        "resource_tab_enabled" to true,
        "youtube_supported" to true,
        "youtube_enabled" to true,
        "youtube_save_enabled" to true,
        "youtube_download_enabled" to true,
        "hot_search_enabled" to true,
        "video_resolution" to 480L,
        "web_player_resolution" to 480L,
        "max_video_size" to 4096L * MB,
        "big_video_size_limit" to 1024L * MB,
        "backup_ad_max_show_count" to 3L,
        "backup_ad_show_interval" to 24L * 60 * 60 * 1000,
        "video_intercept_time" to 0L,
        "default_play_type" to "M3U8_AUTO_480",
        "logo_red_point_minutes" to 0L,
        "search_res_types" to listOf("1"),
    )

    private fun string(key: String): String = RemoteConfigHolder.getString(key).ifBlank { defaults[key]?.toString().orEmpty() }

    private fun bool(key: String): Boolean = string(key).trim().equals("true", true)

    private fun long(key: String): Long = string(key).trim().toLongOrNull() ?: 0L

    private fun <T> json(key: String, type: Type): T? =
        string(key).takeIf { it.isNotBlank() }?.let { runCatching { GsonUtils.gson.fromJson<T>(it, type) }.getOrNull() }

    private inline fun <reified T> json(key: String): T? = json(key, object : TypeToken<T>() {}.type)

    private fun list(key: String): List<String> = RemoteConfigHolder.getList(key, false).ifEmpty {
        (defaults[key] as? List<*>)?.map { it.toString() }.orEmpty()
    }

    // ---- the in-app defaults and the config itself

    @JvmStatic
    fun getRemoteConfigDefaults(): Map<String, Any> = defaults

    @JvmStatic
    fun isRemoteConfigDisabled(): Boolean = bool("remote_config_disabled")

    @JvmStatic
    fun isFetchRetryDisabled(): Boolean = bool("fetch_retry_disabled")

    @JvmStatic
    fun getAbTestKeys(): List<String> = list("ab_test_keys")

    @JvmStatic
    fun getDualProcessSwitcher(): Boolean = bool("dual_process_switcher")

    // ---- what the device is

    @JvmStatic
    fun isPad(): Boolean {
        val context = BaseShellApplication.getContext() ?: return false
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    @JvmStatic
    fun isTabletDevice(): Boolean = isPad()

    /** The config restricts this install (e.g. a store review region): restricted features stay hidden. */
    @JvmStatic
    fun isRestricted(): Boolean = bool("device_restricted")

    val isRestricted: Boolean
        @JvmName("getRestricted") get() = isRestricted()

    @JvmStatic
    fun isRestrictedDevice(): Boolean = isRestricted()

    @JvmStatic
    fun isLimited(): Boolean = bool("device_limited")

    @JvmStatic
    fun isSupportedDevice(): Boolean = !isRestricted()

    @JvmStatic
    fun isSupported(): Boolean = !isRestricted()

    @JvmStatic
    fun isDeviceAllowed(): Boolean = !isRestricted() && !isLimited()

    // ---- feature switches

    @JvmStatic fun isDownloadTabEnabled(): Boolean = bool("download_tab_enabled")
    @JvmStatic fun hasDownloadTab(): Boolean = isDownloadTabEnabled()
    @JvmStatic fun isGroupTabEnabled(): Boolean = bool("group_tab_enabled")
    @JvmStatic fun isResourceGroupTabEnabled(): Boolean = bool("resource_group_tab_enabled")
    @JvmStatic fun isResourceGroupEnabled(): Boolean = bool("resource_group_enabled")
    @JvmStatic fun isResourceGroupSecondaryEnabled(): Boolean = bool("resource_group_secondary_enabled")
    @JvmStatic fun isResourceTabEnabled(): Boolean = bool("resource_tab_enabled")
    @JvmStatic fun isResourceDetailEnabled(): Boolean = bool("resource_detail_enabled")
    @JvmStatic fun isOfflineDownloadEnabled(): Boolean = bool("offline_download_enabled")
    @JvmStatic fun isRemoteUploadEnabled(): Boolean = bool("remote_upload_enabled")
    @JvmStatic fun isShareResourceEnabled(): Boolean = bool("share_resource_enabled")
    @JvmStatic fun isShareResourceSearchEnabled(): Boolean = bool("share_resource_search_enabled")
    @JvmStatic fun isNewResourceSearchEnabled(): Boolean = bool("new_resource_search_enabled")
    @JvmStatic fun isShareLinkSupported(): Boolean = bool("share_link_supported")
    @JvmStatic fun shouldShareDirectly(): Boolean = bool("share_directly")
    @JvmStatic fun isCloudAvailable(): Boolean = bool("cloud_available")
    @JvmStatic fun isNotificationSettingSupported(): Boolean = bool("notification_setting_supported")
    @JvmStatic fun needEnterMainSetting(): Boolean = bool("notification_enter_main_setting")
    @JvmStatic fun isPermanentNotificationEnabled(): Boolean = bool("permanent_notification_enabled")
    @JvmStatic fun isAccountSyncSupported(): Boolean = bool("account_sync_supported")
    @JvmStatic fun isJkengEnabled(): Boolean = bool("jkeng_enabled")
    @JvmStatic fun isMainEntryEnabled(): Boolean = bool("main_entry_enabled")
    @JvmStatic fun isBackToTabEnabled(): Boolean = bool("back_to_tab_enabled")
    @JvmStatic fun isHomeBackIconEnabled(): Boolean = bool("home_back_icon_enabled")
    @JvmStatic fun isBanAdultEnabled(): Boolean = bool("ban_adult_enabled")
    @JvmStatic fun isNewUiSwitchOn(): Boolean = bool("new_ui_switch")
    @JvmStatic fun isNewHomeUiEnabled(): Boolean = bool("new_home_ui_enabled")
    @JvmStatic fun isSmallSearchHidden(): Boolean = bool("small_search_hidden")
    @JvmStatic fun isSearchBarDisabled(): Boolean = bool("search_bar_disabled")
    @JvmStatic fun isHotSearchEnabled(): Boolean = bool("hot_search_enabled")
    @JvmStatic fun isExploreTabIconEnabled(): Boolean = bool("explore_tab_icon_enabled")
    @JvmStatic fun isDefaultBookMarkEnabled(): Boolean = bool("default_bookmark_enabled")
    @JvmStatic fun isSubscribeEnabled(): Boolean = bool("subscribe_enabled")
    @JvmStatic fun isSubscribeGuideEnabled(): Boolean = bool("subscribe_guide_enabled")
    @JvmStatic fun shouldShowFollowButton(): Boolean = isYoutubeSupported() && bool("show_follow_button")
    @JvmStatic fun isPremium(): Boolean = bool("premium_badge_enabled")
    @JvmStatic fun shouldShowPremium(): Boolean = isPremium()
    @JvmStatic fun shouldHideFileLocation(): Boolean = bool("hide_file_location")
    @JvmStatic fun shouldCountOfflineDownloads(): Boolean = bool("count_offline_downloads")
    @JvmStatic fun isPreFetchEnabled(): Boolean = bool("prefetch_enabled")
    @JvmStatic fun isSmoothPlayEnabled(): Boolean = bool("smooth_play_enabled")
    @JvmStatic fun isFlextechCleanerEnabled(): Boolean = bool("flextech_cleaner_enabled")
    @JvmStatic fun isDynamicFeatureEnabled(): Boolean = bool("dynamic_feature_enabled")
    @JvmStatic fun isHiveSwitchOn(): Boolean = bool("hive_switch")
    @JvmStatic fun isHiveSupported(): Boolean = !isRestricted()
    @JvmStatic fun isRadarShown(): Boolean = getRadarConfig()?.enable == true
    @JvmStatic fun isAdFree(): Boolean = bool("ad_free")
    @JvmStatic fun isHomeVipIconInsertAdEnabled(): Boolean = bool("home_vip_icon_insert_ad_enabled")

    @JvmStatic fun isYoutubeSupported(): Boolean = !isRestricted() && bool("youtube_supported")
    @JvmStatic fun isYoutubeEnabled(): Boolean = isYoutubeSupported() && bool("youtube_enabled")
    @JvmStatic fun isYoutubeSaveEnabled(): Boolean = isYoutubeSupported() && bool("youtube_save_enabled")
    @JvmStatic fun isYoutubeDownloadEnabled(): Boolean = isYoutubeSupported() && bool("youtube_download_enabled")
    @JvmStatic fun isYoutubeDownloadSupported(): Boolean = isYoutubeDownloadEnabled()
    @JvmStatic fun isYoutubeDownloadAllowed(): Boolean = isYoutubeDownloadEnabled()

    // ---- values

    @JvmStatic fun maxVideoSize(): Long = long("max_video_size")
    @JvmStatic fun getBigVideoSizeLimit(): Long = long("big_video_size_limit")
    @JvmStatic fun getVideoIntercept(): Long = long("video_intercept_time")
    @JvmStatic fun getDefaultPlayType(): String = string("default_play_type")
    @JvmStatic fun getBackupAdMaxShowCount(): Int = long("backup_ad_max_show_count").toInt()
    @JvmStatic fun getBackupAdShowInterval(): Long = long("backup_ad_show_interval")

    /** The video height (360, 480, 720, 1080) that playback starts at. */
    @JvmStatic fun getVideoResolution(): Long = long("video_resolution")
    @JvmStatic fun getResolution(): Long = getVideoResolution()
    @JvmStatic fun getPreferredResolution(): Long = getVideoResolution()
    @JvmStatic fun currentResolutionHeight(): Long = getVideoResolution()
    @JvmStatic fun getWebPlayerResolution(): Long = long("web_player_resolution")

    @JvmStatic fun getEntryIndexConfig(): String = string("home_entry_index").ifBlank { "{}" }
    @JvmStatic fun getEntryStringsConfig(): String = string("home_entry_strings").ifBlank { "{}" }

    @JvmStatic fun getBlockedPaths(): List<String> = list("blocked_paths")
    @JvmStatic fun getSearchBarTypes(): List<String> = list("search_bar_types")
    @JvmStatic fun getSearchHints(context: Context): List<String> = list("search_hints")
    @JvmStatic fun getDefaultSuggestions(): List<String> = list("search_default_suggestions")
    @JvmStatic fun getDefaultHotWords(context: Context): List<String> = list("search_default_hot_words")
    @JvmStatic fun getDirectSearchKeys(): Array<String> = list("direct_search_keys").toTypedArray()

    val whiteUrlList: Array<String>
        get() = list("smooth_play_white_urls").toTypedArray()

    @JvmStatic
    fun isJustBrowseKeyword(text: String): Boolean = text.isNotBlank() && list("just_browse_keywords").contains(text.trim())

    @JvmStatic
    fun getSearchResTypeConfig(): List<Int> = list("search_res_types").mapNotNull { it.trim().toIntOrNull() }

    /** Category id to title, from a JSON object; null when unset. */
    @JvmStatic
    fun getCategoryTitleMap(): ArrayMap<String, String>? {
        val obj = string("category_title_map").takeIf { it.isNotBlank() }
            ?.let { runCatching { JSONObject(it) }.getOrNull() } ?: return null
        return ArrayMap<String, String>().apply { obj.keys().forEach { put(it, obj.optString(it)) } }
    }

    @JvmStatic
    fun getCountryConfigs(): List<OperationConfig> = json<List<OperationConfig>>("operation_country_configs").orEmpty()

    @JvmStatic
    fun getSecondaryCountryConfigs(): List<OperationConfig> =
        json<List<OperationConfig>>("operation_country_configs_secondary").orEmpty()

    @JvmStatic
    fun getVideoWebsites(): Array<VDConfigWebsite> =
        json<List<VDConfigWebsite>>("video_downloader_websites").orEmpty().toTypedArray()

    @JvmStatic
    fun getWebsiteConfigs(): Array<VDConfigWebsite> = getVideoWebsites()

    @JvmStatic
    fun getWebsiteNames(): Array<String> = getVideoWebsites().map { it.name }.toTypedArray()

    @JvmStatic
    fun getNewVersionInfo(): NewVersionInfo? = json<NewVersionInfo>("new_version_info")

    @JvmStatic
    fun getUpgradeVersion(): Version? = json<Version>("upgrade_version")

    @JvmStatic
    fun getRadarConfig(): RadarConfig? = json<RadarConfig>("radar_config")

    @JvmStatic
    fun getAdNewbieProtectConfig(): AdNewbieProtectConfig =
        json<AdNewbieProtectConfig>("ad_newbie_protect_config") ?: AdNewbieProtectConfig()

    @JvmStatic
    fun loadStoreAuditConfigs(): List<StoreAuditAdaptationConfig> =
        json<List<StoreAuditAdaptationConfig>>("store_audit_adaptation_config").orEmpty()

    /** The notification red point config; a value that doesn't parse goes to [onError] and reads as off. */
    @JvmStatic
    fun notificationReadPointConfig(onError: (Throwable) -> Unit): NotificationReadPointConfig {
        val value = string("notification_red_point_config")
        if (value.isBlank()) return NotificationReadPointConfig()
        return runCatching { GsonUtils.gson.fromJson(value, NotificationReadPointConfig::class.java) }
            .onFailure(onError).getOrNull() ?: NotificationReadPointConfig()
    }

    @JvmStatic
    fun getEarnTabConfig(): EarnTabConfig = json<EarnTabConfig>("earn_tab_config") ?: EarnTabConfig()

    @JvmStatic
    fun earnTabConfig(): EarnTabConfig = getEarnTabConfig()

    /** Whether the logo red point is on, and after how many minutes away it shows. */
    @JvmStatic
    fun getLogoRedPointConfig(): Pair<Boolean, Long> = bool("logo_red_point_switch") to long("logo_red_point_minutes")

    // ---- ad placements: a JSON value per placement key

    @JvmStatic
    fun getAdConfig(key: String): AdPositionConfig? = json<AdPositionConfig>(key)

    @JvmStatic fun getRemoteAdConfig(key: String): AdPositionConfig? = getAdConfig(key)
    @JvmStatic fun getAdRemoteConfig(key: String): AdPositionConfig? = getAdConfig(key)

    @JvmStatic
    fun isAdConfigEnabled(key: String): Boolean = getAdConfig(key)?.switch == true

    @JvmStatic fun isAdEnabled(key: String): Boolean = isAdConfigEnabled(key)
    @JvmStatic fun isAdSwitchOn(key: String): Boolean = isAdConfigEnabled(key)
    @JvmStatic fun isConfigEnabled(key: String): Boolean = isAdConfigEnabled(key)
    @JvmStatic fun isRemoteConfigEnabled(key: String): Boolean = isAdConfigEnabled(key)
    @JvmStatic fun hasRemoteConfig(key: String): Boolean = isAdConfigEnabled(key)

    private fun shownTodayKey(key: String) = "ad_shown_today_$key"

    private fun today(): Long = Calendar.getInstance().let { it.get(Calendar.YEAR) * 1000L + it.get(Calendar.DAY_OF_YEAR) }

    private fun shownToday(key: String): Int {
        val store = ConfigManager2.getInstance()
        return if (store.getLong(shownTodayKey(key) + "_day", 0L) == today()) store.getInt(shownTodayKey(key), 0) else 0
    }

    /** The placement is on and, when it has a daily limit, not yet shown that often today. */
    @JvmStatic
    fun canShowAdByConfig(key: String): Boolean {
        val config = getAdConfig(key) ?: return false
        return config.switch && (config.maxShowCount <= 0 || shownToday(key) < config.maxShowCount)
    }

    /** Counts a show of the placement toward today's limit. */
    @JvmStatic
    fun recordAdShown(key: String) {
        if (key.isEmpty()) return
        val count = shownToday(key) + 1
        ConfigManager2.getInstance().putLong(shownTodayKey(key) + "_day", today())
        ConfigManager2.getInstance().putInt(shownTodayKey(key), count)
    }
}
