/*
 * Describes a timeline query filter made of an optional media type and an optional bucket id. It
 * can be written to a Parcel, stored as JSON with Gson, and turned into SQL WHERE fragments over
 * the category and bucket_id columns. The Parcel layout is an int flag, then the media type name
 * only when the flag is 1, then bucketId, and createFromParcel reads back in that same order.
 */
package com.jaldevel.drive.business.widget

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.torsavio.united.core.debug.logThrowable
import com.torsavio.united.core.os.database.joinConditions

/**
 * 时间轴条件过滤器，用于根据条件来querydata
 * */
data class TimelineFilter(
    val mediaType: MediaTypes? = null,
    val bucketId: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimelineFilter> = object : Parcelable.Creator<TimelineFilter> {
            override fun createFromParcel(parcel: Parcel): TimelineFilter {
                // Flag 0 means no media type; otherwise the stored enum name is read, and valueOf
                // throws if it matches no constant.
                val mediaType = if (parcel.readInt() == 0) null else MediaTypes.valueOf(parcel.readString()!!)
                val bucketId = parcel.readString()
                return TimelineFilter(mediaType = mediaType, bucketId = bucketId)
            }

            override fun newArray(size: Int): Array<TimelineFilter?> {
                return arrayOfNulls<TimelineFilter>(size)
            }
        }

        fun parseJson(filter: String?): TimelineFilter? {
            // Null or blank input yields null, and JSON that fails to parse is logged and also
            // yields null instead of throwing.
            return if (filter.isNullOrBlank()) {
                null
            } else {
                try {
                    Gson().fromJson(filter, TimelineFilter::class.java)
                } catch (e: Throwable) {
                    e.logThrowable()
                    null
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (mediaType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(mediaType.name)
        }

        dest.writeString(bucketId)
    }

    fun toJson(): String = Gson().toJson(this)

    fun getQueryWhereSql(): String {
        // A field that is not set contributes an empty string, and how empty parts are combined is
        // left to joinConditions.
        return joinConditions(listOf(mediaTypeQuerySql(), bucketQuerySql()))
    }

    /**
     * Item数据清理的查询条件，目前要求只删除图片和视频
     */
    fun getCleanupQueryWhereSql(): String {
        // This does not depend on the filter's fields: it always matches images or videos.
        return "(category = ${MediaTypes.TYPE_IMAGE.mediaType}) OR (category = ${MediaTypes.TYPE_VIDEO.mediaType})"
    }

    private fun mediaTypeQuerySql(): String {
        return when (mediaType) {
            MediaTypes.TYPE_IMAGE -> "(category = ${MediaTypes.TYPE_IMAGE.mediaType})"
            MediaTypes.TYPE_VIDEO -> "(category = ${MediaTypes.TYPE_VIDEO.mediaType})"
            else -> ""
        }
    }

    private fun bucketQuerySql(): String {
        // For example, bucketId "42" gives "(bucket_id = 42)", while a null or blank id adds no
        // bucket condition.
        return if (bucketId.isNullOrBlank()) "" else "(bucket_id = $bucketId)"
    }

}
