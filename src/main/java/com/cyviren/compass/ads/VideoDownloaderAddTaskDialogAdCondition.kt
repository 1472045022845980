/*
 * Gates the downloader add-task dialog ad on a device-level config check for its key.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.util.DeviceUtil

internal object VideoDownloaderAddTaskDialogAdCondition : () -> Boolean {
    override fun invoke(): Boolean {
        return DeviceUtil.isConfigEnabled("video_downloader_task_add_ad_config")
    }
}
