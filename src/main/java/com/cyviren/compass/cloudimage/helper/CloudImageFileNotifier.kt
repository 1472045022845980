/*
 * Keeps the system media store and the cloud image provider in step when a local file changes.
 * notifyFileChanged drops the provider entry for a path whose file is gone, then requests a media
 * scan for that path whether it was deleted or added.
 */
package com.cyviren.compass.cloudimage.helper

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.cloudimage.domain.CloudImageProviderHelper
import com.cyviren.compass.statistics.BroadcastStat
import java.io.File

/**
 * 云端相册文件通知器
 * 负责处理文件变更时的系统通知和Provider缓存清理
 */
class CloudImageFileNotifier(private val uid: String) {
    
    private val providerHelper = CloudImageProviderHelper()
    
    /**
     * 扫描文件
     */
    private fun scanFile(path: String) {
        // Empty paths are ignored, so no broadcast or stat report is sent.
        if (TextUtils.isEmpty(path)) return
        val file = Uri.fromFile(File(path))
        if (file == null) return
        val appContext = BaseApplication.getInstance().applicationContext
        // Uses the application context so the broadcast does not depend on any activity.
        appContext.sendBroadcast(
            Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", file),
        )
        BroadcastStat.reportSend("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
    }
    
    /**
     * 通知文件变更（包括删除和新增）
     * @param localPath 本地文件路径
     */
    fun notifyFileChanged(localPath: String?) {
        // A missing file means it was deleted, so its cached entry for this uid is removed.
        if (localPath != null && !File(localPath).exists()) {
            providerHelper.deleteLocalPath(uid, BaseApplication.getInstance(), localPath)
        }
        // A null path does nothing at all.
        if ( localPath != null) {
            scanFile(localPath)
        }
    }
}
