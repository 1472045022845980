/*
 * Resolves playback info for one audio item: it tries an offline copy first and falls back to an
 * online lookup. It then reports either a filled FinalVideoPlayInfo through finishCallback or a
 * failure through errorCallback. The caller starts the work with requestOfflineInfo. The source
 * answers through this object's task callbacks, and each answer either finishes, reports an error
 * or chains into getOnlineVideoInfo. One videoInfo object is shared by every step, so fields set
 * early, such as isOnline, stay set when the finish callback runs.
 */
package com.cyviren.compass.ui.preview.audio.player.helper

import android.content.Context
import android.text.TextUtils
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.util.RFile
import com.cyviren.compass.account.Account
import com.cyviren.compass.preview.video.VideoPlayerConstants
import com.cyviren.compass.preview.video.controller.EmptyVideoTaskCallback
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo
import com.cyviren.compass.preview.video.source.IVideoSource
import com.cyviren.compass.ui.preview.video.source.NormalVideoSource

typealias LoadFinishCallback = (info: FinalVideoPlayInfo) -> Unit
typealias ErrorCallback = (error: VideoPlayerConstants.VideoInfoError?, isOfflineError: Boolean, errCode: Int) -> Unit

class OnlineVideoInfoLoader(
    private val videoSource: NormalVideoSource,
    private val isOffline: Boolean,
    private val context: Context,
    private val errorCallback: ErrorCallback,
    private val finishCallback: LoadFinishCallback
) : EmptyVideoTaskCallback() {

    /**
     * The same instance is passed to finishCallback on every finish, so a second request on this
     * loader fills and returns the same object again.
     */
    private val videoInfo = FinalVideoPlayInfo()

    /**
     * A null file, or one whose original-quality copy is not found, falls back to the online
     * request. Otherwise the local file's URI is played at original quality.
     */
    override fun onGetOfflineVideoInfoFinish(file: RFile?) {
        val message = "onGetOfflineVideoInfoFinish 》》 回调结果 $file"
        if (file == null) {
            requestOnlineInfo()
        } else {
            val fileEdited = videoSource.checkOfflineFileExistByQuality(
                context, file,
                VideoPlayerConstants.VideoPlayQuality.ORIGINAL
            )

            if (fileEdited) {
                videoInfo.quality = VideoPlayerConstants.VideoPlayQuality.ORIGINAL
                videoInfo.url = file.getUriString()
                fillVideoInfo()
                finishCallback.invoke(videoInfo)
            } else {
                requestOnlineInfo()
            }
        }
    }

    override fun onGetVideoInfoError(
        type: VideoPlayerConstants.VideoType?,
        error: VideoPlayerConstants.VideoInfoError?,
        errno: Int,
        msg: String?
    ) {
        // Forwards the error and errno together with the loader's isOffline flag. No finish
        // callback follows from this path.
        errorCallback(error, isOffline, errno)

    }

    /**
     * resultJson is not read. The URL comes from the source through fillSmoothPath, and the
     * metadata is then copied before the result is handed over.
     */
    override fun onGetOnlineVideoInfoFinish(resultJson: String?) {
        fillSmoothPath(videoInfo)
        fillVideoInfo()
        finishCallback(videoInfo)
    }

    /**
     * isOnline is set before the request, so the info passed to finishCallback already carries it.
     */
    private fun requestOnlineInfo() {
        videoInfo.isOnline = true
        videoSource.getOnlineVideoInfo(context, IVideoSource.MediaType.AUDIO, this@OnlineVideoInfoLoader)
    }

    fun requestOfflineInfo() {
        videoSource.getOfflineVideoInfo(context, this)
    }

    /**
     * An empty URL leaves info untouched. An http or https URL is marked not playable and gets
     * esl=1&isplayer=1, joined with & when it already has a query; for example, a URL ending in
     * ?a=1 gets &esl=1&isplayer=1 appended. Random and network-type parameters are added after
     * that. Any other non-empty URL is marked playable, and smoothPath is set.
     */
    private fun fillSmoothPath(info: FinalVideoPlayInfo) {
        val url: String = videoSource.getAudioOnlineSmoothPath(context)
        if (TextUtils.isEmpty(url)) {
            return
        }
        var playUrl = url
        if (url.startsWith("http://") || url.startsWith("https://")) {
            info.isPlayable = false
            playUrl = if (url.contains("?")) {
                url + "&" + "esl=1&isplayer=1"
            } else {
                "$url?esl=1&isplayer=1"
            }
            playUrl =
                    NetworkUtils.addRand(playUrl, Account.secretKey, Account.accessToken)
            if (context != null) {
                playUrl = NetworkUtils.addNetworkType(context, playUrl)
            }
        } else {
            info.isPlayable = true
            info.smoothPath = videoSource.getSmoothOnlinePath(context)
        }

        info.url = playUrl

    }

    /**
     * Copies metadata from the source into videoInfo. Both the offline and online finish paths run
     * it before finishCallback.
     */
    private fun fillVideoInfo() {
        videoInfo.md5 = videoSource.getVideoMd5(context)
        videoInfo.onlineUrl = videoSource.getFsId()
        videoInfo.serverPath = videoSource.getServerPath()
        videoInfo.setSmoothFormat(videoSource.getSmoothFormat())
        videoInfo.p2pUk = videoSource.getOwnerUk(context) //uk
        videoInfo.p2pPuk = Account.expireTime.toString() //puk
        videoInfo.p2pWebType = videoSource.getP2pWebType()
        videoInfo.setThumb(videoSource.getThumb())
        videoInfo.size = videoSource.getSize()
        videoInfo.setThumbUrl(videoSource.getThumbUrl())
        videoInfo.setTitle(videoSource.getTitle())
        videoInfo.setAdResultCode(videoSource.getAdResultCode())
        videoInfo.setAdLTime(videoSource.getLTime())
        videoInfo.setAdTime(videoSource.getAdTime())
        videoInfo.setAdToken(videoSource.getAdToken())
        // The creation time is kept as it is only when it has 13 digits; any other length is
        // multiplied by 1000. For example, 1000000000 (10 digits) becomes 1000000000000.
        videoInfo.setCTime(
            if (videoSource.getCTime().toString().length != 13) {
                videoSource.getCTime() * 1000L
            } else {
                videoSource.getCTime()
            }
        )
    }
}
