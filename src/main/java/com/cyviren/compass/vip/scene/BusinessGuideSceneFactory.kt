/*
 * Maps integer scene ids to VIP purchase guides, either as dialogs or as inline bottom views.
 * createSceneGuide is the entry point for dialogs. When the product info LiveData holds no
 * products it uses createDialog, which builds NormalBottomGuideDialog or VideoGuideDialog
 * instances. Otherwise it tries createPageDialog, which builds a PageBottomGuideDialog from two
 * PageGuideInfo benefit cards, and falls back to createDialog for ids that method does not list.
 * createBottomView separately builds a BottomBusinessGuideView for a scene and never returns null.
 * The private PageGuideInfo builders make a new object on each call and read the CDN domain at
 * that moment.
 */
package com.cyviren.compass.vip.scene

import android.content.Context
import android.os.Bundle
import com.valnetec.drive.R
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.model.PageGuideInfo
import com.cyviren.compass.vip.scene.dialog.BaseBusinessGuideDialog
import com.cyviren.compass.vip.scene.dialog.NormalBottomGuideDialog
import com.cyviren.compass.vip.scene.dialog.PageBottomGuideDialog
import com.cyviren.compass.vip.scene.dialog.VideoGuideDialog
import com.cyviren.compass.vip.scene.view.BottomBusinessGuideView
import com.cyviren.compass.vip.scene.view.IBottomBusinessGuideView
import com.torsavio.united.widget.ViewUtils

/**
 * Holds no state, so every call builds new dialog or view instances and calls may come in any
 * order.
 */
class BusinessGuideSceneFactory {

