/*
 * Reconciles a per-user local media table with the system media store for one media type.
 * mergeLocalMedias walks both cursors with CursorJoiner on file path. Paths found only in the
 * local table are queued for deletion. Paths found only in the media store are checked by
 * readLocalMedia and turned into ContentValues by buildContentValues, while paths in both are left
 * alone. Pending inserts and deletes are written by flushMediaBatch every 1000 inserts and once at
 * the end, and rows that fail a check are returned as failure strings instead of being inserted.
 */
package com.cyviren.compass.backup.album

import android.content.Context
import android.database.Cursor
import android.database.CursorJoiner
import android.graphics.BitmapFactory
import android.provider.MediaStore
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.invoke
import com.torsavio.united.core.debug.DebugLog
import com.torsavio.united.core.os.storage.StorageUtils
import com.torsavio.united.core.util.file.getMimeType
import com.torsavio.united.core.util.file.isImage
import com.torsavio.united.core.util.file.isVideo
import com.torsavio.united.core.util.time.TimeUtils
import com.cyviren.compass.business.core.utils.SimpleImageExifInfo
import com.cyviren.compass.business.core.utils.getExifInfo
import com.cyviren.compass.business.core.utils.getVastMetaInfo
import com.cyviren.compass.business.widget.MediaTypes
import com.cyviren.compass.cloudimage.model.LocalMediaContract
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The uid picks the per-user local media uri that every insert and delete in flushMediaBatch
 * targets; the context serves storage lookups, EXIF reads and the content resolver.
 */
@Tag("SystemMediaDiffHelper")
class SystemMediaDiffHelper(private val context: Context, val uid: String) {

