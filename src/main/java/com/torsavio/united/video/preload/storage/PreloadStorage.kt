/*
 * Stores and removes the on-disk preload data for one PreLoadKey. That data is a playlist file
 * named after the key folder, plus slice folders inside that folder holding 1 MiB block files and
 * a file.json description. saveSlice splits a downloaded slice into blocks and writes its config,
 * and saveM3u8 moves a playlist into place. removeOtherSlices, getTotalSize and clear manage what
 * is kept. Every path is rebuilt from the context and key on each call, so no state is held
 * between calls.
 */
package com.torsavio.united.video.preload.storage

import android.content.Context
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.google.gson.Gson
import com.torsavio.united.video.preload.PreloadStatistics
import com.torsavio.united.video.preload.m3u8.Slice
import com.torsavio.united.video.preload.model.PreLoadKey
import java.io.File

/**
 * videocache
 * - {videoMD5}_{previewType}.m3u8
 * - {videoMD5}_{previewType}
 *   - {sliceCacheKey}_0
 *     - file.json
 *     - {index}.block
 */
internal class PreloadStorage(private val context: Context, private val preLoadKey: PreLoadKey) {
    val m3u8File: File get() = File(getVideoCacheDir(context), m3u8FileName)

    /**
     * Sharing the folder name keeps the playlist and slice folder paired, e.g.
     * abc_M3U8_AUTO_720.m3u8 beside the folder abc_M3U8_AUTO_720.
     */
    private val m3u8FileName: String get() = "${getDir().name}.m3u8"

    private fun getSliceDir(sliceCacheKey: String): File {
        return ensureDir(File(getDir(), "${sliceCacheKey}_0"))
    }

    /**
     * Creates the folder only when createIfMissing is true. With the default, the returned folder
     * may not exist.
     */
    fun getDir(createIfMissing: Boolean = false): File {
        val dir = ensureDir(
            File(getVideoCacheDir(context), preLoadKey.videoMD5 + "_" + preLoadKey.previewType.value)
        )
        if (!dir.exists() && createIfMissing) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Returns 0 whether or not there was anything to delete.
     */
    fun clear(): Int {
        deleteM3u8File()
        getDir().deleteRecursively()
        return 0
    }

    /**
     * Returns -1 when the delete fails, which includes the case where the playlist is already
     * absent.
     */
    fun deleteM3u8File(): Int {
        return if (m3u8File.delete()) 0 else -1
    }

    /**
     * Keeps only the {key}_0 folder for the given key and deletes every other entry in the key
     * folder, plain files included. Always returns 0.
     */
    fun removeOtherSlices(sliceCacheKey: String): Int {
        val sliceDir = getSliceDir(sliceCacheKey)
        val sliceDirName = sliceDir.name
        getDir().listFiles()?.filter { it.name != sliceDirName }?.forEach {
            it.deleteRecursively()
        }
        return 0
    }

    /**
     * Adds the playlist size (0 when absent) to the size of every regular file in the key folder
     * tree. Folders add nothing.
     */
    fun getTotalSize(): Long {
        val m3u8Length = m3u8File.length()
        val dirSize = getDir().walkBottomUp().fold(0L) { acc, file ->
            acc + if (file.isDirectory) 0 else file.length()
        }
        return m3u8Length + dirSize
    }

    /**
     * A missing folder lists as null and counts as having no slice. Any entry, even a lone
     * file.json, counts as a stored slice.
     */
    fun hasSlice(sliceCacheKey: String): Boolean {
        val sliceDir = getSliceDir(sliceCacheKey)
        return sliceDir.listFiles()?.isNotEmpty() ?: false
    }

    /**
     * Returns -1 early when block 0 already holds data, leaving the source file in place, and
     * returns -1 when the source is empty. Otherwise it clears the slice folder, splits the
     * source, deletes it and renames chunk i to i.block. E.g. a 2.5 MiB source read in full
     * buffers gives blocks 0 and 1 of 1048576 bytes and block 2 of 524288 bytes.
     */
    fun saveSlice(sliceCacheKey: String, slice: Slice, file: File): Int {
        // slice的数据至少在一个block0.block
        val sliceDir = getSliceDir(sliceCacheKey)
        val block0File = File(sliceDir, blockFileName(0))
        if (block0File.exists() && block0File.length() > 0) {
            return -1
        }
        sliceDir.deleteRecursively()
        val blockList = arrayListOf<BlockInfo>()
        val slices = splitFile(file)
        file.delete()
        if (slices.isEmpty()) {
            return -1
        }
        sliceDir.mkdirs()
        slices.forEachIndexed { i, it ->
            blockList.add(BlockInfo(i, it.length(), it.length()))
            val blockFileName = blockFileName(i)
            it.renameTo(File(sliceDir, blockFileName))
        }
        // The config marks the slice complete with 1 and records slice.size, not the summed block
        // lengths.
        val sliceConfig = SliceConfig(1, slice.size, blockList.toTypedArray())
        writeConfig(sliceDir, sliceConfig)
        return 0
    }

    /**
     * If both paths name the same file with equal length, the playlist is already in place.
     * Otherwise the old playlist is deleted before the rename, and a failed rename records a
     * statistics event and returns -1.
     */
    fun saveM3u8(tempM3U8File: File): Int {
        val m3u8File = m3u8File
        if (tempM3U8File.absolutePath == m3u8File.absolutePath && tempM3U8File.length() == m3u8File.length()) {
            return 0
        }
        m3u8File.delete()
        if (!tempM3U8File.renameTo(m3u8File)) {
            PreloadStatistics.recordEvent("preload_down_file_slice_error", LocaleUtils.getLanguage())
            return -1
        }
        return 0
    }

    /**
     * Serialises the config with Gson under the names is_complete, file_size and content,
     * replacing any earlier file.json.
     */
    private fun writeConfig(sliceDir: File, sliceConfig: SliceConfig) {
        val configFile = File(sliceDir, "file.json")
        if (configFile.exists()) {
            configFile.delete()
        }
        configFile.createNewFile()
        val config = Gson().toJson(sliceConfig)
        configFile.writeText(config)
    }

    private fun splitFile(file: File): List<File> {
        val result = arrayListOf<File>()
        // A single 1 MiB (1 shl 20 bytes) buffer is reused for every read. writeChunk copies each
        // read out before the next read overwrites it. read returns -1 at end of file, which ends
        // the loop.
        val buffer = ByteArray(1 shl 20)
        val inputStream = file.inputStream()
        inputStream.use {
            while (true) {
                val bytesRead = inputStream.read(buffer)
                if (bytesRead <= 0) {
                    break
                }
                result.add(writeChunk(buffer, bytesRead))
            }
        }
        return result
    }

    private fun writeChunk(buffer: ByteArray, length: Int): File {
        // Each chunk goes to a fresh temp file so that saveSlice can rename it into the slice
        // folder.
        val file = createTempFile(context)
        file.outputStream().use {
            it.write(buffer, 0, length)
        }
        return file
    }

    private fun blockFileName(index: Int): String {
        return "$index.block"
    }
}
