package com.jaldevel.drive.business.core.config.domain.job.server.response

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 远程配置实体
 */
class ConfigResponse(
    @SerializedName("feed_back_area")
    val feedBackArea: ConfigAreaResponse<Any>,
    @SerializedName("user_center_activity_banner_area_new")
    val userCenterUserCenterActivityBannerArea: ConfigAreaResponse<UserCenterActivityBanner>,
    @SerializedName("home_activity_banner_area")
    val homeActivityBannerArea: ConfigAreaResponse<HomeActivityBanner>,
    @SerializedName("home_guide_video_area")
    val homeGuideVideoArea: ConfigAreaResponse<HomeGuideVideo>,
    @SerializedName("common_simple_setting_area")
    val commonSimpleSettingArea: ConfigAreaResponse<CommonSimpleSetting>,
    @SerializedName("download_sdk_area")
    val downloadSdkArea: ConfigAreaResponse<DownloadSdk>,
    @SerializedName("preload_video_area")
    val preloadVideoArea: ConfigAreaResponse<PreloadVideo>,
    @SerializedName("home_card")
    val homeCardArea: ConfigAreaResponse<HomeCard>,
    @SerializedName("new_version_update")
    val newVersionUpdateArea: ConfigAreaResponse<NewVersionUpdate>,
    @SerializedName("work_manager_area")
    val workManagerArea: ConfigAreaResponse<WorkManager>,
    @SerializedName("open_app_activity_area")
    val openAppActivityArea: ConfigAreaResponse<OpenAppActivity>,
    @SerializedName("document_preview_area")
    val documentPreviewArea: ConfigAreaResponse<CommonSimpleSetting>
) : Response()
