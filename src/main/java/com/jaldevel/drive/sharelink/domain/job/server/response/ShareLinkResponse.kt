/*
 * Holds one share link record parsed by Gson from the server's JSON keys and passes it on in two
 * ways: toContentValues flattens it into a row keyed by ShareLinkContract columns, and
 * writeToParcel with createShareLinkResponse sends it through a Parcel. The writer and the reader
 * share one fixed field order, so any field that is added or moved must be changed in both. The
 * nested file list travels as full ShareLinkFileResponse entries in the parcel but only as a count
 * in the row.
 */
package com.jaldevel.drive.sharelink.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.sharelink.model.ShareLinkContract
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.ContentValues

class ShareLinkResponse(
    @SerializedName("ctime")
    val ctime: Long = 0,

    @SerializedName("diff_record_type")
    val diffRecordType: Int = 0,

    @SerializedName("expired_time")
    val expireTime: Long = 0,

    @SerializedName("expired_type")
    val expireType: Int = 0,

    @SerializedName("fs_ids_and_paths")
    val fsIdsAndPaths: List<ShareLinkFileResponse>? = null,

    @SerializedName("share_id")
    val shareId: Long = 0,

    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("typical_category")
    val typicalCategory: Int = 0,

    @SerializedName("typical_path")
    val typicalPath: String? = null,

    @SerializedName("public")
    val `public`: Int = 0,

    @SerializedName("short_link")
    val shortLink: String? = null,
) : Parcelable {
    /**
     * Builds a row for the share link table in which diffRecordType is not written and the file
     * list shrinks to its size, so a null list and an empty list both give FILE_COUNT 0, while
     * three entries give 3.
     */
    fun toContentValues(): android.content.ContentValues {
        return ContentValues {
            ShareLinkContract.C_TIME - ctime
            ShareLinkContract.ID - shareId
            ShareLinkContract.TYPICAL_PATH - typicalPath
            ShareLinkContract.TYPICAL_CATEGORY - typicalCategory
            ShareLinkContract.EXPIRED_TIME_SECOND - expireTime
            ShareLinkContract.SHORT_LINK - shortLink
            ShareLinkContract.STATUS - status
            ShareLinkContract.FILE_COUNT - (fsIdsAndPaths?.size ?: 0)
            ShareLinkContract.PUBLIC - `public`
            ShareLinkContract.EXPIRED_TYPE - expireType
        }
    }

    /**
     * Writes fields in exactly the order createShareLinkResponse reads them, and the two must stay
     * in step or every later read is shifted.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(ctime)
        dest.writeInt(diffRecordType)
        dest.writeLong(expireTime)
        dest.writeInt(expireType)
        // A leading flag tells null apart from empty: null writes just 0, an empty list writes 1
        // then 0, and two entries write 1, 2, then each entry's own fields.
        if (fsIdsAndPaths == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(fsIdsAndPaths.size)
            fsIdsAndPaths.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        dest.writeLong(shareId)
        dest.writeInt(status)
        dest.writeInt(typicalCategory)
        dest.writeString(typicalPath)
        dest.writeInt(`public`)
        dest.writeString(shortLink)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val INSERT = 1
        const val DELETE = 2
        const val MODIFY = 3

        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareLinkResponse> {
            override fun createFromParcel(source: Parcel): ShareLinkResponse {
                return createShareLinkResponse(source)
            }

            override fun newArray(size: Int): Array<ShareLinkResponse?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Reads back in writeToParcel's order, and the file list stays null unless the flag read
         * here is nonzero, in which case the length that follows sets how many entries
         * ShareLinkFileResponse.CREATOR reads.
         */
        private fun createShareLinkResponse(source: Parcel): ShareLinkResponse {
            val ctime = source.readLong()
            val diffRecordType = source.readInt()
            val expireTime = source.readLong()
            val expireType = source.readInt()
            var fsIdsAndPaths: List<ShareLinkFileResponse>? = null
            if (source.readInt() != 0) {
                val len = source.readInt()
                val list = ArrayList<ShareLinkFileResponse>(len)
                repeat(len) {
                    list.add(ShareLinkFileResponse.CREATOR.createFromParcel(source))
                }
                fsIdsAndPaths = list
            }
            val shareId = source.readLong()
            val status = source.readInt()
            val typicalCategory = source.readInt()
            val typicalPath = source.readString()
            val publicFlag = source.readInt()
            val shortLink = source.readString()
            return ShareLinkResponse(
                ctime = ctime,
                diffRecordType = diffRecordType,
                expireTime = expireTime,
                expireType = expireType,
                fsIdsAndPaths = fsIdsAndPaths,
                shareId = shareId,
                status = status,
                typicalCategory = typicalCategory,
                typicalPath = typicalPath,
                `public` = publicFlag,
                shortLink = shortLink,
            )
        }
    }
}