    /**
     * 创建Dialog
     */
    private fun createDialog(sceneId: Int, bundle: Bundle?): BaseBusinessGuideDialog? {
        // Any id not listed yields null. That covers 10007, 10008, 10010, 10011, 10020 to 10023
        // and 10027; 10020 to 10023 and 10027 get a dialog only through createPageDialog.
        val normalBottomGuideDialog = when (sceneId) {
            // 10001 and 10002 differ in their two strings, the third argument (5 vs 6) and the
            // statistic event reported from the purchase click listener set inside apply.
            10001 -> {
                VideoGuideDialog.createInstance(
                    R.string.video_speed_play_vip,
                    R.string.video_player_speed_up_tip,
                    5,
                    bundle
                ).apply {
                    setOnPurchaseClick {
                        StatisticsReporter.reportEvent("click_video_player_speedup_purchase")
                    }
                }
            }

            10002 -> {
                VideoGuideDialog.createInstance(
                    R.string.video_play_vip,
                    R.string.video_player_video_quality_tip,
                    6,
                    bundle
                ).apply {
                    setOnPurchaseClick {
                        StatisticsReporter.reportEvent("click_video_player_resolution_purchase")
                    }
                }
            }

            // 10003, 10005, 10009, 10012 to 10015, 10024 to 10026 and 10028 use the same statistic
            // names and business id as their createPageDialog cases. The same events are therefore
            // reported whichever dialog createSceneGuide picks, so change both places together.
            10003 -> {
                NormalBottomGuideDialog.createInstance(
                    2132281872,
                    2132281867,
                    R.string.vip_purchase,
                    statisticFatherName = "vip_premium_save_file_purchase",
                    statisticShowFatherName = "vip_premium_save_file_dialog_show",
                    businessId = 2,
                    bundle = bundle
                )
            }

            10004 -> {
                // No statistic names are passed here, so createInstance's default values for those
                // parameters apply.
                NormalBottomGuideDialog.createInstance(
                    2132281869,
                    null,
                    2132281857,
                    businessId = 2,
                    bundle = bundle
                )
            }

            10005 -> {
                NormalBottomGuideDialog.createInstance(
                    2132281878,
                    2132281868,
                    R.string.vip_purchase,
                    statisticFatherName = "non_vip_large_file_upload_alert_action",
                    statisticShowFatherName = "non_vip_large_file_upload_alert_view",
                    businessId = 4,
                    bundle = bundle
                )
            }

            10006 -> {
                // Only the show statistic name is given; the click name keeps createInstance's
                // default.
                NormalBottomGuideDialog.createInstance(
                    R.string.vip_guide_upload_big_file_to_cloud_only_view_msg,
                    null,
                    2132281857,
                    statisticShowFatherName = "vip_large_file_upload_over_limit_alert_view",
                    businessId = 4,
                    bundle = bundle
                )
            }

            // 视频保存到私藏云
            10009 -> {
                // icon is passed by name and the third parameter is skipped, so it keeps its
                // default while the later arguments still bind to the right parameters.
                NormalBottomGuideDialog.createInstance(
                    2132281865,
                    null,
                    icon = R.drawable.vip_ic_video_back,
                    statisticFatherName = "non_vip_video_backup_alert_action",
                    statisticShowFatherName = "non_vip_video_backup_alert_view",
                    businessId = 3,
                    bundle = bundle
                )
            }

            10012 -> {
                // These arguments are positional, so their order must match createInstance's
                // parameters: icon fourth, the click and show statistic names fifth and sixth,
                // business id seventh and bundle last. 10012 to 10015 differ only in the second
                // argument.
                NormalBottomGuideDialog.createInstance(
                    2132281858,
                    2132281860,
                    R.string.vip_purchase,
                    R.drawable.vip_ic_no_space_label,
                    "non_vip_no_space_alert_action",
                    "non_vip_no_space_alert_view",
                    1,
                    bundle
                )
            }

            10013 -> {
                NormalBottomGuideDialog.createInstance(
                    2132281858,
                    2132281148,
                    R.string.vip_purchase,
                    R.drawable.vip_ic_no_space_label,
                    "non_vip_no_space_alert_action",
                    "non_vip_no_space_alert_view",
                    1,
                    bundle
                )
            }

            10014 -> {
                NormalBottomGuideDialog.createInstance(
                    2132281858,
                    2132281145,
                    R.string.vip_purchase,
                    R.drawable.vip_ic_no_space_label,
                    "non_vip_no_space_alert_action",
                    "non_vip_no_space_alert_view",
                    1,
                    bundle
                )
            }

            10015 -> {
                NormalBottomGuideDialog.createInstance(
                    2132281858,
                    2132281143,
                    R.string.vip_purchase,
                    R.drawable.vip_ic_no_space_label,
                    "non_vip_no_space_alert_action",
                    "non_vip_no_space_alert_view",
                    1,
                    bundle
                )
            }

            10016 -> {
                // 10016 to 10019 each take as first argument the second argument of 10012 to 10015
                // in turn, with no second text and no statistic names.
                NormalBottomGuideDialog.createInstance(
                    2132281860,
                    null,
                    2132281857,
                    businessId = 1,
                    bundle = bundle
                )
            }

            10017 -> {
                NormalBottomGuideDialog.createInstance(
                    2132281148,
                    null,
                    2132281857,
                    businessId = 1,
                    bundle = bundle
                )
            }

            10018 -> {
                NormalBottomGuideDialog.createInstance(
                    2132281145,
                    null,
                    2132281857,
                    businessId = 1,
                    bundle = bundle
                )
            }

            10019 -> {
                NormalBottomGuideDialog.createInstance(
                    2132281143,
                    null,
                    2132281857,
                    businessId = 1,
                    bundle = bundle
                )
            }

            /**
             * 备份目录页
             */
            10024 -> {
                NormalBottomGuideDialog.createInstance(
                    R.string.vip_backup_folder_page_title,
                    null,
                    icon = R.drawable.vip_ic_video_back,
                    statisticFatherName = "backup_folder_vip_buy_click",
                    statisticShowFatherName = "backup_folder_vip_page_show",
                    businessId = 21,
                    bundle = bundle
                )
            }

            10025 -> {
                NormalBottomGuideDialog.createInstance(
                    R.string.vip_edit_picture_page_title,
                    null,
                    2132281857,
                    statisticFatherName = "picture_edit_vip_buy_click",
                    statisticShowFatherName = "picture_edit_vip_page_show",
                    businessId = 26,
                    bundle = bundle
                )
            }

            10026 -> {
                NormalBottomGuideDialog.createInstance(
                    R.string.vip_upload_video_page_title,
                    null,
                    2132281857,
                    statisticFatherName = "upload_video_buy_vip_click",
                    statisticShowFatherName = "upload_video_buy_vip_guide_show",
                    businessId = 30,
                    bundle = bundle
                )
            }

            // 恢复文件说明页面入口弹窗
            10028 -> {
                NormalBottomGuideDialog.createInstance(
                    R.string.vip_restore_file_page_subscript_action,
                    null,
                    2132281857,
                    statisticFatherName = "restore_file_buy_vip_click",
                    statisticShowFatherName = "restore_file_buy_vip_guide_show",
                    businessId = 31,
                    bundle = bundle
                )
            }

            else -> null
        }
        // Null here passes straight through createSceneGuide to its caller, which must handle a
        // scene with no dialog.
        return normalBottomGuideDialog
    }

