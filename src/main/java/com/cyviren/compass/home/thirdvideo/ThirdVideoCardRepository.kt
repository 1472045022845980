/*
 * Gives the home card its video file once it is cached, and otherwise starts a download and
 * returns null. The downloadStarted flag, checked and set under this object's lock, blocks new
 * download requests until the downloader's finish callback or a missing network clears it, so a
 * later call can try again.
 */
package com.cyviren.compass.home.thirdvideo

import android.content.Context
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils
import java.io.File

class ThirdVideoCardRepository(private val context: Context) {
    private val downloader by lazy { ThirdVideoDownloader(context) }
    private var downloadStarted = false

    /**
     * Config lookups here use the passed context, while the downloader uses the one given to the
     * constructor.
     */
    fun getCardVideoFile(context: Context): File? {
        val videoUrl = getVideoUrl(context) ?: return null
        return if (isVideoCached(context, videoUrl)) {
            getCacheFile(context)
        } else {
            synchronized(this) {
                if (!downloadStarted) {
                    downloadStarted = true
                    downloadCardVideo(context)
                }
            }
            null
        }
    }

    private fun downloadCardVideo(context: Context) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            downloader.download {
                synchronized(this@ThirdVideoCardRepository) {
                    updateDownloadState(false)
                }
            }
        } else {
            updateDownloadState(false)
        }
    }

    fun updateDownloadState(started: Boolean) {
        downloadStarted = started
    }
}
