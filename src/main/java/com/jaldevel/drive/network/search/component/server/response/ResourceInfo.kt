/*
 * Describes one resource item as the server sends it, with Gson field names, and moves it between
 * components through a Parcel. writeToParcel and CREATOR share one fixed field order. The nullable
 * ints isDir and adult are sent as a presence flag, followed by the value only when present.
 * Nullable strings rely on Parcel's own null handling, and counters and states such as likeNum and
 * likeState are var so callers can change them in place.
 */
package com.jaldevel.drive.network.search.component.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ResourceInfo(
    @SerializedName("id")
    val id: Long = 0,

    @SerializedName("liked_count")
    var likeNum: Int = 0,

    @SerializedName("liked")
    var likeState: Int = 0,

    @SerializedName("type")
    val type: Int,

    @SerializedName("shared")
    var shared: Int = 0,

    @SerializedName("kind")
    var kind: Int = 1,

    @SerializedName("weight")
    var weight: Int = 0,

    @SerializedName("local_ctime_nano")
    val localCTimeNano: Long = 0L,

    @SerializedName("category_id")
    var categoryId: Long = 0L,

    @SerializedName("product_year")
    val productYear: String? = "",

    @SerializedName("tv_cnt")
    val tvCnt: Int = 0,

    @SerializedName("is_dir")
    val isDir: Int? = 0,

    @SerializedName("tag")
    val tag: String? = "",

    @SerializedName("is_recently_update")
    val recentlyUpdate: Int = 0,

    @SerializedName("adult")
    val adult: Int? = 0,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order must match the argument order in createFromParcel exactly.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeInt(likeNum)
        out.writeInt(likeState)
        out.writeInt(type)
        out.writeInt(shared)
        out.writeInt(kind)
        out.writeInt(weight)
        out.writeLong(localCTimeNano)
        out.writeLong(categoryId)
        // writeString accepts null, and readString returns that null back, so productYear and tag
        // need no flag.
        out.writeString(productYear)
        out.writeInt(tvCnt)
        // Writing isDir as null produces a single 0, while isDir = 1 produces 1 then 1. The reader
        // therefore consumes one or two ints depending on the flag.
        if (isDir == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(isDir)
        }
        out.writeString(tag)
        out.writeInt(recentlyUpdate)
        // Uses the same presence-flag pattern as isDir.
        if (adult == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(adult)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResourceInfo> = object : Parcelable.Creator<ResourceInfo> {
            override fun createFromParcel(parcel: Parcel): ResourceInfo {
                // Named arguments are evaluated in the order written, so the reads follow the
                // write order. In each conditional, the flag is read before its value.
                return ResourceInfo(
                    id = parcel.readLong(),
                    likeNum = parcel.readInt(),
                    likeState = parcel.readInt(),
                    type = parcel.readInt(),
                    shared = parcel.readInt(),
                    kind = parcel.readInt(),
                    weight = parcel.readInt(),
                    localCTimeNano = parcel.readLong(),
                    categoryId = parcel.readLong(),
                    productYear = parcel.readString(),
                    tvCnt = parcel.readInt(),
                    isDir = if (parcel.readInt() == 0) null else parcel.readInt(),
                    tag = parcel.readString(),
                    recentlyUpdate = parcel.readInt(),
                    adult = if (parcel.readInt() == 0) null else parcel.readInt(),
                )
            }

            override fun newArray(size: Int): Array<ResourceInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
