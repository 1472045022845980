/*
 * Turns one row of a local media cursor into a `CloudFile`, reading each column by name and
 * parsing its text into the numeric fields. A column that is absent, empty or not a number leaves
 * that field at its default: 0 for numbers, an empty path, or category 3. The companion holds one
 * shared instance that acts only as a factory. `createFormCursor` builds and returns a new plain
 * `CloudFile` rather than a `LocalMediaFileWrapper`.
 */
package com.cyviren.compass.cloudimage.model

import android.database.Cursor
import android.text.TextUtils
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.extension.Tag

/**
 * 本地媒体文件
 *
 */
@Tag("LocalMediaFileWrapper")
class LocalMediaFileWrapper : CloudFile() {
    /**
     * The one instance is created eagerly, and `factory`, `getInstance()` and `instance()` all
     * return that same object.
     */
    companion object {
        private val FACTORY = LocalMediaFileWrapper()

        val factory: LocalMediaFileWrapper get() = FACTORY

        fun getInstance(): LocalMediaFileWrapper {
            return FACTORY
        }

        fun instance(): LocalMediaFileWrapper = FACTORY
    }

    /**
     * Each block looks up its column with `getColumnIndex`, which gives -1 when the cursor lacks
     * the column, so that block is skipped. Values are read with `getString` and parsed, so
     * numbers stored as text are handled too. Any exception is caught per field, so one bad column
     * never stops the row from being built.
     */
    override fun createFormCursor(cursor: Cursor): CloudFile {

        var fileName: String? = null
        var duration = 0L
        var localPath: String? = null
        var fileSize: Long? = null
        var serverMtime = 0L
        var serverCtime = 0L
        var imageWidth = 0
        var imageHeight = 0
        // Category 3 is used when the column is missing, empty or not an integer. The catch block
        // below resets it to the same value.
        var category = 3
        var year = 0
        var month = 0
        var day = 0

        var index = cursor.getColumnIndex(LocalMediaContract.FILE_NAME.toString())
        if (index >= 0) {
            try {
                fileName = cursor.getString(index)
            } catch (e: Exception) {
            }
        }

        // A null or empty string leaves `fileSize` null, and a parse failure also sets it to null.
        // Example: "abc" makes `toLong()` throw, so the size stays null and then becomes 0 below.
        index = cursor.getColumnIndex(LocalMediaContract.FILE_SIZE.toString())
        if (index >= 0) {
            try {
                cursor.getString(index)?.let {
                    if (it.isNotEmpty()) {
                        fileSize = it.toLong()
                    }
                }
            } catch (e: Exception) {
                fileSize = null
            }
        }
        // Forcing 0 here is what keeps the `fileSize!!` in the constructor call from throwing.
        if (fileSize == null) {
            fileSize = 0
        }

        // `toLong()` throws before anything is assigned, so on bad input `duration` keeps its 0
        // default without an explicit reset.
        index = cursor.getColumnIndex(LocalMediaContract.DURATION.toString())
        if (index >= 0) {
            try {
                cursor.getString(index)?.let {
                    if (it.isNotEmpty()) {
                        duration = it.toLong()
                    }
                }
            } catch (e: Exception) {
                // 不处理
            }
        }

        index = cursor.getColumnIndex(LocalMediaContract.LOCAL_PATH.toString())
        if (index >= 0) {
            try {
                localPath = cursor.getString(index)
            } catch (e: Exception) {
                localPath = null
            }
        }
        // An empty string, not null, is passed on, so `localUrl`, the constructor and
        // `getParentPath` always receive a non-null path.
        if (localPath == null) {
            localPath = ""
        }

        // The local modification seconds are copied unchanged into `serverMtime`, with no unit
        // conversion. The creation time below is handled the same way.
        index = cursor.getColumnIndex(LocalMediaContract.LOCAL_MTIME_SECOND.toString())
        if (index >= 0) {
            try {
                val localMtime = cursor.getString(index)
                if (!localMtime.isNullOrEmpty()) {
                    serverMtime = localMtime.toLong()
                }
            } catch (e: Exception) {
                serverMtime = 0
            }
        }

        index = cursor.getColumnIndex(LocalMediaContract.LOCAL_CTIME_SECOND.toString())
        if (index >= 0) {
            try {
                val serverCtimeStr = cursor.getString(index)
                if (!serverCtimeStr.isNullOrEmpty()) {
                    serverCtime = serverCtimeStr.toLong()
                }
            } catch (e: Exception) {
                serverCtime = 0
            }
        }

        // Width and height must be plain integers: "1080" gives 1080, while "1080.0" throws and
        // falls back to 0.
        index = cursor.getColumnIndex(LocalMediaContract.IMAGE_WIDTH.toString())
        if (index >= 0) {
            try {
                val width = cursor.getString(index)
                if (!width.isNullOrEmpty()) {
                    imageWidth = width.toInt()
                }
            } catch (e: Exception) {
                imageWidth = 0
            }
        }

        index = cursor.getColumnIndex(LocalMediaContract.IMAGE_HEIGHT.toString())
        if (index >= 0) {
            try {
                val height = cursor.getString(index)
                if (!height.isNullOrEmpty()) {
                    imageHeight = height.toInt()
                }
            } catch (e: Exception) {
                imageHeight = 0
            }
        }


        index = cursor.getColumnIndex(LocalMediaContract.CATEGORY.toString())
        if (index >= 0) {
            try {
                val categoryStr = cursor.getString(index)
                if (!categoryStr.isNullOrEmpty()) {
                    category = categoryStr.toInt()
                }
            } catch (e: Exception) {
                category = 3
            }
        }

        // The second argument and the last two strings are fixed values. Only the name, size and
        // path come from the row.
        val file = CloudFile(fileName, 0, fileSize!!, localPath, "", "")
        file.localUrl = localPath
        file.serverCTime = serverCtime
        file.serverMTime = serverMtime

        file.mImageWidth = imageWidth
        file.mImageHeight = imageHeight

        // A parent is attached only when the derived parent path is non-empty. Otherwise `parent`
        // is left as the constructor set it.
        val parentPath = PathUtils.getParentPath(localPath)
        if (!TextUtils.isEmpty(parentPath)) {
            file.parent = CloudFile(parentPath)
        }
        file.category = category
        file.duration = duration

        // Year, month and day are read after the other fields are set. Each defaults to 0 when its
        // column is missing, empty or not an integer.
        index = cursor.getColumnIndex(LocalMediaContract.YEAR.toString())
        if (index >= 0) {
            try {
                val yearStr = cursor.getString(index)
                if (!yearStr.isNullOrEmpty()) {
                    year = yearStr.toInt()
                }
            } catch (e: Exception) {
                year = 0
            }
        }
        file.mYear = year

        index = cursor.getColumnIndex(LocalMediaContract.MONTH.toString())
        if (index >= 0) {
            try {
                val monthStr = cursor.getString(index)
                if (!monthStr.isNullOrEmpty()) {
                    month = monthStr.toInt()
                }
            } catch (e: Exception) {
                month = 0
            }
        }
        file.mMonth = month

        index = cursor.getColumnIndex(LocalMediaContract.DAY.toString())
        if (index >= 0) {
            try {
                val dayStr = cursor.getString(index)
                if (!dayStr.isNullOrEmpty()) {
                    day = dayStr.toInt()
                }
            } catch (e: Exception) {
                day = 0
            }
        }
        file.mDay = day

        return file
    }
}