    /**
     * 音频加速页权益
     */
    private fun audioSpeedPageInfo() = PageGuideInfo(
        titleResId = R.string.vip_audio_speed_page_title,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_guide_audio_speed_ic.webp",
        subTitleResId = R.string.vip_audio_speed_page_subscript_icon,
        guideInfo = R.string.vip_audio_speed_page_subscript_action,
    )

    /**
     * 备份目录页权益
     */
    private fun backupFolderPageInfo() = PageGuideInfo(
        titleResId = R.string.vip_backup_folder_page_title,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_right_directory_auto_back.png",
        subTitleResId = R.string.vip_backup_folder_page_subscript_icon,
        guideInfo = R.string.vip_backup_folder_page_subscript_action,
    )

    /**
     * 极速下载页权益
     */
    private fun downloadHighPageInfo() = PageGuideInfo(
        titleResId = R.string.vip_download_high_page_title,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_right_download_high.webp",
        subTitleResId = R.string.vip_download_high_page_subscript_icon,
        guideInfo = R.string.vip_download_high_page_subscript_action,
    )

    /**
     * 大文件上传页权益
     */
    private fun largeFileUploadPageInfo() = PageGuideInfo(
        titleResId = R.string.vip_large_file_upload_page_title,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_right_large_file_upload.webp",
        subTitleResId = R.string.vip_large_file_upload_page_subscript_icon,
        guideInfo = R.string.vip_large_file_upload_page_subscript_action,
    )

    /**
     * 2048空间页权益
     */
    private fun savePremiumPageInfo() = PageGuideInfo(
        titleResId = R.string.vip_save_premium_page_title,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_right_2048_space.webp",
        subTitleResId = R.string.vip_save_premium_page_subscript_icon,
        guideInfo = R.string.vip_save_premium_page_subscript_action,
    )

    /**
     * 图片编辑页权益
     */
    private fun editPicturePageInfo() = PageGuideInfo(
        titleResId = R.string.vip_edit_picture_page_title,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_right_edit_picture.png",
        subTitleResId = R.string.vip_edit_picture_page_subscript_icon,
        guideInfo = R.string.vip_edit_picture_page_subscript_action,
    )

    /**
     * 恢复文件页权益
     */
    private fun restoreFilePageInfo() = PageGuideInfo(
        titleResId = R.string.vip_restore_file_page_title,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_right_restore_file.png",
        subTitleResId = R.string.vip_restore_file_page_subscript_icon,
        guideInfo = R.string.vip_restore_file_page_subscript_action,
    )

    /**
     * 安全箱页权益
     */
    private fun safeBoxPageInfo() = PageGuideInfo(
        titleResId = R.string.vip_safe_box_page_title,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_right_safe_box.webp",
        subTitleResId = R.string.vip_safe_box_page_subscript_icon,
        guideInfo = R.string.vip_safe_box_page_subscript_action,
    )

    /**
     * 极速分享页权益
     */
    private fun shareMorePageInfo() = PageGuideInfo(
        titleResId = R.string.vip_share_more_page_title,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_right_share_more.webp",
        subTitleResId = R.string.vip_share_more_page_subscript_icon,
        guideInfo = R.string.vip_share_more_page_subscript_action,
    )

    /**
     * 解压压缩包页权益
     */
    private fun unzipPageInfo() = PageGuideInfo(
        titleResId = R.string.vip_unzip_page_title,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_right_unzip.webp",
        subTitleResId = R.string.vip_unzip_page_subscript_icon,
        guideInfo = R.string.vip_unzip_page_subscript_action,
    )

    /**
     * 上传视频页权益
     */
    private fun uploadVideoPageInfo() = PageGuideInfo(
        titleResId = R.string.vip_upload_video_page_title,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_right_upload_video.webp",
        subTitleResId = R.string.vip_upload_video_page_subscript_icon,
        guideInfo = R.string.vip_upload_video_page_subscript_action,
    )

    /**
     * 上传视频页权益（无标题）
     */
    private fun uploadVideoAltPageInfo() = PageGuideInfo(
        titleResId = 0,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_right_upload_video.webp",
        subTitleResId = R.string.vip_upload_video_page_title,
        guideInfo = 2132282962,
    )

    /**
     * 视频自动备份页权益
     */
    private fun videoAutoBackPageInfo() = PageGuideInfo(
        titleResId = R.string.mine_remote_tv,
        imgResUrl = "${AppConfig.getCdnDomain()}/moder_cdn_resource/vip_right_video_auto_back.webp",
        subTitleResId = R.string.vip_video_auto_back_page_subscript_icon,
        guideInfo = R.string.vip_video_auto_back_page_subscript_action,
    )

