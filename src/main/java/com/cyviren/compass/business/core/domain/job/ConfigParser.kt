/*
 * Takes a server configuration response and copies its areas into local key-value stores, with one
 * private apply method per area. parseConfig is the single entry point. It first hands three
 * banner and guide-video areas to parsers from an IConfigParserFactory bus component, then calls
 * each apply method in a fixed order. Most apply methods look up known node keys in the area's
 * cfgList and write a derived value: a flag, a number, a Gson string or a removal. Each apply
 * method that gets a non-null cfgList ends by recording the area's cfgVersion for the uid through
 * saveAreaVersion. The open-app activity area also starts a Glide image preload, which is moved to
 * the main thread when needed.
 */
package com.cyviren.compass.business.core.domain.job

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.config.ServerConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.settings.DownloadSdkConfig
import com.cyviren.compass.base.settings.PreloadConfig
import com.cyviren.compass.base.utils.AppActivityKeys
import com.cyviren.compass.business.core.domain.DefaultConfigRepository
import com.cyviren.compass.business.core.domain.IConfigParserFactory
import com.cyviren.compass.business.core.domain.job.server.response.AdInfo
import com.cyviren.compass.business.core.domain.job.server.response.ConfigAreaResponse
import com.cyviren.compass.business.core.domain.job.server.response.ConfigResponse
import com.cyviren.compass.business.core.domain.job.server.response.DownloadSdkItem
import com.cyviren.compass.business.core.domain.job.server.response.HomeCardSort
import com.cyviren.compass.business.core.domain.job.server.response.IntervalConfig
import com.cyviren.compass.business.core.domain.job.server.response.NodeNumber
import com.cyviren.compass.business.core.domain.job.server.response.NodeValue
import com.cyviren.compass.business.core.domain.job.server.response.VideoCacheConfig
import org.json.JSONObject

/**
 * context is used both for the version repository and for Glide, and uid scopes every saved area
 * version.
 */
@Tag("ConfigParser")
class ConfigParser(private val context: Context, private val uid: String) {
    /**
     * Missing nodes are not skipped here: find returns null and the non-safe let still runs. An
     * absent switch is therefore stored as false, and an absent number falls back to its default.
     * A switch is true only for the exact string "1", so "true" or "01" give false.
     */
    private fun applyCommonSettings(configArea: ConfigAreaResponse<NodeValue>?) {
        configArea?.let {
            // Because let is inline, a null cfgList returns from the whole method, so the area
            // version is not saved either; every apply method below follows the same pattern.
            val cfgList = it.cfgList ?: return
            cfgList.find { node -> node.nodeKey == "is_login_load_online" }.let { node ->
                ServerConfig.instance.putBoolean("is_login_load_online", node?.value == "1")
            }
            cfgList.find { node -> node.nodeKey == "key_power_blank_switch" }.let { node ->
                ServerConfig.instance.putBoolean("key_power_blank_switch", node?.value == "1")
            }
            // toIntOrNull covers both an absent node and a non-numeric value: "4" stores 4, while
            // "four" or no node stores 2.
            cfgList.find { node -> node.nodeKey == "key_backup_concurrence_limit" }.let { node ->
                val limit = node?.value?.toIntOrNull() ?: 2
                ServerConfig.instance.putInt("key_backup_concurrence_limit", limit)
            }
            // Same fallback pattern but written to ConfigManager2's store: an absent or unparsable
            // value gives 1500.
            cfgList.find { node -> node.nodeKey == "key_crash_launch_mini_gap_time_millis" }.let { node ->
                ConfigManager2.getConfigStore().putInt(
                    "key_crash_launch_mini_gap_time_millis",
                    node?.value?.toIntOrNull() ?: 1500,
                )
            }
            cfgList.find { node -> node.nodeKey == "key_launch_max_crash_count" }.let { node ->
                ConfigManager2.getConfigStore().putInt(
                    "key_launch_max_crash_count",
                    node?.value?.toIntOrNull() ?: 3,
                )
            }
            // Unlike the keys above, this lookup uses ?.let, so when the node is absent the four
            // stored grace-card values keep whatever they held before.
            cfgList.find { node -> node.nodeKey == "russia_vip_grace_period" }?.let { node ->
                if (!TextUtils.isEmpty(node.value)) {
                    // Malformed JSON is swallowed by runCatching and leaves the stored values
                    // unchanged.
                    val json = runCatching { JSONObject(node.value) }.getOrNull()
                    if (json != null) {
                        // optInt yields 0 for a missing or unreadable field, so Google Pay is
                        // allowed only when the field reads as 1.
                        json.optInt("canUseGooglePay").let {
                            ConfigManager2.getConfigStore().putBoolean("russia_can_use_google_pay", it == 1)
                        }
                        // optString yields an empty string for a missing field, so an object
                        // without a title overwrites the old title with an empty one; the same
                        // holds for info and confirmTxt.
                        json.optString("title").let {
                            ConfigManager2.getConfigStore().putString("russia_grace_card_title", it)
                        }
                        json.optString("info").let {
                            ConfigManager2.getConfigStore().putString("russia_grace_card_info", it)
                        }
                        json.optString("confirmTxt").let {
                            ConfigManager2.getConfigStore().putString("russia_grace_confirm_txt", it)
                        }
                    }
                }
            }
            saveAreaVersion("common_simple_setting_area", configArea.cfgVersion)
        }
    }

