/*
 * Turns the current row of a cursor into a RecentlyWatchedVideo that carries a nested
 * ShareResourceDataItem. Columns come from the play-record, resource, file and YouTube-info
 * contracts, so the query behind the cursor needs to join them into one row. The caller positions
 * the cursor on a row first. The three read helpers return null when a column is absent or
 * unreadable, and each call site swaps that null for its own default. Because of this, a partial
 * row still yields a complete object.
 */
package com.cyviren.compass.shareresource.util

import android.database.Cursor
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.kotlin.database.Column
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareFileContract
import com.cyviren.compass.dynamic.business.db.shareresource.model.SharePlayRecordContract
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceContract
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareYoutubeInfoContract
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.PicSize
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ResourceInfo
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareCover
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareInfo
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareResourceDataItem
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareThumbs
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.ShareUser
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.YoutubeInfo

class ShareResourceCursorMapper {

    /**
     * The record id falls back to -1 when it is missing. Time, position and duration fall back to
     * 0. The literal 2 and a fresh CloudFile are passed through unchanged for every row.
     */
    fun toRecentlyWatchedVideo(cursor: Cursor): RecentlyWatchedVideo {
        return RecentlyWatchedVideo(
            cursor.readLong(SharePlayRecordContract.RECORD_ID) ?: -1L,
            cursor.readLong(SharePlayRecordContract.RECORD_TIME) ?: 0L,
            cursor.readLong(SharePlayRecordContract.CUR_POSITION) ?: 0L,
            2,
            CloudFile(),
            buildResourceDataItem(cursor),
            cursor.readLong(SharePlayRecordContract.DURATION) ?: 0L
        )
    }

