/*
 * Decides whether to show the upload-video VIP guide, at most once per calendar day. The guide
 * needs an allowed device, a non-VIP user and the enabled flag. recordGuideClose stores the close
 * time that shouldShowGuide compares with today.
 */
package com.cyviren.compass.vip.scene2

import android.content.Context
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.RFile
import com.jaldevel.drive.kernel.util.TimeUtil
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.strategy.i.IFileUploadSceneStrategy

class UploadVideoGuideStrategy : IFileUploadSceneStrategy {
    private var showCount: Int = 0

    private val closeTimeKey = "upload_video_guide_close_time"

    private var enabled = true

    private fun isGuideAllowed() : Boolean {
        if (!DeviceUtil.isDeviceAllowed()) {
            return false
        }

        if (VipInfoManager.isVip()) {
            return false
        }

        return enabled
    }

    override fun getUploadType(): Int {
        return showCount
    }


    override fun canUpload(fileMeta: RFile): Boolean {
        return false
    }

    fun onUploadStart(uploadId: Long, context: Context?, uploadType: Int) {
    }

    /**
     * The getter and setter use different state: reading returns VipInfoManager.isVipDisabled(),
     * while writing only sets enabled, which isGuideAllowed checks.
     */
    override var isUploadPaused: Boolean
        get() = VipInfoManager.isVipDisabled()
        set(paused) {
            enabled = paused
        }

    fun isSceneBlocked(): Boolean {
        return false
    }

    fun shouldShowGuide(): Boolean {
        if (!isGuideAllowed()) {
            return false
        }

        // With no stored close time, the default 0 is never today, so a first-time user sees the
        // guide. Closing it at any hour hides it until the next day.
        val lastClosedTime = ConfigManager3.getInstance().getLong(closeTimeKey, 0)
        val now = System.currentTimeMillis()
        return !TimeUtil.isSameDay(lastClosedTime, now)
    }

    fun recordGuideClose() {
        ConfigManager3.getInstance().putLong(closeTimeKey, System.currentTimeMillis())
    }
}
