/*
 * Downloads the configured banner video into its cache file and reports back through finish. With
 * no banner configured, finish runs at once. The first download callback always calls finish,
 * while the second records the url as cached and calls finish only when the result has a file and
 * the banner url is non-null.
 */
package com.cyviren.compass.home.thirdvideo

import android.content.Context
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.extdownload.downloadExternalFile

@Tag("ThirdVideoDownloader")
internal class ThirdVideoDownloader(private val context: Context) {
    fun download(finish: () -> Unit) {
        val activityBanner = getActivityBanner(context) ?: return finish()
        val fileName =
            getFileName(activityBanner.videoUrl, activityBanner.title)
        val file = getOrCreateFile(
            context,
            activityBanner.videoUrl, fileName
        )
        downloadExternalFile(
            context, activityBanner.videoUrl, file,
            {
                finish()
            },
            {
                if (it?.file != null) {
                    activityBanner.videoUrl?.let { videoUrl ->
                        markVideoCached(videoUrl)
                        finish()
                    }
                }
            }
        )
    }
}
