/*
 * Preloads videos after checking the server preload switch and the account parameters. It
 * normalizes md5s, skips files already in the inherited cache, keeps at most maxCount, fetches one
 * M3U8 playlist for all their paths, and starts a preload per uncached entry. Problems are
 * reported only as statistics events.
 */
package com.cyviren.compass.files.domain.job

import android.content.Context
import com.jaldevel.drive.base.imageloader.SimpleFileInfo
import com.jaldevel.drive.cloudfile.utils.CloudFileUtils
import com.jaldevel.drive.kernel.architecture.config.ServerConfig
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.util.encode.UrlEncoder
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.united.video.preload.PreloadManager
import com.torsavio.united.video.preload.PreloadStatistics
import com.torsavio.united.video.preload.parser.M3u8Parser
import com.torsavio.united.video.preload.contract.PreviewType
import com.torsavio.united.video.preload.model.PreLoadKey
import com.cyviren.compass.base.settings.PreloadConfig
import java.net.HttpURLConnection

class VideoPreloadJob(

    private val context: Context,

    private val commonParameters: CommonParameters?,

    private val preloadFiles: List<SimpleFileInfo>?,

    private val resolution: String?,

    private val surl: String?) : StreamJob("VideoPreloadJob") {

    /**
     * Maps each selected path to its md5. It stays null until performExecute fills it, and
     * preloadPlaylist relies on it, so that order is required. A duplicate path keeps its last
     * md5, since toMap keeps the last pair.
     */
    private var pathToMd5: Map<String, String>? = null

    private val preloadManager: PreloadManager by lazy {

        PreloadManager.getInstance(context)

    }

    /**
     * 读取service获取的m3u8数据并创建预加载任务
     */
    private fun preloadPlaylist(commonParameters: CommonParameters, url: String) {
        var connection = openStreamConnection(url, false, 0, 0)
        // Returning before the try skips the finally, which is fine because there is no connection
        // to close.
        if (connection == null) {
            PreloadStatistics.recordEvent("http_create_error_", LocaleUtils.getCurrentLocale())
            return
        }
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                PreloadStatistics.recordEvent("http_connect_error_", LocaleUtils.getCurrentLocale(),
                    UrlEncoder.encode(url),
                    connection.responseCode.toString())
                return
            }
            val prepareResult = connection.inputStream?.use { stream ->
                M3u8Parser().parse(context, stream)
            }
            // Null covers a missing input stream. Both null and an empty parse are recorded
            // together with the HTTP code.
            if (prepareResult == null || prepareResult.isEmpty()) {
                PreloadStatistics.recordEvent("http_parse_m3u8_file_error_", LocaleUtils.getCurrentLocale(),
                    UrlEncoder.encode(url),
                    connection.responseCode.toString())
                return
            }
            // Each parsed key is looked up in pathToMd5, and keys without an md5 are skipped. The
            // md5 is put in cache before preloading, so later runs filter that file out, but only
            // when validateCache finds nothing.
            for ((index, entry) in prepareResult) {
                val md5 = pathToMd5?.get(index) ?: continue
                val preLoadKey = PreLoadKey(md5, PreviewType.TYPE_480)
                if (preloadManager.validateCache(context, preLoadKey) == null) {
                    cache[md5] = index
                    preloadManager.preload(commonParameters, entry, preLoadKey)
                }
            }
        } catch (e: Exception) {
            // Read, parse or preload exceptions are recorded with their message, and the finally
            // still disconnects.
            PreloadStatistics.recordEvent("http_connect_error_", LocaleUtils.getCurrentLocale(),
                UrlEncoder.encode(url),
                e.message.toString())
        } finally {
            connection.disconnect()
        }
    }

    override fun performExecute() {
        val preloadConfig = PreloadConfig(ServerConfig.getString("preload_video_config"))
        if (!preloadConfig.isEnabled) {
            return
        }
        val params = commonParameters ?: return
        if (params.bduss.isEmpty() || params.uid.isEmpty()) {
            return
        }
        if (preloadFiles.isNullOrEmpty()) {
            return
        }
        preloadFiles.forEach {
            // A throwing or null normalizeMd5 keeps the original value, so one bad md5 does not
            // stop the batch.
            it.mMd5 = it.mMd5.runCatching { CloudFileUtils.normalizeMd5(this) }.getOrNull() ?: it.mMd5
        }
        val filterFile = preloadFiles.filter {
            !cache.containsKey(it.mMd5)
        }
        // take keeps list order: with five candidates and maxCount 3, the first three are
        // requested.
        val videoFiles = filterFile.take(preloadConfig.maxCount)
        pathToMd5 = videoFiles.map {
            it.mPath to it.mMd5
        }.toMap()
        // An empty map, for example because every file is already cached, ends the run without a
        // request.
        val files = pathToMd5?.keys?.toMutableList() ?: return
        if (files.isEmpty()) {
            return
        }
        var url = buildDownloadUrl(context, params.bduss, params.uid, resolution ?: "M3U8_AUTO_480",
            files, surl)
        preloadPlaylist(params, url)
    }

}
