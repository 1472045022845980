/*
 * Downloads one remote file over HTTP by splitting it into byte ranges that are fetched in
 * parallel coroutines, each into its own part file, then joins the parts in order and renames the
 * result. download() drives the flow: a HEAD request that follows 301/302 redirects gives the
 * length and final URL, loadRanges() reads or creates the range record, and each range resumes
 * from its part file's current size. After all jobs join, the parts are merged only if no pause
 * happened. Shared fields such as fileLength, currentUrl, downloadedBytes and progress are set by
 * earlier steps and read by later ones, so fetchContentLength() must run before any range work.
 */
package com.torsavio.united.international.dynamicso.download

import android.os.Build
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Downloader是一个下载器类，用于下载远程文件并保存到本地。
 */
class Downloader(
    private val url: String,
    private val savePath: String,
    private val saveFileName: String,
    private val listener: DownloadProgressListener?
) : DownloadAction {

    /**
     * Upper bound on parallel ranges; numThreads takes the smaller of this and the processor
     * count.
     */
    companion object {
        // 最大下载线程数
        private var maxThreads: Int = 6
    }

    /**
     * Bounds are inclusive, so a part's expected size is end - start + 1; subFileName is the part
     * file under savePath.
     */
    private data class Range(val start: Long, val end: Long, val subFileName: String)

    /**
     * Set by download() from fetchContentLength(); splitting, record validation and progress all
     * read it, so it must be set before loadRanges().
     */
    private var fileLength: Long = 0L

    // url md5值
    private val urlMd5: String by lazy {
        // The hash names the range record, the part files and the merged temp file, so the same
        // URL maps to the same files across runs, which is what lets a later run resume.
        calculateMD5(url)
    }
    /**
     * When true, each range loop stops after its current read and download() reports onPause
     * instead of merging.
     */
    private var paused = false
    /**
     * Text record with one "start:end:partName" line per range, kept beside the parts for
     * resuming.
     */
    private val rangeFile = File(savePath, "$urlMd5.range")
    /**
     * Lazy, so the value is fixed at first use for this instance.
     */
    private val numThreads by lazy {
        minOf(Runtime.getRuntime().availableProcessors(), maxThreads)
    }

    // 已下载字节数
    private var downloadedBytes = 0L
    /**
     * Last percentage sent to the listener; it only rises, so each whole percent is reported at
     * most once.
     */
    private var progress = 0
    // 当前URL（考虑重定向）
    private var currentUrl = url

    /**
     * 获取远程文件的长度。
     * @return 远程文件的长度，如果获取失败则返回-1。
     */
    private fun fetchContentLength(): Long {
        val conn = redirectConnection(url) ?: return -1
        // The Int contentLength is -1 when unknown or too large for an Int, so the Long getter and
        // then the raw header are tried.
        var length: Long = conn.contentLength.toLong()
        if (length <= 0) {
            length = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conn.contentLengthLong
            } else {
                -1
            }
            if (length <= 0) {
                length = conn.getHeaderField("Content-Length").toLong()
            }
        }
        // Only headers were needed from this HEAD request.
        conn.disconnect()
        return length
    }

    /**
     * 读取Range文件中的每个文件块的偏移量和范围。
     * @return 一个包含每个文件块的偏移量和范围的Range对象列表。
     */
    private fun readRangesFromFile(): MutableList<Range> {
        val ranges = mutableListOf<Range>()
        if (rangeFile.exists()) {
            // Each line splits on ':' into start, end and part name, matching what createRangeFile
            // writes.
            rangeFile.readLines().forEach { line ->
                val parts = line.split(":")
                ranges.add(Range(parts[0].toLong(), parts[1].toLong(), parts[2]))
            }
            // The record is kept only if its last range ends at fileLength - 1, for example end 99
            // for length 100; otherwise the remote size changed, so old parts are deleted and a
            // new split is written.
            if (ranges.last().end + 1 != fileLength) {
                //重新记录range
                ranges.forEach { File(savePath, it.subFileName).delete() }
                ranges.clear()
                ranges.addAll(createRangeFile())
            } else {
                Log.d("qqqq", "loadRanges exist rangeFile valid")
            }
        } else {
            ranges.addAll(splitIntoRanges())
        }
        return ranges
    }

    /**
     * 重定向连接
     */
    private fun redirectConnection(url: String): HttpURLConnection? {
        Log.d("qqqq", "redirectConnection: $url")
        // Each hop overwrites currentUrl, so after the chain it holds the final address that
        // downloadRange requests.
        currentUrl = url
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            // Redirects are handled here by hand so that the final URL can be recorded.
            instanceFollowRedirects = false
            requestMethod = "HEAD"
        }
        val responseCode = connection.responseCode
        // Error codes end the chain with null, which fetchContentLength turns into -1 and
        // download() into an error.
        if (responseCode in 400..599) {
            return null
        }
        when (responseCode) {
            // Only these two codes are followed; any other non-error code returns the connection
            // as is.
            301, 302 -> {
                val newConn = connection.getHeaderField("Location")
                return redirectConnection(newConn)
            }
        }
        return connection
    }

    /**
     * 合并多个文件块到一个文件中（有序）。
     * @param ranges 包含每个文件块的偏移量和范围的Range对象列表。
     * @return 表示是否成功合并文件块的布尔值。
     */
    private fun mergeRangeFiles(ranges: List<Range>): Boolean {
        try {
            // The merge writes to a temp file named by the URL hash and is renamed only after it
            // succeeds.
            val file = File(savePath, urlMd5)
            FileOutputStream(file).use { fos -> // 使用 FileOutputStream 直接写入文件内容
                ranges.forEach { rangeInfo ->
                    val rangeFile = File(savePath, rangeInfo.subFileName)
                    // A missing or wrong-sized part aborts the merge and deletes the partial
                    // output.
                    if (!rangeFile.exists() || rangeFile.length() != rangeInfo.end - rangeInfo.start + 1) {
                        Log.d(
                            "qqqq",
                            "mergeRangeFiles: rangeInfo:${rangeInfo} ,rangeFile exist:${rangeFile.exists()} and length:${rangeFile.length()}"
                        )
                        file.delete()
                        return false
                    }
                    FileInputStream(rangeFile).use { fis ->
                        val buffer = ByteArray(1024)
                        var n: Int
                        while (fis.read(buffer).also { n = it } != -1) {
                            fos.write(buffer, 0, n) // 使用 write 方法直接写入文件内容
                        }
                    }
                    // Each part is removed right after its bytes are copied.
                    rangeFile.delete()
                }
            }
        } catch (e: Exception) {
            // Any I/O failure during the merge leaves no partial merged file behind.
            File(savePath, urlMd5).delete()
            return false
        }
        return true
    }

    /**
     * 检查保存文件是否存在且不为空。
     * @return 表示保存文件是否存在且不为空的布尔值。
     */
    private fun hasSavedFile(): Boolean {
        val file = File(savePath, saveFileName)
        // A zero-length file counts as absent, so the download runs again.
        return file.exists() && file.length() > 0
    }


    /**
     * 加载每个文件块的偏移量和范围。
     * 如果Range文件存在，则从文件中读取每个文件块的偏移量和范围。
     * 如果Range文件不存在，则根据文件总长度将文件分为多个块，并记录每个文件块的偏移量和范围。
     * @return 一个包含每个文件块的偏移量和范围的Range对象列表。
     */
    private fun loadRanges(): List<Range> {
        // Reset so the counter restarts from the bytes already on disk instead of adding to an
        // earlier call's total.
        downloadedBytes = 0L
        val ranges = if (rangeFile.exists()) {
            //读取range文件
            readRangesFromFile().apply {
                forEach { rangeInfo ->
                    val part = File(savePath, rangeInfo.subFileName)
                    // Existing part sizes seed the counter, so the first reported percentage
                    // includes resumed work.
                    downloadedBytes += if (part.exists()) part.length() else 0
                }
            }
        } else {
            // 计算每个块的范围并将其记录在Range文件中
            createRangeFile()
        }
        return ranges
    }


    /**
     * 将合并的文件名改为保存的文件名。
     * @return 如果文件重命名成功，则返回重命名后的文件对象；否则返回合并后的文件对象。
     */
    private fun renameToSaveFile(): File {
        val file = File(savePath, urlMd5)
        val saveFile = File(savePath, saveFileName)
        // If the rename fails, the caller still gets the merged file under its hash name.
        return if (file.renameTo(saveFile)) {
            saveFile
        } else {
            file
        }
    }

    /**
     * 创建RangeFile
     */
    private fun createRangeFile(): MutableList<Range> {
        val ranges = splitIntoRanges()
        if (rangeFile.exists() && rangeFile.length() > 0) {
            rangeFile.delete()
        }
        rangeFile.createNewFile()
        rangeFile.writeText(ranges.joinToString("\n") {
            "${it.start}:${it.end}:${it.subFileName}"
        })
        return ranges
    }

    /**
     * 将文件分割为多个块，用于多线程下载。
     * @return 一个包含每个文件块的起始偏移量和结束偏移量的Range对象列表。
     */
    private fun splitIntoRanges(): MutableList<Range> {
        val ranges = mutableListOf<Range>()
        // With fileLength 100 and 6 threads, partSize is 16, giving ranges 0-15, 16-31 and so on
        // up to 64-79, and the last range 80-99 takes the remainder because its end uses
        // fileLength.
        val partSize = fileLength / numThreads
        for (i in 0 until numThreads) {
            val start = i * partSize
            val end = (if (i == numThreads - 1) {
                fileLength
            } else {
                (i + 1) * partSize
            }) - 1
            val saveFileName = "$urlMd5.range$i"
            ranges.add(Range(start, end, saveFileName))
        }
        return ranges
    }

    /**
     * 删除记录的Range文件
     */
    private fun deleteRangeFile() {
        if (rangeFile.exists()) {
            rangeFile.delete()
        }
    }

    /**
     * 下载文件的一部分，从指定的起始位置到结束位置。
     * @param range 包含起始和结束位置的Range对象。
     * @return 表示文件的一部分是否成功下载的布尔值。
     */
    private fun downloadRange(range: Range): Boolean {
        // A paused downloader makes no request.
        if (paused) {
            return false
        }

        try {
            return retry {
                val file = File(savePath, range.subFileName)
                // The current size of the part file is the offset this range resumes from.
                val downloaded = if (file.exists()) file.length() else 0L
                // A complete part is skipped and counts as success.
                if (downloaded == range.end - range.start + 1) {
                    return@retry true
                }
                val connection = (URL(currentUrl).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 10 * 1000
                    readTimeout = 15 * 1000
                    // For a range 16-31 with 4 bytes on disk, this asks for bytes=20-31, and the
                    // write seeks to offset 4.
                    setRequestProperty("Range", "bytes=${range.start + downloaded}-${range.end}")
                }
                try {
                    connection.inputStream.use { inputStream ->
                        RandomAccessFile(file, "rw").use { raf ->
                            raf.seek(downloaded)
                            val buffer = ByteArray(1024)
                            var bytesRead: Int
                            // The pause flag is checked after each read; stopping leaves a partial
                            // part that a later run resumes.
                            while (inputStream.read(buffer).also { bytesRead = it } != -1 && !paused) {
                                raf.write(buffer, 0, bytesRead)
                                // All range coroutines share the counter and the progress field,
                                // so updates lock on the downloader.
                                synchronized(this@Downloader) {
                                    downloadedBytes += bytesRead
                                    // For example, 512 of 1000 bytes gives 51.
                                    val p = ((downloadedBytes.toDouble() / fileLength) * 100).toInt()
                                    if (p > progress) {
                                        progress = p
                                        CoroutineScope(Dispatchers.Main).launch {
                                            listener?.onProgress(p)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    connection.disconnect()
                }
                // A paused loop returns false, so an unfinished part is never taken as done.
                return@retry !paused
            }
        } catch (e: Throwable) {
            // Errors are logged and turned into false for the caller.
            e.printStackTrace()
            Log.e("qqqq", "downloadRange: ${e.message}")
        }

        return false
    }

    /**
     * 开始下载远程文件。
     * 如果保存文件存在且不为空，则立即调用 onComplete 回调函数。
     * 否则，启动一个新的协程，获取远程文件的长度，并开始多线程下载。
     * 下载完成后，将合并后的文件改名为保存的文件名，并调用 onComplete 回调函数。
     */
    override fun download() {
        // Clears the pause flag so a new call can resume from the saved parts.
        paused = false
        if (hasSavedFile()) {
            val file = File(savePath, saveFileName)
            // Reported directly on the caller's thread, with no network access.
            listener?.onSuccess(file, fileMd5(file))
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // 获取 contentLength
                    fileLength = fetchContentLength()
                    // The -1 from a failed HEAD request stops the download here.
                    if (fileLength < 0) {
                        throw Exception("remote resource error, could not fetch file length")
                    }
                    // 读取或者创建文件块信息并加载文件
                    val ranges = loadRanges()
                    // 启动下载新的 range 的任务
                    val jobs = ranges.map { range ->
                        launch(Dispatchers.IO) {
                            // A failed range reports onError while the other ranges keep running;
                            // the merge that follows then rejects the incomplete part.
                            if (!downloadRange(range) && !paused) {
                                withContext(Dispatchers.Main) {
                                    listener?.onError(Exception("download range error ,range info:" + range))
                                }
                            }
                        }
                    }
                    // Waits for every range before deciding whether to merge or report a pause.
                    jobs.joinAll()
                    // On pause, the parts and the range record stay on disk for resuming.
                    if (!paused) {
                        // 合并所有文件块
                        val success = mergeRangeFiles(ranges)
                        if (success) {
                            // 删除记录文件块信息的 Range 文件
                            deleteRangeFile()
                            // 改文件名为保存的文件名
                            val saveFile = renameToSaveFile()
                            // 回调下载完成事件
                            withContext(Dispatchers.Main) {
                                // The record was deleted just before, so a later call finds the
                                // saved file and returns at once.
                                listener?.onSuccess(saveFile, fileMd5(saveFile))
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                listener?.onError(Exception("merge file error"))
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            listener?.onPause()
                        }
                    }
                } catch (e: Throwable) {
                    // This callback switches to Main, like the others.
                    withContext(Dispatchers.Main) {
                        // This also catches errors thrown while reading the length or the range
                        // record.
                        listener?.onError(e)
                    }
                }
            }
        }
    }
}