    /**
     * Each of the four preview switches is on only for the value "1", and a missing node turns it
     * off.
     */
    private fun applyDocumentPreview(configArea: ConfigAreaResponse<NodeValue>?) {
        configArea?.let {
            val cfgList = it.cfgList ?: return
            cfgList.find { node -> node.nodeKey == "ppt_preview_switch" }.let { node ->
                ServerConfig.instance.putBoolean("ppt_preview_switch", node?.value == "1")
            }
            cfgList.find { node -> node.nodeKey == "pdf_preview_switch" }.let { node ->
                ServerConfig.instance.putBoolean("pdf_preview_switch", node?.value == "1")
            }
            cfgList.find { node -> node.nodeKey == "excel_preview_switch" }.let { node ->
                ServerConfig.instance.putBoolean("excel_preview_switch", node?.value == "1")
            }
            cfgList.find { node -> node.nodeKey == "word_preview_switch" }.let { node ->
                ServerConfig.instance.putBoolean("word_preview_switch", node?.value == "1")
            }

            saveAreaVersion("document_preview_area", configArea.cfgVersion)
        }
    }

    private fun applyDownloadSdk(configArea: ConfigAreaResponse<DownloadSdkItem>?) {
        configArea?.let {
            val cfgList = it.cfgList ?: return
            // An absent node stores an empty string under the key rather than removing it.
            cfgList.find { node -> node.nodeKey == "download_sdk_config" }.let { node ->
                if (node == null) {
                    ServerConfig.instance.putString("download_sdk_config", "")
                } else {
                    // The server's integer flags become booleans (1 is true, anything else false)
                    // before the whole object is serialized to JSON.
                    val downloadSdkConfig = DownloadSdkConfig().apply {
                        sdkConfig = node.config
                        enableSdk = node.enableSdk == 1
                        enableBackup = node.enableBackup == 1
                    }
                    val sdkConfigStr = Gson().toJson(downloadSdkConfig)
                    ServerConfig.instance.putString("download_sdk_config", sdkConfigStr)
                }
            }
            saveAreaVersion("download_sdk_area", configArea.cfgVersion)
        }
    }

    /**
     * The whole cfgList is stored as raw JSON with no key lookup; an empty list is still written,
     * as "[]".
     */
    private fun applyFeedBack(configArea: ConfigAreaResponse<Any>?) {
        configArea?.let {
            val cfgList = it.cfgList ?: return
            val feedBackStr = Gson().toJson(cfgList)
            ServerConfig.instance.putString("feed_back_area", feedBackStr)
            saveAreaVersion("feed_back_area", configArea.cfgVersion)
        }
    }