    /**
     * 创建已升级的Dialog
     */
    private fun createPageDialog(sceneId: Int, bundle: Bundle?): BaseBusinessGuideDialog? {
        // Every case passes a primary card, a secondary card, the click and show statistic names,
        // a business id, the bundle and the scene id. The secondary card is videoAutoBackPageInfo
        // except for 10009 and 10022, whose primary card is that one and whose secondary card is
        // downloadHighPageInfo. Ids not listed return null, which createSceneGuide treats as a cue
        // to fall back to createDialog.
        return when (sceneId) {
            // 保存到私藏云弹窗
            10003 -> {
                PageBottomGuideDialog.createInstance(
                    shareMorePageInfo(),
                    videoAutoBackPageInfo(),
                    "vip_premium_save_file_purchase",
                    "vip_premium_save_file_dialog_show",
                    2,
                    bundle,
                    sceneId,
                )
            }

            // 大文件上传
            10005 -> {
                PageBottomGuideDialog.createInstance(
                    largeFileUploadPageInfo(),
                    videoAutoBackPageInfo(),
                    "non_vip_large_file_upload_alert_action",
                    "non_vip_large_file_upload_alert_view",
                    4,
                    bundle,
                    sceneId,
                )
            }

            // 视频自动备份
            10009 -> {
                PageBottomGuideDialog.createInstance(
                    videoAutoBackPageInfo(),
                    downloadHighPageInfo(),
                    "non_vip_video_backup_alert_action",
                    "non_vip_video_backup_alert_view",
                    3,
                    bundle,
                    sceneId,
                )
            }

            // 容量不足
            10012,
            10013,
            10014,
            10015 -> {
                // The four no-space scenes collapse into one dialog here. The different second
                // texts they get in createDialog are not used; only the scene id passed last still
                // tells them apart.
                PageBottomGuideDialog.createInstance(
                    savePremiumPageInfo(),
                    videoAutoBackPageInfo(),
                    "non_vip_no_space_alert_action",
                    "non_vip_no_space_alert_view",
                    1,
                    bundle,
                    sceneId,
                )
            }

            // 解压压缩包
            10020 -> {
                // 10020 to 10023 exist only in this method. With an empty product list they
                // produce no dialog at all, because createDialog has no case for them.
                PageBottomGuideDialog.createInstance(
                    unzipPageInfo(),
                    videoAutoBackPageInfo(),
                    "user_click_open_premium_for_unzip",
                    "show_premium_guide_dialog_count_for_unzip",
                    13,
                    bundle,
                    sceneId,
                )
            }

            // 保险箱
            10021 -> {
                PageBottomGuideDialog.createInstance(
                    safeBoxPageInfo(),
                    videoAutoBackPageInfo(),
                    "safe_box_premium_guide_click",
                    "safe_box_premium_guide_show",
                    10,
                    bundle,
                    sceneId,
                )
            }

            // 视频备份页-视频自动备份
            10022 -> {
                PageBottomGuideDialog.createInstance(
                    videoAutoBackPageInfo(),
                    downloadHighPageInfo(),
                    "tab_video_non_vip_video_backup_alert_action",
                    "tab_video_non_vip_video_backup_alert_view",
                    16,
                    bundle,
                    sceneId,
                )
            }

            // 音频加速
            10023 -> {
                PageBottomGuideDialog.createInstance(
                    audioSpeedPageInfo(),
                    videoAutoBackPageInfo(),
                    "audio_speed_vip_guide_click",
                    "audio_speed_vip_guide_show",
                    19,
                    bundle,
                    sceneId,
                )
            }

            /**
             * 备份目录页
             */
            10024 -> {
                PageBottomGuideDialog.createInstance(
                    backupFolderPageInfo(),
                    videoAutoBackPageInfo(),
                    "backup_folder_vip_buy_click",
                    "backup_folder_vip_page_show",
                    21,
                    bundle,
                    sceneId,
                )
            }

            10025 -> {
                PageBottomGuideDialog.createInstance(
                    editPicturePageInfo(),
                    videoAutoBackPageInfo(),
                    "picture_edit_vip_buy_click",
                    "picture_edit_vip_page_show",
                    26,
                    bundle,
                    sceneId,
                )
            }

            10026 -> {
                PageBottomGuideDialog.createInstance(
                    uploadVideoPageInfo(),
                    videoAutoBackPageInfo(),
                    "upload_video_buy_vip_click",
                    "upload_video_buy_vip_guide_show",
                    30,
                    bundle,
                    sceneId,
                )
            }

            10027 -> {
                // 10027 shares the statistic names and business id 30 with 10026, so their events
                // cannot be told apart by name; only the scene id argument differs. With an empty
                // product list it yields null, since createDialog has no case for it.
                PageBottomGuideDialog.createInstance(
                    uploadVideoAltPageInfo(),
                    videoAutoBackPageInfo(),
                    "upload_video_buy_vip_click",
                    "upload_video_buy_vip_guide_show",
                    30,
                    bundle,
                    sceneId,
                )
            }

            // 恢复文件说明页面入口弹窗
            10028 -> {
                PageBottomGuideDialog.createInstance(
                    restoreFilePageInfo(),
                    videoAutoBackPageInfo(),
                    "restore_file_buy_vip_click",
                    "restore_file_buy_vip_guide_show",
                    31,
                    bundle,
                    sceneId,
                )
            }

            else -> null
        }
    }

