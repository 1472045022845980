package com.cyviren.compass.business.core.domain.job.server.response

import android.annotation.SuppressLint
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 后台配置请求返回的 response，包含各配置区域
 */
@SuppressLint("ParcelCreator")
class ConfigResponse constructor(

//    意见反馈配置
    @field:SerializedName("feed_back_area") val feedBackArea: ConfigAreaResponse<Any>?,

//  个人中心 Banner 位配置
    @field:SerializedName("user_center_activity_banner_area_new") val userCenterUserCenterActivityBannerArea: ConfigAreaResponse<UserCenterActivityBannerNodeResponse>?,

//    首页 Banner 位配置
    @field:SerializedName("home_activity_banner_area") val homeActivityBannerArea: ConfigAreaResponse<HomeActivityBannerNodeResponse>?,

//    三方视频配置
    @field:SerializedName("home_guide_video_area") val homeGuideVideoArea: ConfigAreaResponse<HomeThirdVideoNodeResponse>?,

//    通用设置
    @field:SerializedName("common_simple_setting_area") val commonSimpleSettingArea: ConfigAreaResponse<NodeValue>?,
//    Sdk 下载配置
    @field:SerializedName("download_sdk_area") val downloadSdkArea: ConfigAreaResponse<DownloadSdkItem>?,
//    预加载视频配置
    @field:SerializedName("preload_video_area") val preloadVideoArea: ConfigAreaResponse<VideoCacheConfig>?,
//    首页卡片配置
    @field:SerializedName("home_card") val homeCardArea: ConfigAreaResponse<HomeCardSort>?,
//    新版本更新配置
    @field:SerializedName("new_version_update") val newVersionUpdateArea: ConfigAreaResponse<NodeNumber>?,
//    work manager 配置
    @field:SerializedName("work_manager_area") val workManagerArea: ConfigAreaResponse<IntervalConfig>?,

//    开屏页配置
    @field:SerializedName("open_app_activity_area") val openAppActivityArea: ConfigAreaResponse<AdInfo>?,
    @field:SerializedName("document_preview_area") val documentPreviewArea: ConfigAreaResponse<NodeValue>?,
) : Response()
