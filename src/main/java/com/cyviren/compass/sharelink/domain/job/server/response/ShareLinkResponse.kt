/*
 * Holds one share link decoded from a JSON server reply through Gson field names, and lets it
 * cross Android components as a Parcelable or be stored as a database row. writeToParcel and
 * ParcelCreator.createFromParcel walk the fields in the same fixed order, with the file list
 * written inline, so any added or moved field must change both methods together. toContentValues
 * keeps the scalar fields and only the number of files.
 */
package com.cyviren.compass.sharelink.domain.job.server.response

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.ContentValues
import com.cyviren.compass.sharelink.model.ShareLinkContract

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
    val public: Int = 0,

    @SerializedName("short_link")
    val shortLink: String? = null,
) : Parcelable {

    companion object {
        const val INSERT = 1 // 新增
        const val DELETE = 2  // 删除
        const val MODIFY = 3  // 修改

        @JvmField
        val CREATOR: Parcelable.Creator<ShareLinkResponse> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<ShareLinkResponse> {
        override fun createFromParcel(parcel: Parcel): ShareLinkResponse {
            return parcel.run {
                // Arguments are evaluated left to right, so the values are read in exactly the
                // order writeToParcel wrote them, and the file list's presence flag is read before
                // its count.
                ShareLinkResponse(
                    readLong(),
                    readInt(),
                    readLong(),
                    readInt(),
                    // a leading 0 marks a null file list, otherwise the count follows
                    if (readInt() == 0) null else readInt().let { count ->
                        ArrayList<ShareLinkFileResponse>(count).apply {
                            for (index in 0 until count) {
                                // Each file is read with ShareLinkFileResponse's own creator,
                                // which matches the inline writeToParcel calls, so no class name
                                // is stored between items.
                                add(ShareLinkFileResponse.CREATOR.createFromParcel(parcel))
                            }
                        }
                    },
                    readLong(),
                    readInt(),
                    readInt(),
                    readString(),
                    readInt(),
                    readString(),
                )
            }
        }

        override fun newArray(size: Int): Array<ShareLinkResponse?> = arrayOfNulls(size)

    }

    override fun describeContents(): Int = 0

    /**
     * With two files this writes ctime, diffRecordType, expireTime, expireType, then 1, 2, both
     * files and the last six fields. A null list writes a single 0 instead.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeLong(ctime)
            writeInt(diffRecordType)
            writeLong(expireTime)
            writeInt(expireType)
            if (fsIdsAndPaths == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // An empty list writes 1 then 0, so it reads back as an empty list rather than
                // null.
                writeInt(fsIdsAndPaths.size)
                fsIdsAndPaths.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
            writeLong(shareId)
            writeInt(status)
            writeInt(typicalCategory)
            writeString(typicalPath)
            writeInt(public)
            writeString(shortLink)
        }
    }

    /**
     * Builds a ShareLinkContract row, and each line pairs a column with a field value.
     */
    fun toContentValues(): ContentValues = ContentValues {
        ShareLinkContract.C_TIME - ctime
        ShareLinkContract.ID - shareId
        ShareLinkContract.TYPICAL_PATH - typicalPath
        ShareLinkContract.TYPICAL_CATEGORY - typicalCategory
        ShareLinkContract.EXPIRED_TIME_SECOND - expireTime
        ShareLinkContract.SHORT_LINK - shortLink
        ShareLinkContract.STATUS - status
        // Null and empty lists both store 0 here.
        ShareLinkContract.FILE_COUNT - (fsIdsAndPaths?.size ?: 0)
        ShareLinkContract.PUBLIC - public
        ShareLinkContract.EXPIRED_TYPE - expireType
    }


}
