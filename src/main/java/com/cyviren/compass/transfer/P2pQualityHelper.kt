package com.cyviren.compass.transfer

import android.net.Uri
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.util.DeviceUtil

/**
 * Smooth (transcoded m3u8) playback: the stream format for a video's resolution, and the
 * streaming urls of an own file (/rest/.../file?method=streaming) and of a shared file
 * (/share/streaming).
 */
object P2pQualityHelper {

    private const val AUTO_360 = "M3U8_AUTO_360"
    private const val AUTO_480 = "M3U8_AUTO_480"
    private const val AUTO_720 = "M3U8_AUTO_720"
    private const val AUTO_1080 = "M3U8_AUTO_1080"
    private const val AUDIO = "M3U8_AUDIO"

    /**
     * The name of a server resolution ("1920x1080" or "width:1920,height:1080"), by its shorter
     * side: RESOLUTION_4K, RESOLUTION_2K, then the m3u8 formats from 1080 down to 360. Empty when
     * the resolution has no two numbers.
     */
    @JvmStatic
    fun getResolutionName(resolution: String?): String {
        val sides = Regex("\\d+").findAll(resolution.orEmpty()).map { it.value.toInt() }.toList()
        if (sides.size < 2) return ""
        val side = minOf(sides[0], sides[1])
        return when {
            side >= 2160 -> "RESOLUTION_4K"
            side >= 1440 -> "RESOLUTION_2K"
            side >= 1080 -> AUTO_1080
            side >= 720 -> AUTO_720
            side >= 480 -> AUTO_480
            else -> AUTO_360
        }
    }

    /** The stream format for a resolution: at most 1080p; the default one when it is unknown. */
    @JvmStatic
    fun getFormatByResolution(resolution: String?): String = when (val name = getResolutionName(resolution)) {
        "" -> getDefaultFormat(true)
        "RESOLUTION_4K", "RESOLUTION_2K" -> AUTO_1080
        else -> name
    }

    /** The configured default play format for video, the audio format otherwise. */
    @JvmStatic
    fun getDefaultFormat(isVideo: Boolean): String =
        if (isVideo) DeviceUtil.getDefaultPlayType().ifEmpty { AUTO_480 } else AUDIO

    @JvmStatic
    fun getAudioFormat(): String = AUDIO

    /** The 480p tag itself, or the configured default play format. */
    @JvmStatic
    fun getQualityTag(is480: Boolean): String = if (is480) AUTO_480 else getDefaultFormat(true)

    /** The default play format of a video ([isVideo]) or of audio; see getDefaultFormat. */
    @JvmStatic
    fun getQuality(isVideo: Boolean): String = getDefaultFormat(isVideo)

    /** The streaming url of the user's own file [serverPath] in [format]; see buildSmoothPath. */
    @JvmStatic
    fun buildUrl(bduss: String?, serverPath: String?, format: String): String =
        buildSmoothPath(bduss, serverPath.orEmpty(), format)

    /** The streaming url of a shared file (a missing value is sent empty); see getFeedVideoPlayPath. */
    @JvmStatic
    fun buildSignedUrl(
        serverPath: String?, uk: String?, shareId: String?, sign: String?, timestamp: String?, fsId: String?,
        format: String,
    ): String = getFeedVideoPlayPath(serverPath.orEmpty(), uk.orEmpty(), shareId.orEmpty(), sign.orEmpty(),
        timestamp.orEmpty(), fsId.orEmpty(), format)

    /**
     * The url the player fetches a download link through. The P2P accelerator would hand back its
     * local server's url; that server never runs in this build (see P2PManager), so the link
     * stays as it is.
     */
    @JvmStatic
    fun convertUrl(url: String): String = url

    /** The streaming url of the user's own file [serverPath] in [format]. */
    @JvmStatic
    fun buildSmoothPath(bduss: String?, serverPath: String, format: String): String =
        String.format(AppConfig.getStreamUrlFormat(), "file", Uri.encode(serverPath), "",
            AppConfig.getCommonParams()) + "&type=" + Uri.encode(format)

    /** The streaming url of a shared file: share owner [uk], [shareId], [sign], [timestamp], [fsId]. */
    @JvmStatic
    fun getFeedVideoPlayPath(
        serverPath: String, uk: String, shareId: String, sign: String, timestamp: String, fsId: String,
        format: String,
    ): String = Uri.parse(AppConfig.getShareHost() + "streaming").buildUpon()
        .appendQueryParameter("uk", uk)
        .appendQueryParameter("shareid", shareId)
        .appendQueryParameter("fid", fsId)
        .appendQueryParameter("sign", sign)
        .appendQueryParameter("timestamp", timestamp)
        .appendQueryParameter("path", serverPath)
        .appendQueryParameter("type", format)
        .build().toString() + "&" + AppConfig.getCommonParams()

    /** The same streaming url of a shared file, in the default video format. */
    @JvmStatic
    fun buildPlayUrl(
        serverPath: String, uk: String, shareId: String, sign: String, timestamp: String, fsId: String,
    ): String = getFeedVideoPlayPath(serverPath, uk, shareId, sign, timestamp, fsId, getDefaultFormat(true))
}
