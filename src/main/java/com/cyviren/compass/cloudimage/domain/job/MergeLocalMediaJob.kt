/*
 * Turns a JSON file description into a cloud media row and writes it through the content resolver
 * under the current user's cloud media URI. doExecute calls parseMediaInfo, which picks the JSON
 * object that holds the file fields and hands it to parseFileInfo. parseFileInfo takes the server
 * fields from the JSON and adds the date taken, width, height and duration from the MediaStore row
 * whose DATA column equals the local path. getContentUri, getProjection and getSelection choose
 * image or video tables through FileType. When parsing yields null, nothing is written.
 */
package com.cyviren.compass.cloudimage.domain.job

import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import com.jaldevel.drive.base.service.ServiceRequest
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.db.cloudfile.model.FileFromType
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.invoke
import com.cyviren.compass.cloudimage.domain.CloudImageProviderHelper
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.domain.job.server.response.CloudImageResponse
import com.cyviren.compass.cloudimage.domain.job.server.response.ImageSize
import org.json.JSONException
import org.json.JSONObject
import java.io.File

@Tag("MergeLocalMediaJob")
class MergeLocalMediaJob(
    params: ServiceRequest,
    private val mlocalUrl: String,
    private val mContent: String,
    private val fileFromType: FileFromType,
) : CloudImageJob("MergeLocalMediaJob", params) {

    override fun doExecute() {
        val cloudImageProviderHelper = CloudImageProviderHelper()
        val resolver = context.contentResolver
        val cloudImageResponseData = parseMediaInfo(mContent, mlocalUrl)
        // The result is null when mContent is malformed JSON or has neither "fs_id" nor "info". In
        // that case no row is built.
        if (cloudImageResponseData != null) {
            val contentValues =
                cloudImageProviderHelper.getInsertValuesFromResponse(cloudImageResponseData)
            resolver {
                CloudMediaContract.CLOUD_MEDIA_URI(userId)
                    .plus(contentValues)
            }
        }
    }

    private var retriever: MediaMetadataRetriever? = null

    /**
     * A top-level "fs_id" takes precedence over a nested "info" object.
     */
    fun parseMediaInfo(content: String?, localUrl: String): CloudImageResponse? {
        try {
            val obj = JSONObject(content)
            if (obj.has("fs_id")) {
                return parseFileInfo(obj, localUrl)
            }
            // If "info" exists but is not a JSON object, getJSONObject throws JSONException. That
            // exception is caught below, so the method returns null.
            if (obj.has("info") && obj.getJSONObject("info") != null) {
                return parseFileInfo(obj.getJSONObject("info"), localUrl)
            }
        } catch (e: JSONException) {
            e(e)
        }
        return null
    }

    @Suppress("TooGenericExceptionCaught")
    private fun parseFileInfo(jsonObject: JSONObject, localUrl: String): CloudImageResponse {
        // The opt getters never throw. A missing key gives 0 for the numbers and an empty string
        // for the text fields.
        val fsId = jsonObject.optLong("fs_id")
        val ctime = jsonObject.optLong("ctime")
        val mtime = jsonObject.optLong("mtime")
        val path = jsonObject.optString("path")
        val md5 = jsonObject.optString("md5")
        val fileSize = jsonObject.optLong("size")
        val categoryValue = jsonObject.optInt("category")
        // The name is the last path segment, so "/a/b/c.jpg" gives "c.jpg".
        val fileName = File(path).name
        var datetaken: Long
        var videoDuration: Long
        var size: ImageSize?
        val realDuration: Long // 转为秒
        var cursor: Cursor? = null
        // 获取媒体数据
        try {
            // getContentUri runs first and throws for files that are neither image nor video. The
            // catch below then sets every media field to its default. Only the first matching row
            // is read.
            cursor = context.contentResolver.query(
                getContentUri(localUrl),
                getProjection(localUrl),
                getSelection(localUrl),
                arrayOf(localUrl),
                null
            )
            if (FileType.isImage(localUrl)) { // 图片
                if (cursor != null && cursor.moveToFirst()) {
                    datetaken = cursor.stringAt(MediaStore.Images.ImageColumns.DATE_TAKEN)?.toLongOrNull() ?: 0L
                    videoDuration = 0L
                    size = ImageSize().apply {
                        width = cursor.stringAt(MediaStore.MediaColumns.WIDTH)?.toIntOrNull() ?: 0
                        height = cursor.stringAt(MediaStore.MediaColumns.HEIGHT)?.toIntOrNull() ?: 0
                    }
                } else {
                    datetaken = 0
                    videoDuration = 0
                    size = null
                }
            } else if (FileType.isVideo(localUrl)) { // 视频
                if (cursor != null && cursor.moveToFirst()) {
                    datetaken = cursor.stringAt(MediaStore.Images.ImageColumns.DATE_TAKEN)?.toLongOrNull() ?: 0L
                    // DURATION is parsed as Int. A non-numeric value, or one outside Int range,
                    // becomes 0.
                    videoDuration = cursor.stringAt(MediaStore.MediaColumns.DURATION)?.toIntOrNull()?.toLong() ?: 0L
                    size = ImageSize().apply {
                        width = cursor.stringAt(MediaStore.MediaColumns.WIDTH)?.toIntOrNull() ?: 0
                        height = cursor.stringAt(MediaStore.MediaColumns.HEIGHT)?.toIntOrNull() ?: 0
                    }
                } else {
                    datetaken = 0
                    videoDuration = 0
                    size = null
                }
            } else {
                datetaken = 0
                videoDuration = 0
                size = null
            }
        } catch (e: Exception) {
            e(e)
            datetaken = 0
            videoDuration = 0
            size = null
        } finally {
            // The cursor is closed on every path, including after an exception.
            cursor?.close()
            retriever?.release()
            retriever = null
        }
        // This converts datetaken, not the video duration, from milliseconds to whole seconds:
        // 12345 becomes 12, and 0 or negative becomes 0. The value fills both dataTaken and
        // date_taken, while duration takes videoDuration unchanged.
        realDuration = if (datetaken > 0) datetaken / 1000L else 0L
        return CloudImageResponse(
            fsId = fsId,
            path = path,
            md5 = md5,
            serverFileName = fileName,
            serverMTime = mtime,
            serverCTime = ctime,
            size = fileSize,
            resolution = size,
            duration = videoDuration,
            categoryInfo = categoryValue,
            fromType = fileFromType.typeValue,
            dataTaken = realDuration,
            date_taken = realDuration
        )
    }

    @Suppress("TooGenericExceptionCaught")
    private fun Cursor.stringAt(name: String): String? = getColumnIndex(name).takeIf { it >= 0 }?.let {
        try {
            getString(it)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Images ask for four columns and videos add DURATION. The null branch is not reached from
     * parseFileInfo, because getContentUri throws first for other types.
     */
    private fun getProjection(localUrl: String): Array<String>? {
        return when {
            FileType.isImage(localUrl) -> {
                arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.MediaColumns.WIDTH,
                    MediaStore.MediaColumns.HEIGHT
                )
            }

            FileType.isVideo(localUrl) -> {
                arrayOf(
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATE_TAKEN,
                    MediaStore.MediaColumns.WIDTH,
                    MediaStore.MediaColumns.HEIGHT,
                    MediaStore.MediaColumns.DURATION
                )
            }

            else -> {
                null
            }
        }
    }

    /**
     * The single placeholder is bound to localUrl, so a row matches only when its stored DATA path
     * equals localUrl exactly.
     */
    private fun getSelection(localUrl: String): String? {
        return when {
            FileType.isImage(localUrl) -> {
                MediaStore.Images.ImageColumns.DATA + "=?"
            }

            FileType.isVideo(localUrl) -> {
                MediaStore.Video.VideoColumns.DATA + "=?"
            }

            else -> {
                null
            }
        }
    }

    /**
     * The exception for unknown types is caught in parseFileInfo. It is not passed on to
     * doExecute.
     */
    private fun getContentUri(localUrl: String): Uri {
        return when {
            FileType.isImage(localUrl) -> {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }

            FileType.isVideo(localUrl) -> {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }

            else -> {
                throw IllegalArgumentException("unkow media type")
            }
        }
    }
}
