/*
 * Reads and writes per-user cloud media, image-tag and tag-config tables through content URIs
 * built from the uid. observeMediaDurations turns the media rows for a set of fs ids into a map of
 * fs id to (duration, offline status), and passes each non-null map to the caller through
 * deliverMap. The two count methods each run a filtered query that returns a single row. Deletion
 * cascades: deleteCloudImages removes media rows, then the cloud-file rows reached through the
 * bduss, then the tag rows via deleteImageTags. Every bulk write or delete returns early on empty
 * input.
 */
package com.cyviren.compass.cloudimage.domain

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import androidx.lifecycle.LifecycleOwner
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.jaldevel.drive.db.cloudfile.model.FileFromType
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.extension.count
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.database.extension.fetchMap
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.database.extension.toOne
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.invoke
import com.torsavio.united.core.os.cursor.joinNonBlankAnd
import com.cyviren.compass.business.widget.MediaTypes
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.tag.model.ImageTagConfigContract
import com.cyviren.compass.cloudimage.tag.model.ImageTagContract

@Tag("DefaultCloudImageRepository")
class DefaultCloudImageRepository : CloudImageRepository {
    /**
     * The result callback is reached only through deliverMap, so it is invoked only when the
     * observed map is non-null.
     */
    override fun observeMediaDurations(
        owner: LifecycleOwner,
        uid: String,
        currentFsIds: Collection<Long>,
        result: (Map<Long, Pair<Long, Int>>) -> Unit
    ) {
        (CloudMediaContract.CLOUD_MEDIA_URI(uid).select(
            CloudMediaContract.FS_ID,
            CloudMediaContract.DURATION,
            CloudMediaContract.OFFLINE_STATUS
        ).where(CloudMediaContract.FS_ID) inside currentFsIds)
            .fetchMap(owner, true) {
                // Unreadable or empty values fall back to 0
                val fsIdIndex = getColumnIndex(CloudMediaContract.FS_ID.toString())
                // getColumnIndex returns -1 for an absent column, which also leads to 0. For
                // example, the text "12a" makes toLong throw, the exception is caught, and such a
                // row is keyed under fs id 0.
                val fsId = (if (fsIdIndex >= 0) {
                    try {
                        getString(fsIdIndex)?.takeIf { value -> value.isNotEmpty() }?.toLong()
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }) ?: 0L
                val durationIndex = getColumnIndex(CloudMediaContract.DURATION.toString())
                val duration = (if (durationIndex >= 0) {
                    try {
                        getString(durationIndex)?.takeIf { value -> value.isNotEmpty() }?.toLong()
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }) ?: 0L
                val offlineStatusIndex = getColumnIndex(CloudMediaContract.OFFLINE_STATUS.toString())
                val offlineStatus = (if (offlineStatusIndex >= 0) {
                    try {
                        // The value is parsed as an Int, so a stored number beyond Int range
                        // throws and becomes 0.
                        getString(offlineStatusIndex)?.takeIf { value -> value.isNotEmpty() }?.toInt()
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }) ?: 0
                fsId to (duration to offlineStatus)
            }
            .observe(owner) { deliverMap(result, it) }
    }

    override fun deleteCloudImages(
        context: Context,
        uid: String,
        bduss: String,
        fsids: Collection<Long>
    ) {
        // Returning early keeps an empty collection from reaching any of the three deletes below.
        if (fsids.isEmpty()) return
        CloudMediaContract.CLOUD_MEDIA_URI(uid).delete(context).where(CloudMediaContract.FS_ID).values(fsids)
        // The cloud-file table is addressed by bduss while the other two use uid. The order is
        // media rows, then cloud-file rows, then tag rows.
        CloudFileDao(bduss).deleteByFsIds(context, fsids)
        deleteImageTags(context, uid, fsids)
    }

    override fun deleteImageTags(
        context: Context,
        uid: String,
        fsids: Collection<Long>
    ) {
        if (fsids.isEmpty()) return
        ImageTagContract.tagsUri(uid).delete(context).where(ImageTagContract.FS_ID).values(fsids)
    }

    /**
     * Counts image rows whose server ctime is strictly after sinceTime: with sinceTime 100, a row
     * at 100 is excluded and a row at 101 is counted. sinceTime must use the same unit as
     * SERVER_CTIME_SECOND.
     */
    override fun countImagesSinceTime(context: Context, uid: String, sinceTime: Long): Int {
        return CloudMediaContract.CLOUD_MEDIA_URI(uid).select(CloudMediaContract.FS_ID)
            .singleWhere(
                listOf(
                    "${CloudMediaContract.CATEGORY} = ${MediaTypes.TYPE_IMAGE.mediaType}",
                    "${CloudMediaContract.SERVER_CTIME_SECOND} > $sinceTime"
                )
                    .joinNonBlankAnd()
            )
            .count(context)
    }

    /**
     * The caller receives a Cursor, possibly null, and must close it. Each row pairs a tag id, its
     * per-language names and IS_SHOW with the media's fs id, path, date taken and MD5, ordered by
     * descending TAG_ID.
     */
    override fun queryImageTagCursor(context: Context, uid: String): Cursor? {
        return ImageTagContract.tagMediaUri(uid).select(
            ImageTagContract.TAG_ID,
            ImageTagConfigContract.TAG_NAME_EN,
            ImageTagConfigContract.TAG_NAME_ES,
            ImageTagConfigContract.TAG_NAME_HI,
            ImageTagConfigContract.TAG_NAME_ID,
            ImageTagConfigContract.TAG_NAME_JA,
            ImageTagConfigContract.TAG_NAME_KO,
            ImageTagConfigContract.TAG_NAME_RU,
            ImageTagConfigContract.TAG_NAME_TH,
            ImageTagConfigContract.TAG_NAME_AR,
            ImageTagConfigContract.IS_SHOW,
            CloudMediaContract.FS_ID,
            CloudMediaContract.SERVER_PATH,
            CloudMediaContract.DATE_TAKEN,
            CloudMediaContract.FILE_MD5
        ).desc(ImageTagContract.TAG_ID).toCursor(context)
    }

    override fun insertImageTagConfigs(
        context: Context,
        uid: String,
        contentValues: List<ContentValues>
    ) {
        if (contentValues.isEmpty()) return
        context.contentResolver {
            // The stored config is replaced: the old rows are deleted, then the new ones inserted.
            -ImageTagConfigContract.configUri(uid)
            ImageTagConfigContract.configUri(uid) + contentValues
        }
    }

    /**
     * Unlike insertImageTagConfigs, no delete step precedes this insert.
     */
    override fun insertImageTags(context: Context, uid: String, contentValues: List<ContentValues>) {
        if (contentValues.isEmpty()) return
        context.contentResolver {
            ImageTagContract.tagsUri(uid) + contentValues
        }
    }

    override fun countVideosSinceTime(
        context: Context,
        uid: String,
        sinceTime: Long
    ): Pair<Int, Int>? {
        // COUNT skips NULLs, and "x OR NULL" is NULL unless x is true, so each COUNT tallies only
        // the rows where its comparison holds. For example, FROM_TYPE values [transfer-save,
        // transfer-save, other] give a transfer count of 2 and an upload count of 1. A row whose
        // FROM_TYPE is NULL is counted in neither.
        return CloudMediaContract.CLOUD_MEDIA_URI(uid).select(
            Column("COUNT(${CloudMediaContract.FROM_TYPE} = ${FileFromType.TYPE_TRANSFER_SAVE.typeValue} OR NULL)").AS("transfer_count"),
            Column("COUNT(${CloudMediaContract.FROM_TYPE} != ${FileFromType.TYPE_TRANSFER_SAVE.typeValue} OR NULL)").AS("upload_count")
        ).singleWhere(
            listOf(
                "${CloudMediaContract.CATEGORY} = ${MediaTypes.TYPE_VIDEO.mediaType}",
                "${CloudMediaContract.SERVER_CTIME_SECOND} > $sinceTime"
            ).joinNonBlankAnd()
        ).toOne(context) {
            // Unreadable or empty values fall back to 0
            val transferIndex = getColumnIndex("transfer_count")
            val transferCount = (if (transferIndex >= 0) {
                try {
                    getString(transferIndex)?.takeIf { value -> value.isNotEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }) ?: 0
            val uploadIndex = getColumnIndex("upload_count")
            val uploadCount = (if (uploadIndex >= 0) {
                try {
                    getString(uploadIndex)?.takeIf { value -> value.isNotEmpty() }?.toInt()
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }) ?: 0
            // The first value is the transfer-save count and the second is the count of every
            // other non-null from type.
            transferCount to uploadCount
        }
    }

    /**
     * Null emissions are dropped here, so the caller's callback never receives null.
     */
    private fun deliverMap(
        result: (Map<Long, Pair<Long, Int>>) -> Unit,
        map: Map<Long, Pair<Long, Int>>?
    ) {
        if (map == null) return
        result(map)
    }
}
