/*
 * Launches feature entry points from one place: a photo-upload screen, the welfare-center web
 * page, the storage analyzer or cleaner, and the search page through a deep link. The methods are
 * independent and can be called in any order, and the only state is the upload target held by the
 * instance.
 */
package com.cyviren.compass.util

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.base.AppUrlConfig
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.cloudimage.ui.openStorageAnalyzerOrClean
import com.cyviren.compass.deeplink.DeepLinkRouter
import com.cyviren.compass.files.ui.TakePhotoUploadSaveActivity
import com.cyviren.compass.statistics.UserFeatureReporter

/**
 * 入口导航工具类，处理功能入口跳转逻辑
 */
class EntranceNavigator {
    
    /**
     * Destination passed to the upload screen; it starts empty, and while it is empty
     * openTakePhotoUpload does nothing.
     */
    private var uploadPhotoTarget: String = ""
    
    /**
     * 处理上传照片功能入口跳转
     */
    fun openTakePhotoUpload(activity: Activity) {
        if (!TextUtils.isEmpty(uploadPhotoTarget)) {
            activity.startActivity(
                TakePhotoUploadSaveActivity.createIntent(activity, uploadPhotoTarget, CloudFile("/"))
            )
        }
    }
    
    /**
     * 处理福利中心功能入口跳转
     */
    fun openWelfareCenter(context: Context) {
        val url = AppUrlConfig.getWelfareCenterUrl()
        // An empty configured URL skips both opening the page and the usage report.
        if (!TextUtils.isEmpty(url)) {
            CommonWebViewActivity.start(context, url)
            UserFeatureReporter("user_feature_entre_welfarecenter").logToAppsFlyer()
        }
    }
    
    /**
     * 处理空间分析功能入口跳转
     */
    fun openStorageAnalyzer(context: Context) {
        // 打开存储空间分析或清理页面
        openStorageAnalyzerOrClean(context)
    }
    
    /**
     * 打开搜索页面
     */
    fun openSearch(context: Context) {
        // The localized search hint is appended as the last query parameter of the link.
        DeepLinkRouter(context).openLink(
            "moder://resources/search?param_jump_from=extra_from_keep_active_notification&darkmode=false&extra_params_search_hint=" + context.getString(
                R.string.search_hint
            )
        )
    }
}