    /**
     * Builds the resource, file, owner and YouTube parts from the same row and bundles them. Any
     * column missing from the cursor leaves its default in place rather than failing.
     */
    private fun buildResourceDataItem(cursor: Cursor): ShareResourceDataItem {
        // Type and kind default to 1, while the other numbers default to 0 and text defaults to
        // "". The three trailing arguments are always null. FROM_TYPE is read as a Long and then
        // narrowed with toInt, which keeps only the low 32 bits, so 3000000000 becomes -1294967296
        // here.
        val info = ResourceInfo(
            cursor.readLong(ShareResourceContract.ID) ?: 0L,
            cursor.readInt(ShareResourceContract.LIKED_COUNT) ?: 0,
            cursor.readInt(ShareResourceContract.LIKED) ?: 0,
            cursor.readString(ShareFileContract.NAME) ?: "",
            cursor.readInt(ShareResourceContract.TYPE) ?: 1,
            cursor.readInt(ShareResourceContract.SHARED) ?: 0,
            cursor.readInt(ShareResourceContract.KIND) ?: 1,
            cursor.readInt(ShareResourceContract.WEIGHT) ?: 0,
            cursor.readLong(ShareResourceContract.LOCAL_CTIME_NANO)
                ?: 0L,
            cursor.readLong(ShareResourceContract.CATEGORY_ID) ?: 0L,
            cursor.readString(ShareResourceContract.PRODUCT_YEAR) ?: "",
            cursor.readInt(ShareResourceContract.TV_CNT) ?: 0,
            PicSize(
                cursor.readInt(ShareResourceContract.PIC_SIZE_WIDTH) ?: 0,
                cursor.readInt(ShareResourceContract.PIC_SIZE_HEIGHT) ?: 0
            ),
            (
                cursor.readLong(
                    ShareFileContract.FROM_TYPE
                ) ?: 0L
                ).toInt(),
            cursor.readInt(ShareFileContract.ADULT) ?: 0,
            cursor.readInt(ShareFileContract.RECENTLY_UPDATE) ?: 0,
            cursor.readInt(ShareFileContract.VIEWS_CNT) ?: 0,
            null,
            null,
            null
        )
        // Every field comes from the file contract except the link, which is read from the
        // resource contract.
        val file = ShareInfo(
            cursor.readLong(ShareFileContract.UK) ?: 0L,
            cursor.readString(ShareFileContract.SERVER_FILENAME) ?: "",
            cursor.readLong(ShareFileContract.FS_ID) ?: 0L,
            cursor.readLong(ShareFileContract.SHARE_ID) ?: 0L,
            cursor.readString(ShareFileContract.PATH) ?: "",
            cursor.readString(ShareResourceContract.LINK) ?: "",
            cursor.readLong(ShareFileContract.SERVER_CTIME) ?: 0L,
            cursor.readLong(ShareFileContract.SERVER_TIME) ?: 0L,
            cursor.readLong(ShareFileContract.DURATION) ?: 0L,
            cursor.readLong(ShareFileContract.SIZE) ?: 0L,
            ShareThumbs(
                cursor.readString(ShareFileContract.THUMBS_ICON) ?: "",
                cursor.readString(ShareFileContract.THUMBS_URL1) ?: "",
                cursor.readString(ShareFileContract.THUMBS_URL2) ?: "",
                cursor.readString(ShareFileContract.THUMBS_URL3) ?: ""
            ),
            ShareCover(
                cursor.readString(ShareFileContract.COVER_ICON) ?: "",
                cursor.readString(ShareFileContract.COVER_URL1) ?: "",
                cursor.readString(ShareFileContract.COVER_URL2) ?: "",
                cursor.readString(ShareFileContract.COVER_URL3) ?: ""
            ),
            cursor.readString(ShareFileContract.MD5) ?: "",
            cursor.readLong(ShareFileContract.LIKE_NUM) ?: 0L
        )
        val owner = ShareUser(
            cursor.readString(ShareResourceContract.USER_HEAD_URL) ?: "",
            cursor.readString(ShareResourceContract.USER_NAME) ?: "",
            cursor.readLong(ShareFileContract.FOLLOWER_CNT) ?: 0L,
            cursor.readInt(ShareFileContract.FOLLOW_STATUS) ?: 0
        )
        // Only four fields are read from the cursor; the last two are fixed at 0 and "".
        val youtubeInfo = YoutubeInfo(
            cursor.readLong(ShareYoutubeInfoContract.YOUTUBE_CATEGORY_ID) ?: 0L,
            cursor.readString(ShareYoutubeInfoContract.CHANNEL_ID) ?: "",
            cursor.readString(ShareYoutubeInfoContract.ORIGIN_RES_ID) ?: "",
            cursor.readInt(ShareYoutubeInfoContract.SHORTS_STATUS) ?: 0,
            0,
            ""
        )
        // FROM_TYPE is read a second time, now through readInt. A value outside the Int range
        // fails to parse and becomes 0 here, so 3000000000 yields 0, unlike the wrapped value
        // stored in info.
        val source = cursor.readInt(ShareFileContract.FROM_TYPE) ?: 0
        return ShareResourceDataItem(source, owner, file, info, youtubeInfo)
    }

    // Returns null when the column is missing or cannot be read.
    private fun Cursor.readString(column: Column): String? {
        // The column's toString() is used as the lookup name, and getColumnIndex gives -1 when no
        // column has that name.
        val index = getColumnIndex(column.toString())
        if (index < 0) return null
        return try {
            // Any exception from getString, such as the cursor not being on a row, is turned into
            // null.
            getString(index)
        } catch (e: Exception) {
            null
        }
    }

    // Returns null when the column is missing, empty or not a valid number.
    private fun Cursor.readLong(column: Column): Long? {
        val index = getColumnIndex(column.toString())
        if (index < 0) return null
        return try {
            // The value is read as text and then parsed, so stored numeric text works. Null or
            // empty text yields null. Text like "1.5" or "12a" throws NumberFormatException, which
            // the catch below turns into null.
            val value: String? = getString(index)
            if (value.isNullOrEmpty()) null else value.toLong()
        } catch (e: Exception) {
            null
        }
    }

    // Returns null when the column is missing, empty or not a valid number.
    private fun Cursor.readInt(column: Column): Int? {
        val index = getColumnIndex(column.toString())
        if (index < 0) return null
        return try {
            // The same text-then-parse path as readLong. A value such as "3000000000" overflows
            // toInt, throws, and yields null, so the caller's default applies.
            val value: String? = getString(index)
            if (value.isNullOrEmpty()) null else value.toInt()
        } catch (e: Exception) {
            null
        }
    }
}
