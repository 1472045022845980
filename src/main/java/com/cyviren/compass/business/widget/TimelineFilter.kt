/*
 * Parcelable, JSON-serializable filter for the timeline album, made of an optional media type and
 * an optional bucket id. From these it builds SQL WHERE fragments on the `category` and
 * `bucket_id` columns, and `queryWhereSql` passes them to `joinNonBlankAnd`. The Parcel layout is
 * an int flag, then the enum name when present, then bucketId. CREATOR reads these back in the
 * same order.
 */
package com.cyviren.compass.business.widget

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.Gson
import com.torsavio.united.core.debug.DebugLog
import com.torsavio.united.core.os.cursor.joinNonBlankAnd

/**
 * @Decsription 时间轴相册过滤器
 */
@Keep
data class TimelineFilter(
    /**
     * 媒体类型
     */
    val mediaType: MediaTypes? = null,

    /**
     * 文件夹过滤
     */
    val bucketId: String? = null
) : Parcelable {

    /**
     * 通过指定[MediaTypes]组装查询SQL
     */
    private fun getMediaTypeQuerySql(): String {
        // A null media type, or any value other than image or video, yields an empty fragment.
        return when (mediaType) {
            MediaTypes.TYPE_IMAGE -> "(category = ${MediaTypes.TYPE_IMAGE.mediaType})"
            MediaTypes.TYPE_VIDEO -> "(category = ${MediaTypes.TYPE_VIDEO.mediaType})"
            else -> ""
        }
    }

    /**
     * 通过指定文件夹id组装查询SQL
     */
    private fun getBucketQuerySql(): String {
        // A null or blank id gives an empty fragment. Otherwise the id is inserted as given; for
        // example, "42" becomes "(bucket_id = 42)".
        return if (bucketId.isNullOrBlank()) {
            ""
        } else {
            "(bucket_id = ${bucketId})"
        }
    }

    /**
     * 清理模块查询的WHERE语句
     */
    fun getCleanupQueryWhereSql(): String {
        // The result ignores both fields and always matches the image and video categories.
        return "(category = ${MediaTypes.TYPE_IMAGE.mediaType}) " +
                "OR (category = ${MediaTypes.TYPE_VIDEO.mediaType})"
    }

    /**
     * 查询SQL的WHERE语句
     */
    val queryWhereSql: String
        get() {
            return joinNonBlankAnd(listOf(getMediaTypeQuerySql(), getBucketQuerySql()))
        }

    /**
     * 将对象转换成json字符串
     */
    fun toJson(): String {
        // Gson serializes through reflection on the field names `mediaType` and `bucketId`, which
        // @Keep preserves.
        return Gson().toJson(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag tells a null media type apart from a set one. The enum is stored by name, so
        // `valueOf` on the read side needs the same constant names.
        if (mediaType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(mediaType.name)
        }
        dest.writeString(bucketId)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<TimelineFilter> {
            override fun createFromParcel(parcel: Parcel): TimelineFilter {
                return TimelineFilter(
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        // `valueOf` throws IllegalArgumentException for an unknown name, and `!!`
                        // throws on a null string.
                        MediaTypes.valueOf(parcel.readString()!!)
                    },
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<TimelineFilter?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * 将对象的json字符串转换成[TimelineFilter]对象
         *
         * @return 返回解析后的[TimelineFilter]对象，[json]为null或空，或者格式非法，返回一个null
         */
        fun fromJson2(json: String?): TimelineFilter? {
            // Null, empty or whitespace-only input returns null without parsing.
            if (json.isNullOrBlank()) {
                return null
            }
            return try {
                // Any parse failure is logged and turned into null instead of being thrown.
                Gson().fromJson(json, TimelineFilter::class.java)
            } catch (throwable: Throwable) {
                DebugLog.logError(throwable)
                null
            }
        }
    }
}
