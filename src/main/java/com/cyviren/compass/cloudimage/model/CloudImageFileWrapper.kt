/*
 * Turns one row of a cursor, with columns named by CloudMediaContract, into a plain CloudFile.
 * Each column is looked up by name, read as text and parsed by hand, so a missing column, null,
 * empty text or a bad number yields null for that field instead of an exception. Nulls then become
 * defaults: 0, empty strings, or the category, from-type and offline-status fallbacks. The
 * companion holds a single shared instance used only as a factory, and createFormCursor keeps no
 * state between rows, so one object can serve every row.
 */
package com.cyviren.compass.cloudimage.model

import android.database.Cursor
import android.text.TextUtils
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.db.cloudfile.model.FileFromType
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.extension.Tag

@Tag("CloudImageFileWrapper")
class CloudImageFileWrapper : CloudFile() {

    // Every column is optional: a missing, empty or unparsable value falls back to a default.
    override fun createFormCursor(cursor: Cursor): CloudFile {
        val name = CloudMediaContract.FILE_NAME

        // getColumnIndex gives -1 for an unknown column; takeIf turns that into null, so the read
        // is skipped instead of failing.
        val fileName = cursor.getColumnIndex(name.toString()).takeIf { it >= 0 }?.let {
            try {
                cursor.getString(it)
            } catch (e: Exception) {
                null
            }
        }

        val fileSize = CloudMediaContract.FILE_SIZE
        val fileSizeValue = cursor.getColumnIndex(fileSize.toString()).takeIf { it >= 0 }?.let {
            try {
                // Text is parsed here: "1024" becomes 1024L, "" becomes null without parsing, and
                // "12ab" throws NumberFormatException, caught below as null; a null size ends up
                // as 0L.
                cursor.getString(it).takeUnless { it.isNullOrEmpty() }?.toLong()
            } catch (e: Exception) {
                null
            }
        }

        val duration = CloudMediaContract.DURATION
        // Duration uses the same text-to-Long path and is applied as 0 when absent.
        val durationValue = cursor.getColumnIndex(duration.toString()).takeIf { it >= 0 }?.let {
            try {
                cursor.getString(it).takeUnless { it.isNullOrEmpty() }?.toLong()
            } catch (e: Exception) {
                null
            }
        }

        val serverPath = CloudMediaContract.SERVER_PATH
        val serverPathValue = cursor.getColumnIndex(serverPath.toString()).takeIf { it >= 0 }?.let {
            try {
                cursor.getString(it)
            } catch (e: Exception) {
                null
            }
        }

        val fileMd5 = CloudMediaContract.FILE_MD5
        val fileMd5Value = cursor.getColumnIndex(fileMd5.toString()).takeIf { it >= 0 }?.let {
            try {
                cursor.getString(it)
            } catch (e: Exception) {
                null
            }
        }

        val fsId = CloudMediaContract.FS_ID
        val fsIdValue = cursor.getColumnIndex(fsId.toString()).takeIf { it >= 0 }?.let {
            try {
                cursor.getString(it)
            } catch (e: Exception) {
                null
            }
        }

        val serverMTime = CloudMediaContract.SERVER_MTIME_SECOND
        // Server times are kept as Long seconds parsed from text; a missing or unparsable value is
        // later set to 0.
        val serverMTimeValue = cursor.getColumnIndex(serverMTime.toString()).takeIf { it >= 0 }?.let {
            try {
                cursor.getString(it).takeUnless { it.isNullOrEmpty() }?.toLong()
            } catch (e: Exception) {
                null
            }
        }

        val serverCTime = CloudMediaContract.SERVER_CTIME_SECOND
        val serverCTimeValue = cursor.getColumnIndex(serverCTime.toString()).takeIf { it >= 0 }?.let {
            try {
                cursor.getString(it).takeUnless { it.isNullOrEmpty() }?.toLong()
            } catch (e: Exception) {
                null
            }
        }

        val imageWidth = CloudMediaContract.IMAGE_WIDTH
        // Width and height parse to Int, so a value beyond Int range such as "3000000000" fails
        // parsing and becomes 0.
        val imageWidthValue = cursor.getColumnIndex(imageWidth.toString()).takeIf { it >= 0 }?.let {
            try {
                cursor.getString(it).takeUnless { it.isNullOrEmpty() }?.toInt()
            } catch (e: Exception) {
                null
            }
        }

        val imageHeight = CloudMediaContract.IMAGE_HEIGHT
        val imageHeightValue = cursor.getColumnIndex(imageHeight.toString()).takeIf { it >= 0 }?.let {
            try {
                cursor.getString(it).takeUnless { it.isNullOrEmpty() }?.toInt()
            } catch (e: Exception) {
                null
            }
        }

        val category = CloudMediaContract.CATEGORY
        // Unlike the other numeric fields, the fallback 3 is applied right here, so categoryValue
        // is never null when assigned below.
        val categoryValue = cursor.getColumnIndex(category.toString()).takeIf { it >= 0 }?.let {
            try {
                cursor.getString(it).takeUnless { it.isNullOrEmpty() }?.toInt()
            } catch (e: Exception) {
                null
            }
        } ?: 3

        val fromType = CloudMediaContract.FROM_TYPE
        // Falls back to FileFromType.TYPE_DEFAULT's value when the column is missing, empty or not
        // an integer.
        val fromTypeValue =  cursor.getColumnIndex(fromType.toString()).takeIf { it >= 0 }?.let {
            try {
                cursor.getString(it).takeUnless { it.isNullOrEmpty() }?.toInt()
            } catch (e: Exception) {
                null
            }
        } ?: FileFromType.TYPE_DEFAULT.typeValue

        val offlineStatus = CloudMediaContract.OFFLINE_STATUS
        // Falls back to OfflineStatus.STATUS_DEFAULT's status under the same conditions.
        val offlineStatusValue = cursor.getColumnIndex(offlineStatus.toString()).takeIf { it >= 0 }?.let {
            try {
                cursor.getString(it).takeUnless { it.isNullOrEmpty() }?.toInt()
            } catch (e: Exception) {
                null
            }
        } ?: OfflineStatus.STATUS_DEFAULT.status

        // fileName is the only value passed through unchanged and can stay null; the second
        // argument is fixed at 0, and a missing path, md5 or fs id becomes an empty string.
        return CloudFile(
            fileName, 0, fileSizeValue ?: 0L, serverPathValue ?: "", fileMd5Value ?: "", fsIdValue ?: ""
        ).apply {
            this.serverMTime = serverMTimeValue ?: 0
            this.serverCTime = serverCTimeValue ?: 0
            mImageWidth = imageWidthValue ?: 0
            mImageHeight = imageHeightValue ?: 0
            // Year, month and day are read inside apply with the same lookup-and-parse pattern,
            // each defaulting to 0.
            mYear = cursor.getColumnIndex(CloudMediaContract.YEAR.toString()).takeIf { it >= 0 }?.let {
                try {
                    cursor.getString(it).takeUnless { it.isNullOrEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } ?: 0
            mMonth = cursor.getColumnIndex(CloudMediaContract.MONTH.toString()).takeIf { it >= 0 }?.let {
                try {
                    cursor.getString(it).takeUnless { it.isNullOrEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } ?: 0
            mDay = cursor.getColumnIndex(CloudMediaContract.DAY.toString()).takeIf { it >= 0 }?.let {
                try {
                    cursor.getString(it).takeUnless { it.isNullOrEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } ?: 0
            // The parent is derived from the server path, with an empty path substituted when none
            // was read; if the resulting parent path is empty, parent is left untouched.
            val parentPath = PathUtils.getParentPath(serverPathValue ?: "")
            if (!TextUtils.isEmpty(parentPath)) {
                parent = CloudFile(parentPath)
            }
            this.category = categoryValue
            this.duration = durationValue ?: 0
            this.fromType = fromTypeValue
            this.offlineStatus = offlineStatusValue
        }
    }

    companion object {
        /**
         * factory, instance() and getInstance() all hand out this same object.
         */
        private val FACTORY = CloudImageFileWrapper()
        val factory = FACTORY

        fun instance(): CloudImageFileWrapper = FACTORY

        fun getInstance(): CloudImageFileWrapper = FACTORY
    }
}