    /** The bottom guide of a scene, as [createBottomView] makes it. */
    fun createBottomGuideView(sceneId: Int, context: Context): IBottomBusinessGuideView =
        createBottomView(sceneId, context)

    /**
     * Every branch, including else, builds a BottomBusinessGuideView from the context and an
     * integer, then sets its content text. The result is therefore never null.
     */
    fun createBottomView(sceneId: Int, context: Context): IBottomBusinessGuideView {
        val bottomGuide = when (sceneId) {
            // 10011 and 10010 show text only, because their submit view is hidden.
            10011 -> {
                BottomBusinessGuideView(
                    context,
                    2
                ).apply {
                    contentView.setText(R.string.vip_guide_save_file_to_cloud_currency_msg)
                    ViewUtils.gone(submitView)
                }
            }

            10010 -> {
                BottomBusinessGuideView(
                    context,
                    4
                ).apply {
                    contentView.setText(R.string.vip_guide_upload_big_file_to_cloud_only_view)
                    ViewUtils.gone(submitView)
                }
            }

            10007 -> {
                BottomBusinessGuideView(
                    context,
                    7
                ).apply {
                    contentView.setText(R.string.vip_guide_not_enough_space_msg)
                    submitView.setText(R.string.vip_purchase)
                    // The explicit this is required. Inside apply, a bare sceneId resolves to the
                    // function parameter, which is read-only, so it could not be assigned.
                    this.sceneId = 10007
                }
            }

            10008 -> {
                BottomBusinessGuideView(
                    context,
                    3
                ).apply {
                    contentView.setText(R.string.video_backup_success_vip_auto_backup)
                    submitView.setText(R.string.vip_purchase)
                    this.sceneId = 10008
                }
            }

            10026 -> {
                // Unlike the other purchasable cases, 10026 sets no sceneId on the view, so the
                // view keeps whatever value it holds by default.
                BottomBusinessGuideView(
                    context,
                    30
                ).apply {
                    contentView.setText(R.string.vip_guide_upload_video)
                    submitView.setText(R.string.vip_immediate_purchase)
                }
            }

            // 恢复文件说明页面入口弹窗
            10028 -> {
                // Uses the same integer 7 as 10007 but records its own scene id, so the view can
                // tell the two apart.
                BottomBusinessGuideView(
                    context,
                    7
                ).apply {
                    contentView.setText(R.string.vip_guide_restore_file)
                    submitView.setText(R.string.vip_immediate_purchase)
                    this.sceneId = 10028
                }
            }


            else -> {
                // Any unlisted id gets the same setup as 10007, including sceneId 10007. For
                // example, createBottomView(10001, context) shows the not-enough-space guide and
                // reports itself as scene 10007.
                BottomBusinessGuideView(
                    context,
                    7
                ).apply {
                    contentView.setText(R.string.vip_guide_not_enough_space_msg)
                    submitView.setText(R.string.vip_purchase)
                    this.sceneId = 10007
                }
            }
        }
        return bottomGuide
    }

    /**
     * May return null. That happens for an id neither dialog builder lists, such as 10007, or for
     * 10020 to 10023 and 10027 while no products are loaded.
     */
    fun createSceneGuide(
        sceneId: Int,
        bundle: Bundle?
    ): BaseBusinessGuideDialog? {
        // The current LiveData value is read without observing it. Both a value not yet set (null)
        // and an empty one count as having no products.
        return if (VipInfoManager.getProductInfoLiveData().value.isNullOrEmpty()) {
            createDialog(sceneId, bundle)
        } else {
            // A page dialog takes precedence whenever one exists. For example, with products
            // loaded, 10006 gets null from createPageDialog and falls back to createDialog's
            // dialog for 10006, while 10005 gets the large-file-upload page dialog.
            createPageDialog(sceneId, bundle) ?: createDialog(sceneId, bundle)
        }
    }
}