    private fun applyHomeCard(configArea: ConfigAreaResponse<HomeCardSort>?) {
        configArea?.let {
            val cfgList = it.cfgList ?: return
            // The new-user and old-user orders are stored independently. Only the homeCardSort
            // field is serialized, and an absent node clears its key to an empty string.
            val homeCardSortNew = cfgList.find { node1 -> node1.nodeKey == "key_home_card_sort_user_new" }
            val homeCardSortOld = cfgList.find { node2 -> node2.nodeKey == "key_home_card_sort_user_old" }
            val gson = Gson()
            if (homeCardSortNew == null) {
                ConfigManager3.getConfigManager().putString("key_home_card_sort_user_new", "")
            } else {
                ConfigManager3.getConfigManager().putString(
                    "key_home_card_sort_user_new",
                    gson.toJson(homeCardSortNew.homeCardSort),
                )
            }
            if (homeCardSortOld == null) {
                ConfigManager3.getConfigManager().putString("key_home_card_sort_user_old", "")
            } else {
                ConfigManager3.getConfigManager().putString(
                    "key_home_card_sort_user_old",
                    gson.toJson(homeCardSortOld.homeCardSort),
                )
            }
            saveAreaVersion("home_card", configArea.cfgVersion)
        }
    }

    private fun applyNewVersionUpdate(configArea: ConfigAreaResponse<NodeNumber>?) {
        configArea?.let {
            val cfgList = it.cfgList ?: return
            // Force update is on only when number equals 1. A missing node writes false explicitly
            // rather than keeping the earlier value.
            val forceUpdate = cfgList.find { node -> node.nodeKey == "key_is_force_update" }
            if (forceUpdate == null) {
                ConfigManager2.getConfigStore().putBoolean("is_google_channel_force_update", false)
            } else {
                ConfigManager2.getConfigStore().putBoolean(
                    "is_google_channel_force_update",
                    forceUpdate.number == 1,
                )
            }
            saveAreaVersion("new_version_update", configArea.cfgVersion)
        }
    }

    private fun applyOpenAppActivity(configArea: ConfigAreaResponse<AdInfo>?) {
        configArea?.let {
            val cfgList = it.cfgList ?: return
            // When the node is present, its full AdInfo is stored as JSON and its image is
            // preloaded; when it is absent, the stored entry is removed.
            val openAppActivity = cfgList.find { node -> node.nodeKey == "key_open_app_activity" }
            if (openAppActivity != null) {
                val jsonStr = Gson().toJson(openAppActivity)
                ConfigManager2.getConfigStore().putString(
                    AppActivityKeys.getOpenAppActivityKey(),
                    jsonStr,
                )
                // The image preload has to start on the main thread
                if (Looper.getMainLooper().thread != Thread.currentThread()) {
                    // Posting a Runnable runs the preload on a later turn of the main loop. The
                    // task captures the AdInfo and this parser so it can reach context.
                    MainHandlerHolder.getMainHandler().post(
                        OpenAppActivityImageTask(openAppActivity, this),
                    )
                } else {
                    // On the main thread the preload starts at once, and a null imageUrl skips it.
                    // DiskCacheStrategy.DATA keeps the fetched source data in Glide's disk cache.
                    openAppActivity.imageUrl?.let { url ->
                        val options = RequestOptions()
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                        Glide.with(context).load(url)
                            .apply(options)
                            .preload()
                    }
                }
            } else {
                ConfigManager2.getConfigStore().remove(AppActivityKeys.getOpenAppActivityKey())
            }
            saveAreaVersion("open_app_activity_area", configArea.cfgVersion)
        }
    }

    /**
     * Node flags equal to 1 become true; maxCacheSize and perLoadSize are copied unchanged into
     * the JSON.
     */
    private fun applyPreloadVideo(configArea: ConfigAreaResponse<VideoCacheConfig>?) {
        configArea?.let {
            val cfgList = it.cfgList ?: return
            cfgList.find { node -> node.nodeKey == "preload_video_config" }.let { node ->
                if (node == null) {
                    ServerConfig.instance.putString("preload_video_config", "")
                } else {
                    val sdkConfig = PreloadConfig().apply {
                        enablePreloadVideo = node.enablePreloadVideo == 1
                        enableCacheVideoWhenPlay = node.enableCacheVideoWhenPlay == 1
                        maxCacheSize = node.maxCacheSize
                        perLoadSize = node.perLoadSize
                    }
                    val sdkConfigStr = Gson().toJson(sdkConfig)
                    ServerConfig.instance.putString("preload_video_config", sdkConfigStr)
                }
            }
            saveAreaVersion("preload_video_area", configArea.cfgVersion)
        }
    }

