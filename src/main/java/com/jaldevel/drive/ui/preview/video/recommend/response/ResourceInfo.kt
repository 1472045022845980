/*
 * Describes the resource behind a recommendation as plain numbers and strings mapped from JSON:
 * like count and state, type, kind, weight, category, year, tag and flags. writeToParcel writes
 * every field in declaration order. createFromParcel rebuilds the object by calling the
 * constructor positionally, so the write order, the read order and the constructor parameter order
 * must stay identical. Adding or moving a field means changing all three.
 */
package com.jaldevel.drive.ui.preview.video.recommend.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ResourceInfo(
    @SerializedName("id")
    val id: Long = 0L,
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
) : Parcelable, Serializable {

    /**
     * True only for the value 1; 0, 2 or any other number gives false.
     */
    fun isRecentlyUpdate() = recentlyUpdate == 1

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this.id)
        dest.writeInt(this.likeNum)
        dest.writeInt(this.likeState)
        dest.writeInt(this.type)
        dest.writeInt(this.shared)
        dest.writeInt(this.kind)
        dest.writeInt(this.weight)
        dest.writeLong(this.localCTimeNano)
        dest.writeLong(this.categoryId)
        // writeString accepts null and readString returns it, so productYear and tag need no
        // separate presence flag.
        dest.writeString(this.productYear)
        dest.writeInt(this.tvCnt)
        // Nullable Int fields write a 0/1 presence flag before the value. For example, isDir =
        // null writes just 0, and isDir = 1 writes 1 followed by 1.
        val isDir = this.isDir
        if (isDir == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(isDir)
        }
        dest.writeString(this.tag)
        dest.writeInt(this.recentlyUpdate)
        val adult = this.adult
        if (adult == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(adult)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResourceInfo> {
            override fun createFromParcel(parcel: Parcel): ResourceInfo {
                // Each nullable field first consumes its flag and reads the value only when the
                // flag is nonzero, mirroring the writes above position for position.
                return ResourceInfo(
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<ResourceInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
