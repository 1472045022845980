/*
 * Preloads the first slice of a video's playlist as a timed job and reports success through the
 * result callback. performExecute checks the network and any existing cache record first.
 * preloadM3u8 then resolves the playlist file, parses it and stores the first slice through
 * preloadSlice. It then moves the playlist into storage and saves a cache record. Each storage
 * step uses fresh PreloadStorage and CacheManager instances built from the same context and key,
 * so only files on disk carry over between steps.
 */
package com.torsavio.united.video.preload.task

import android.content.Context
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.util.encode.EncodeUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.DebugLog
import com.torsavio.united.video.preload.PreloadStatistics
import com.torsavio.united.video.preload.download.SliceDownloader
import com.torsavio.united.video.preload.m3u8.M3u8Info
import com.torsavio.united.video.preload.m3u8.M3u8Parser
import com.torsavio.united.video.preload.m3u8.Slice
import com.torsavio.united.video.preload.cache.CacheManager
import com.torsavio.united.video.preload.cache.jaldevel.Cache
import com.torsavio.united.video.preload.model.PreLoadKey
import com.torsavio.united.video.preload.storage.PreloadStorage
import java.io.File

/**
 * Description: 预下载任务，预下载首片
 */
@Tag("PreloadTask")
internal class PreloadTask(
    private val context: Context,
    m3u8File: File,
    private val preLoadKey: PreLoadKey,
    private val commonParameters: CommonParameters,
    private val result: (Boolean) -> Unit
) : TimedJob("PreloadTask") {
    private val m3u8Url: String? = null
    private val m3u8File: File? = m3u8File

    /**
     * Returns true without downloading when the slice folder already has content. A failed
     * download records an event with the encoded slice URL, and a failed save deletes the
     * downloaded file.
     */
    private fun preloadSlice(m3u8Info: M3u8Info, firstSlice: Slice): Boolean {
        val preloadStorage = PreloadStorage(context, preLoadKey)
        if (!preloadStorage.hasSlice(m3u8Info.sliceCacheKey)) {
            val sliceFile = downloadSlice(firstSlice)
            if (sliceFile == null) {
                if (Logger.enable) "file is null; sliceFile=$sliceFile".e()
                PreloadStatistics.recordEvent(
                    "preload_down_file_error",
                    LocaleUtils.getLanguage(),
                    EncodeUtils.encode(firstSlice.url)
                )
                return false
            }
            if (preloadStorage.saveSlice(m3u8Info.sliceCacheKey, firstSlice, sliceFile) != 0) {
                sliceFile.delete()
                return false
            }
        }
        return true
    }

    private fun downloadSlice(slice: Slice): File? {
        return SliceDownloader(context, slice.url, commonParameters).download()
    }

    /**
     * Prefers the given playlist file when it exists and is non-empty. Otherwise it downloads from
     * m3u8Url when that is set, and returns null if neither is available.
     */
    private fun resolveM3u8File(): File? {
        return if (m3u8File != null && m3u8File.exists() && m3u8File.length() > 0) {
            m3u8File
        } else if (!m3u8Url.isNullOrEmpty()) {
            SliceDownloader(
                context, m3u8Url, commonParameters
            ).download()
        } else {
            null
        }
    }

    private fun preloadM3u8(): Boolean {
        val file = resolveM3u8File()
        if (file == null) {
            if (Logger.enable) "file is null; m3u8Url=$m3u8Url m3u8File=${m3u8File?.absoluteFile}".e()
            return false
        }
        val m3u8Info = M3u8Parser().parse(file, preLoadKey.videoMD5, preLoadKey.previewType)
        val firstSlice = m3u8Info?.slices?.firstOrNull()
        // A playlist without a first slice is deleted and counted as a slice error.
        if (m3u8Info == null || firstSlice == null) {
            file.delete()
            if (Logger.enable) "firstSlice is null; m3u8=$m3u8Info".e()
            PreloadStatistics.recordEvent("preload_down_file_slice_error", LocaleUtils.getLanguage())
            return false
        }
        // The slice is stored before the playlist is moved, so a playlist only reaches storage
        // once its first slice is on disk. On failure the input playlist file is deleted.
        if (!preloadSlice(m3u8Info, firstSlice)) {
            file.delete()
            return false
        }
        // This is read before saveM3u8 renames the file away, because lastModified on a missing
        // path gives 0.
        val modifyTime = file.lastModified()
        if (PreloadStorage(context, preLoadKey).saveM3u8(file) != 0) {
            file.delete()
            return false
        }
        val cache = Cache(
            preLoadKey.videoMD5,
            preLoadKey.previewType.value,
            m3u8Info.sliceCacheKey,
            modifyTime,
            modifyTime,
            1
        )
        // CacheManager reports success as 0. On failure the stored files are cleared so that no
        // files are left without a cache record.
        val cacheResult = CacheManager(context).save(cache) == 0
        if (Logger.enable) "preload preLoadKey=$preLoadKey cacheResult=$cacheResult cache=$cache".d()
        if (!cacheResult) {
            PreloadStorage(context, preLoadKey).clear()
        }
        return cacheResult
    }

    override fun performExecute() {
        // Without a network connection it returns before the callback, so result is not invoked
        // for this run.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (Logger.enable) "网络情况异常".e()
            return
        }

        // An existing cache record counts as success. Any throwable is logged and reported as
        // false.
        val result = try {
            val existCache = CacheManager(context).findCache(preLoadKey)
            if (existCache != null) {
                if (Logger.enable) "preload preLoadKey=$preLoadKey ignore".d()
                true
            } else {
                preloadM3u8()
            }
        } catch (ce: Throwable) {
            DebugLog.logException(ce)
            false
        }
        // this.result is the callback property, which the local result value shadows here.
        this.result(result)
    }
}