    /**
     * EXIF date strings carry no zone, so this formatter reads them in the device's default time
     * zone.
     */
    private val exifDateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault())
    /**
     * Video creation_time strings end in a literal Z, so the zone is fixed to GMT rather than
     * taken from the device.
     */
    private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }

    /**
     * Both cursors must be sorted ascending by their path columns, as CursorJoiner requires. This
     * method closes both in its finally block, so callers must not use them afterwards. It returns
     * one string per media store row that could not be read, each the toString of that row's
     * failure detail.
     */
    fun mergeLocalMedias(cursorLeft: Cursor, cursorRight: Cursor, mediaType: MediaTypes): List<String> {
        // Looked up once here and passed to every readLocalMedia call.
        val baseDir = StorageUtils.getDefaultStoragePath(context)
        val errorPaths = arrayListOf<String>()

        val joiner = CursorJoiner(
            cursorLeft, arrayOf(LocalMediaContract.LOCAL_PATH.toString()),
            cursorRight, arrayOf(MediaStore.MediaColumns.DATA)
        )

        val contentValuesList = arrayListOf<android.content.ContentValues>()
        val deletePaths = arrayListOf<String>()
        val insertPaths = arrayListOf<String>()

        var exceptInsertCount = 0
        var exceptInsertFailCount = 0
        val startTime: Long = System.currentTimeMillis()
        // LEFT: path only in the local table, RIGHT: path only in the system media store
        try {
        // BOTH results, where a path is in both tables, fall into the empty else branch, so
        // existing rows are never updated here.
        for (result in joiner) {
            when (result) {
                CursorJoiner.Result.LEFT -> {
                    val indexOld = cursorLeft.getColumnIndex(LocalMediaContract.LOCAL_PATH.toString())
                    // A missing column or a failed read yields null, and that row is then simply
                    // not queued for deletion.
                    val delPath: String? = if (indexOld >= 0) try {
                        cursorLeft.getString(indexOld)
                    } catch (e: Exception) {
                        null
                    } else null
                    if (delPath != null) deletePaths.add(delPath)
                }

                CursorJoiner.Result.RIGHT -> {
                    exceptInsertCount++
                    val (error, data) = readLocalMedia(cursorRight, mediaType, baseDir)
                    // readLocalMedia sets exactly one side of the pair, so a null data value means
                    // error holds the reason.
                    if (data == null) {
                        errorPaths.add(error.toString())
                    } else {
                        // Counts rows that produced data; it is logged as successCount below.
                        ++exceptInsertFailCount
                        contentValuesList.add(buildContentValues(cursorRight, data, mediaType))
                        insertPaths.add(data.path)

                        // Flushing at 1000 caps the buffered rows, and any deletes collected so
                        // far go out in the same flush. For example, 2500 inserts give flushes at
                        // 1000 and 2000, and the final flush carries the last 500.
                        if (contentValuesList.size >= 1000) {
                            flushMediaBatch(mediaType, contentValuesList, insertPaths, deletePaths)
                        }
                    }
                }

                else -> {
                }
            }
        }

        d(
            "exceptInsertCount =$exceptInsertCount successCount=$exceptInsertFailCount " +
                "deletePaths=${deletePaths.size}", "mergeLocalMedias"
        )

        // The final flush writes whatever is left, including deletes when no inserts were made. It
        // runs inside the try block, so the cursors are still closed if it throws.
        flushMediaBatch(mediaType, contentValuesList, insertPaths, deletePaths)
        } finally {
        cursorLeft.close()
        cursorRight.close()
        }

        return d(errorPaths, "mergeLocalMedias")
    }

    /**
     * Writes the buffered inserts and deletes, then clears all three lists. The caller relies on
     * this clearing so that each batch starts empty.
     */
    private fun flushMediaBatch(
        mediaType: MediaTypes,
        contentValuesList: MutableList<android.content.ContentValues>,
        insertPaths: MutableList<String>,
        deletePaths: MutableList<String>
    ) {
        d("insert media mediaType ${mediaType.mediaType} count = ${contentValuesList.size}")

        // Skipping an empty list avoids a resolver call when a batch holds only deletes.
        if (contentValuesList.size > 0) {
            context.contentResolver.invoke {
                LocalMediaContract.LOCAL_MEDIA_URI.invoke(uid) + contentValuesList
            }
        }
        d("delete media  mediaType ${mediaType.mediaType} count = ${deletePaths.size}")
        if (deletePaths.size > 0) {
            // Builds a delete on the uid's local media uri, restricted by LOCAL_PATH to the
            // collected paths.
            val deleteOperator = LocalMediaContract.LOCAL_MEDIA_URI.invoke(uid).delete(context)
            deleteOperator.where(LocalMediaContract.LOCAL_PATH).values(deletePaths)
        }

        contentValuesList.clear()
        insertPaths.clear()
        deletePaths.clear()
    }

    /**
     * Validates one media store row and its file in this order: path, file presence and length,
     * type match, then image size or video duration, taken time, _ID and MIME type. The first
     * failed check returns its MediaFileDetail with a distinct errorCode and a null second value.
     * Only a row that passes every check returns null and a filled MediaFileInfo.
     */
    private fun readLocalMedia(
        cursor: Cursor,
        mediaType: MediaTypes,
        baseDir: String?
    ): Pair<MediaFileDetail?, MediaFileInfo?> {
        val path = getPath(cursor)
        if (path == null) {
            val error = MediaFileDetail(errorCode = 1)
            return error to null
        }

        val file = File(path)
        // Zero-length files are rejected as well as missing ones.
        if (!file.exists() || file.length() <= 0L) {
            val error = MediaFileDetail(
                errorCode = 2,
                path = path,
                exists = file.exists(),
                length = file.length()
            )
            return error to null
        }

        var takenTime: Long
        var width = 0
        var height = 0
        var duration = 0

        // Any type other than TYPE_IMAGE takes the video branch.
        if (mediaType == MediaTypes.TYPE_IMAGE) {
            if (!file.isImage()) {
                val error = MediaFileDetail(
                    errorCode = 4,
                    path = path,
                    mediaType = mediaType.mediaType,
                    mimeType = file.getMimeType(),
                )
                return error to null
            }

            // EXIF is read once here and shared by the taken-time and size lookups.
            val exifInfo = file.getExifInfo(context)
            takenTime = getExifTakenTime(cursor, exifInfo)

            val parsedWidth: Int
            val parsedHeight: Int
            val size = readImageSize(path, cursor, exifInfo)
            parsedWidth = size.first
            parsedHeight = size.second

            // A 300x800 image under /Pictures/ that is not a GIF is rejected here, while the same
            // image under /DCIM/ is kept.
            if (isSmallNonDcimImage(parsedWidth, parsedHeight, path, file)) {
                val error = MediaFileDetail(
                    errorCode = 5,
                    path = path,
                    width = parsedWidth,
                    height = parsedHeight,
                    mimeType = file.getMimeType(),
                    isDCIM = path.contains("/DCIM/", ignoreCase = true)
                )
                return error to null
            }

            width = parsedWidth
            height = parsedHeight
        } else {
            if (!file.isVideo()) {
                val error = MediaFileDetail(
                    errorCode = 4,
                    path = path,
                    mediaType = mediaType.mediaType,
                    mimeType = file.getMimeType()
                )
                return error to null
            }

            val json = readVideoMetadata(file)
            duration = getVideoDuration(json, cursor)
            // getVideoDuration returns 0 when neither the cursor nor the metadata gives a positive
            // value, so such videos stop here.
            if (duration <= 0) {
                val error = MediaFileDetail(
                    errorCode = 6,
                    path = path,
                    duration = duration
                )
                return error to null
            }

            takenTime = getVideoCreationTime(json, cursor)
        }

        // Both branches already fall back to the media store dates, so a negative value means
        // datetaken and date_added were also unusable. For example, if both are missing the result
        // is -1 * 1000 = -1000.
        if (takenTime < 0) {
            // These values are gathered only for the error detail, and the EXIF read is repeated
            // for that purpose.
            val dbTime = getDateTakenOrAdded(cursor, MediaTypes.TYPE_IMAGE)
            val exifTime = file.getExifInfo(context)?.dateTime
            val error = MediaFileDetail(
                errorCode = 7,
                path = path,
                dbTakenTime = dbTime,
                exifTakenTime = exifTime,
            )
            return error to null
        }

        // A blank, missing or non-numeric _ID rejects the row, because toLong failures are caught
        // and turned into null.
        val localId = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
            .takeIf { it >= 0 }?.let { index ->
                try {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong()
                } catch (e: Exception) {
                    null
                }
            } ?: run {
            val error = MediaFileDetail(
                errorCode = 8,
                path = path
            )
            return error to null
        }

        // The media store SIZE is preferred; when it is absent or unparseable, the on-disk length
        // is used.
        val fileSize = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
            .takeIf { it >= 0 }?.let { index ->
                try {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong()
                } catch (e: Exception) {
                    null
                }
            } ?: file.length()

        // The calendar later supplies the YEAR, MONTH and DAY columns.
        val calendar = TimeUtils.toCalendar(takenTime)

        // A blank MIME type from the cursor is treated like a missing one and replaced by a guess
        // from the file.
        val mimeType = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
            .takeIf { it >= 0 }?.let { index ->
                try {
                    cursor.getString(index)
                } catch (e: Exception) {
                    null
                }
            }?.takeIf { it.isNotBlank() } ?: file.getMimeType()

        if (mimeType == null) {
            val error = MediaFileDetail(
                errorCode = 9,
                path = path,
                mediaType = mediaType.mediaType,
                mimeType = file.getMimeType()
            )
            return error to null
        }

        val data = MediaFileInfo(
            path = path,
            localId = localId,
            size = fileSize,
            takenTime = takenTime,
            calendar = calendar,
            width = width,
            height = height,
            mimeType = mimeType,
            duration = duration,
            fileName = file.name,
            fileSuffix = PathUtils.getFileNameSuffix(path)
        )

        return null to data
    }

    /**
     * Small means either side is under 400 pixels. DCIM paths and files whose MIME type ends in
     * GIF are never treated as small, and a null MIME type counts as not GIF.
     */
    private fun isSmallNonDcimImage(width: Int, height: Int, path: String, file: File): Boolean {
        return (width < 400 || height < 400) && !path.contains("/DCIM/", ignoreCase = true) &&
            file.getMimeType()?.endsWith("GIF", ignoreCase = true) != true
    }

    /**
     * Returns null when the DATA column is absent or cannot be read.
     */
    private fun getPath(cursor: Cursor): String? {
        return cursor.getColumnIndex(MediaStore.MediaColumns.DATA).takeIf { it >= 0 }?.let { pathIndex ->
            try {
                cursor.getString(pathIndex)
            } catch (ignored: Exception) {
                null
            }
        }
    }

    /**
     * Uses the EXIF date when it parses to a positive time; otherwise it falls back to the media
     * store date. Parse failures are reported but not thrown.
     */
    private fun getExifTakenTime(cursor: Cursor, exifInfo: SimpleImageExifInfo?): Long {
        val exifTime = exifInfo?.dateTime?.let { dateStr ->
            try {
                exifDateFormat.parse(dateStr)?.time
            } catch (e: Exception) {
                DebugLog.reportException(e)
                null
            }
        }
        return if (exifTime != null && exifTime > 0) exifTime else getDateTakenOrAdded(cursor, MediaTypes.TYPE_IMAGE)
    }

    /**
     * Each side is taken from EXIF first, then from the cursor's width or height column when EXIF
     * gives zero or less; unparseable values count as 0. The orientation column then decides
     * whether the sides swap.
     */
    private fun readImageSize(path: String, cursor: Cursor, exifInfo: SimpleImageExifInfo?): Pair<Int, Int> {
        var width = exifInfo?.width ?: 0
        var height = exifInfo?.height ?: 0

        if (width <= 0) {
            width = cursor.getColumnIndex("width").takeIf { it >= 0 }?.let { index ->
                try {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } ?: 0
        }

        if (height <= 0) {
            height = cursor.getColumnIndex("height").takeIf { it >= 0 }?.let { index ->
                try {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } ?: 0
        }

        // Both sides must be known to skip decoding; a single known side still leads to reading
        // the file header.
        if (width > 0 && height > 0) {
            val orientation = cursor.getColumnIndex("orientation").takeIf { it >= 0 }
                ?.let { index ->
                    try {
                        cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt()
                    } catch (e: Exception) {
                        null
                    }
                } ?: 0
            return orientedSize(orientation, width, height)
        }

        // Neither exif nor the media store knows the size: read it from the file header
        val options = BitmapFactory.Options().apply {
            // Only the bounds are decoded, so no pixel memory is allocated. If decoding fails,
            // outWidth and outHeight stay at -1, and the image then counts as small unless its
            // path is in DCIM or it is a GIF.
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(path, options)

        val orientation = cursor.getColumnIndex("orientation").takeIf { it >= 0 }
            ?.let { index ->
                try {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } ?: 0
        return orientedSize(orientation, options.outWidth, options.outHeight)
    }

    // Rotated by 90 or 270 degrees, width and height swap
    private fun orientedSize(orientation: Int, width: Int, height: Int): Pair<Int, Int> {
        // For example, orientation 90 with 3000 by 4000 gives 4000 by 3000. Any other value,
        // including 0 for a missing column, keeps the order.
        return if (orientation == 90 || orientation == 270) {
            height to width
        } else {
            width to height
        }
    }

    /**
     * Maps a validated row to the local table's columns. Image sizes come from MediaFileInfo,
     * while video sizes are parsed from the cursor's resolution column, because the video branch
     * of readLocalMedia leaves width and height at 0. Types other than image and video get no
     * category or size columns.
     */
    private fun buildContentValues(
        cursor: Cursor,
        data: MediaFileInfo,
        mediaType: MediaTypes
    ): android.content.ContentValues {
        return ContentValues {
            LocalMediaContract.LOCAL_PATH - data.path
            LocalMediaContract.FILE_SIZE - data.size
            LocalMediaContract.SUFFIX_NAME - data.fileSuffix
            if (mediaType == MediaTypes.TYPE_IMAGE) {
                LocalMediaContract.CATEGORY - MediaTypes.TYPE_IMAGE.mediaType
                LocalMediaContract.IMAGE_WIDTH - data.width
                LocalMediaContract.IMAGE_HEIGHT - data.height
            } else if (mediaType == MediaTypes.TYPE_VIDEO) {
                LocalMediaContract.CATEGORY - MediaTypes.TYPE_VIDEO.mediaType
                val resolution = cursor.getColumnIndex("resolution")
                    .takeIf { it >= 0 }?.let { index ->
                        try {
                            cursor.getString(index)
                        } catch (e: Exception) {
                            null
                        }
                    }
                // For example, "1920x1080" gives 1920 and 1080, while null or unparseable text
                // gives 0 for the affected side.
                val videoSize = resolution.parseResolution()
                LocalMediaContract.IMAGE_WIDTH - videoSize.first
                LocalMediaContract.IMAGE_HEIGHT - videoSize.second
            }
            LocalMediaContract.DATE_TAKEN - data.takenTime
            // date_added and date_modified are copied unconverted into the seconds columns, with 0
            // when absent or unparseable.
            LocalMediaContract.LOCAL_CTIME_SECOND - (
                cursor.getColumnIndex("date_added").takeIf { it >= 0 }
                    ?.let { index ->
                        try {
                            cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong()
                        } catch (e: Exception) {
                            null
                        }
                    } ?: 0L
                )
            LocalMediaContract.LOCAL_MTIME_SECOND - (
                cursor.getColumnIndex("date_modified").takeIf { it >= 0 }
                    ?.let { index ->
                        try {
                            cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong()
                        } catch (e: Exception) {
                            null
                        }
                    } ?: 0L
                )
            LocalMediaContract.YEAR - data.calendar[Calendar.YEAR]
            // Calendar months count from 0, so January is stored as 1.
            LocalMediaContract.MONTH - (data.calendar[Calendar.MONTH] + 1)
            LocalMediaContract.DAY - data.calendar[Calendar.DAY_OF_MONTH]
            LocalMediaContract.FILE_NAME - data.fileName
            LocalMediaContract.DURATION - data.duration
            // New rows start with no hash, an empty encrypted hash and a calc state of 0.
            LocalMediaContract.MD5 - null
            LocalMediaContract.MD5_ENCRYPT - ""
            LocalMediaContract.MD5_CALC_STATE - 0
            // A missing bucket name is stored as an empty string and a missing bucket id as "0".
            LocalMediaContract.BUCKET_NAME - (
                cursor.getColumnIndex("bucket_display_name")
                    .takeIf { it >= 0 }?.let { index ->
                        try {
                            cursor.getString(index)
                        } catch (e: Exception) {
                            null
                        }
                    } ?: ""
                )
            LocalMediaContract.BUCKET_ID - (
                cursor.getColumnIndex("bucket_id").takeIf { it >= 0 }
                    ?.let { index ->
                        try {
                            cursor.getString(index)
                        } catch (e: Exception) {
                            null
                        }
                    } ?: "0"
                )
        }
    }

    /**
     * Prefers datetaken, which is used as is in milliseconds. Only when it is absent, empty or
     * non-numeric does it fall back to date_added scaled by 1000; for example, a date_added of "5"
     * gives 5000.
     */
    private fun getDateTakenOrAdded(cursor: Cursor, mediaType: MediaTypes): Long {
        val dateTaken = cursor.getColumnIndex("datetaken").takeIf { it >= 0 }
            ?.let { index ->
                try {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toLong()
                } catch (e: Exception) {
                    null
                }
            } ?: -1L
        if (dateTaken != -1L) {
            return dateTaken
        }

        // date_added is stored in seconds
        return (cursor.getColumnIndex("date_added").takeIf { it >= 0 }
            ?.let { timeIndex ->
                try {
                    cursor.getString(timeIndex)?.takeIf { it.isNotEmpty() }?.toLong()
                } catch (e: Exception) {
                    null
                }
            } ?: -1L) * 1000
    }

    /**
     * The cursor's duration column wins when it is positive. Otherwise duration_ms from the
     * metadata is used, and a missing key or null json gives 0.
     */
    private fun getVideoDuration(json: JSONObject?, cursor: Cursor): Int {
        val durationFromCursor = cursor.getColumnIndex("duration").takeIf { it >= 0 }
            ?.let { index ->
                try {
                    cursor.getString(index)?.takeIf { it.isNotEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } ?: 0

        return durationFromCursor.takeIf { it > 0 } ?: try {
            json?.getInt("duration_ms") ?: 0
        } catch (e: Exception) {
            DebugLog.reportException(e)
            0
        }
    }

    /**
     * Returns the "file" object of the metadata JSON. It returns null when the file is gone, when
     * no metadata comes back, or when the text is not JSON holding that object.
     */
    private fun readVideoMetadata(file: File): JSONObject? {
        return if (file.exists()) {
            val metaInfo = file.getVastMetaInfo(null) ?: return null
            try {
                JSONObject(metaInfo).getJSONObject("file")
            } catch (e: Exception) {
                DebugLog.reportException(e)
                null
            }
        } else {
            null
        }
    }

    /**
     * Falls back to the media store date when there is no metadata, when creation_time is missing
     * or unparseable, or when it parses to zero or less.
     */
    private fun getVideoCreationTime(json: JSONObject?, cursor: Cursor): Long {
        if (json == null) {
            return getDateTakenOrAdded(cursor, MediaTypes.TYPE_VIDEO)
        }

        return try {
            isoDateFormat.parse(json.getString("creation_time"))?.time
        } catch (e: Exception) {
            DebugLog.reportException(e)
            null
        }.takeIf { it != null && it > 0 } ?: getDateTakenOrAdded(cursor, MediaTypes.TYPE_VIDEO)
    }

    /**
     * Splits on a lowercase x, and any parts beyond the second are ignored.
     */
    private fun String?.parseResolution(): Pair<Int, Int> {
        val parts = this?.split("x")
        val width = parts?.getOrNull(0)?.toIntOrNull() ?: 0
        val height = parts?.getOrNull(1)?.toIntOrNull() ?: 0

        return width to height
    }
}