    private fun applyWorkManager(configArea: ConfigAreaResponse<IntervalConfig>?) {
        configArea?.let {
            val cfgList = it.cfgList ?: return
            // An absent node removes both bounds, but a present node with a null field leaves that
            // bound's earlier value in place. For example, minInterval 6 with a null maxInterval
            // stores 6 and keeps the old maximum.
            cfgList.find { node -> node.nodeKey == "key_work_manager_interval" }.let { node ->
                if (node == null) {
                    ConfigManager2.getConfigStore().remove("work_manager_interval_hours_min")
                    ConfigManager2.getConfigStore().remove("work_manager_interval_hours_max")
                } else {
                    node.minInterval?.let {
                        ConfigManager2.getConfigStore().putLong(
                            "work_manager_interval_hours_min",
                            it.toLong(),
                        )
                    }
                    node.maxInterval?.let {
                        ConfigManager2.getConfigStore().putLong(
                            "work_manager_interval_hours_max",
                            it.toLong(),
                        )
                    }
                }
            }
            // The account sync bounds follow the same rules under their own keys.
            cfgList.find { node -> node.nodeKey == "key_account_sync_interval" }.let { node ->
                if (node == null) {
                    ConfigManager2.getConfigStore().remove("account_sync_interval_minute_min")
                    ConfigManager2.getConfigStore().remove("account_sync_interval_minute_max")
                } else {
                    node?.minInterval?.let {
                        ConfigManager2.getConfigStore().putLong(
                            "account_sync_interval_minute_min",
                            it.toLong(),
                        )
                    }

                    node?.maxInterval?.let {
                        ConfigManager2.getConfigStore().putLong(
                            "account_sync_interval_minute_max",
                            it.toLong(),
                        )
                    }
                }
            }
            saveAreaVersion("work_manager_area", configArea.cfgVersion)
        }
    }

    /**
     * A new DefaultConfigRepository is built on each call. The version is keyed by uid and the
     * area id string, which is fixed per apply method, so renaming an id changes where that area's
     * version is kept.
     */
    private fun saveAreaVersion(areaId: String, cfgVersion: Long) {
        DefaultConfigRepository().updateConfigVersion(context, uid, areaId, cfgVersion)
    }

    /**
     * Without an IConfigParserFactory bus component, the method returns before any area is
     * applied, including the local ones below. A null result from create skips that area silently,
     * and the same id string is passed to both create and parse.
     */
    fun parseConfig(response: ConfigResponse) {
        val configParserFactory = BaseApplication.getInstance().busable.getBusComponent(
            IConfigParserFactory::class.java,
        ) ?: return
        configParserFactory.create("user_center_activity_banner_area_new")
            ?.parse(context, "user_center_activity_banner_area_new", response)
        configParserFactory.create("home_activity_banner_area")
            ?.parse(context, "home_activity_banner_area", response)
        configParserFactory.create("home_guide_video_area")
            ?.parse(context, "home_guide_video_area", response)

        // Each call handles one area, and a null area is skipped together with its version save.
        applyCommonSettings(response.commonSimpleSettingArea)
        applyFeedBack(response.feedBackArea)
        applyDownloadSdk(response.downloadSdkArea)
        applyPreloadVideo(response.preloadVideoArea)
        applyHomeCard(response.homeCardArea)
        applyNewVersionUpdate(response.newVersionUpdateArea)
        applyOpenAppActivity(response.openAppActivityArea)
        applyWorkManager(response.workManagerArea)
        applyDocumentPreview(response.documentPreviewArea)
    }

    /**
     * Posted to the main handler when applyOpenAppActivity runs off the main thread. It repeats
     * the same Glide preload with the same options and reads context through the parser it holds.
     */
    private class OpenAppActivityImageTask(
        private val adInfo: AdInfo,
        private val parser: ConfigParser,
    ) : Runnable {
        override fun run() {
            adInfo.imageUrl?.let { url ->
                val options = RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                Glide.with(parser.context).load(url).apply(options).preload()
            }
        }
    }
}
