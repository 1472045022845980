package com.cyviren.compass.ads

/**
 * Placement names of the interstitial (insert) ads that AdManager creates. The values are the
 * placement keys that the ad scenes and the ad monitor compare against.
 */
object InsertAdPlaceId {
    const val AD_COLD_APP_OPEN_INSERT_SCENE = "app_cold_open_insert"
    const val AD_HOT_APP_OPEN_INSERT_SCENE = "app_open_insert"
    const val AD_STORAGE_CLEAN_SUCCESS_INSERT_SCENE = "storage_clean_insert"
    const val AD_IMAGE_PREVIEW_INSERT_SCENE = "image_preview_insert"
    const val AD_MAIN_TAB_SWITCH_INSERT_SCENE = "main_tab_click_insert"
    const val AD_HOME_VIP_ICON_INSERT_SCENE = "home_vip_icon_insert"
    const val AD_EXIT_VIDEO_DETAIL_INSERT_SCENE = "exit_video_detail_insert"
    const val AD_EXIT_CLOUD_VIDEO_INSERT_SCENE = "ad_placement_exit_cloud_video_insert"
}

/** Placement names of the native and banner ads that AdManager creates. */
object ResourcePlaceId {
    const val AD_RESOURCE_FEED_INSERT_SCENE_NORMAL = "home_card_native"
    const val AD_RESOURCE_FEED_INSERT_SCENE = "transfer_list_banner"
    const val AD_TIME_LINE_NATIVE = "timeline_card_native"
    const val AD_ANTISHAKE_CARD = "storage_clean_native"
    const val AD_ANTISHAKE_BANNER = "user_center_banner"
    const val AD_RESOURCE_VIDEO_DETAILS = "resource_details_banner"
    const val AD_UPLOAD_NATIVE = "upload_toast_native"
    const val AD_HOME_DIALOG = "home_dialog_native"
    const val AD_EXIT_APP_DIALOG = "exit_app_dialog_native"
    const val AD_YTB_VIDEO_SHORTS_FILL_EXIT_DIALOG = "ad_youtube_shorts_fill_native"
    const val AD_EXIT_VIDEO_PLAYER_DIALOG = "ad_placement_exit_video_player_native"
    const val AD_EXIT_CLEAN_RESULT_DIALOG = "ad_placement_exit_clean_result_native"
    const val AD_BACK_FINISH_TOAST_NATIVE = "backup_finish_toast_native"
    const val AD_ADD_DOWNLOAD_TOAST_NATIVE = "download_toast_native"
    const val AD_HORIZONTAL_VIDEO_PAUSE = "resource_horizontal_video_pause_native"
    const val AD_VIDEO_BONDING = "video_bonding_manual_native"
    const val AD_ENCOURAGE_REPORT_NATIVE = "ad_placement_encourage_native"
    const val AD_SHARE_LINK_NATIVE = "ad_placement_share_link_native"
    const val AD_BACKED_FILE_CLEAN_NATIVE = "ad_clean_backed_up_file_native"
    const val AD_BT_ADD_TASK_DIALOG = "bt_task_save_dialog_native"
    const val AD_MAGNET_ADD_TASK_DIALOG = "magnet_task_save_dialog_native"
    const val AD_VIDEO_DOWNLOADER_ADD_TASK_DIALOG = "video_downloader_task_save_dialog_native"
    const val AD_VIDEO_SAVE_SUCCESS_DIALOG = "video_save_success_dialog_native"
}

/** Placement names of the rewarded ads that AdManager creates. */
object RewardPlaceId {
    const val AD_REWARDED_INTERSTITIAL_SIGN_POINT_REWARDED = "reward_sign_in_point"
    const val AD_REWARDED_INTERSTITIAL_OFFLINE_DOWNLOADING = "reward_download_speed_up"
    const val AD_REWARDED_INTERSTITIAL_VIDEO_QUALITY_VIP_INTERCEPT = "reward_video_quality"
    const val AD_REWARDED_INTERSTITIAL_VIDEO_SPEED_UP_SPEED_UP_PLAY = "reward_share_resource_video_play_speed_up"
    const val AD_REWARDED_INTERSTITIAL_SHARE_RESOURCE_VIDEO_SPEED_UP = "reward_video_play_speed_up"
    const val AD_REWARDED_INTERSTITIAL_SHARE_RESOURCE_VIDEO_QUALITY = "reward_video_play_resolution"
    const val AD_REWARDED_INTERSTITIAL_YTB_VIDEO_SPEED_UP = "youtube_reward_video_play_speed_up"
    const val AD_NATIVE_VIDEO_QUALITY = "youtube_reward_video_play_resolution"
}
