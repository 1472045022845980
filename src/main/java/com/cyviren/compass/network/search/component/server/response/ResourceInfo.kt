/*
 * Describes one search resource as received in JSON, and lets it travel through a Parcel. Gson
 * maps each snake_case key to a property, and most properties have a default value. writeToParcel
 * and CREATOR.createFromParcel must keep the same field order, because the parcel stores bare
 * values with no keys. Each of the two nullable Int fields is written as a 0/1 presence flag, and
 * its value follows only when it is present. Nullable Strings go through writeString and
 * readString, which carry null themselves.
 */
package com.cyviren.compass.network.search.component.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ResourceInfo(
    @SerializedName("id") val id: Long = 0,

    @SerializedName("liked_count") var likeNum: Int = 0,

    @SerializedName("liked") var likeState: Int = 0,

    @SerializedName("type") val type: Int,

    @SerializedName("shared") var shared: Int = 0,

    @SerializedName("kind") var kind: Int = 1,

    @SerializedName("weight") var weight: Int = 0,

    // 发布的时间
    @SerializedName("local_ctime_nano") val localCTimeNano: Long = 0,

    // 分类栏目的id
    @SerializedName("category_id") var categoryId: Long = 0,

    // 资源年份
    @SerializedName("product_year") val productYear: String? = "",

    // 电视剧集数
    @SerializedName("tv_cnt") val tvCnt: Int = 0,

    // 是否是目录夹
    // 0
    // 1
    @SerializedName("is_dir") val isDir: Int? = 0,

    // 标签
    @SerializedName("tag") val tag: String? = "",

    // 是否是最近更新
    //  0  1
    @SerializedName("is_recently_update") val recentlyUpdate: Int = 0,

    // 是否是成人内容
    //  0  1
    @SerializedName("adult") val adult: Int? = 0,

    ) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ResourceInfo> {
        override fun createFromParcel(parcel: Parcel): ResourceInfo {
            // Arguments are positional and follow constructor order, matching the write order;
            // adding a field on one side only shifts every later value.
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
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                )
        }

        override fun newArray(size: Int): Array<ResourceInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(likeNum)
        parcel.writeInt(likeState)
        parcel.writeInt(type)
        parcel.writeInt(shared)
        parcel.writeInt(kind)
        parcel.writeInt(weight)
        // Longs use writeLong so the reader's readLong calls at the id, time and category
        // positions line up with them.
        parcel.writeLong(localCTimeNano)
        parcel.writeLong(categoryId)
        parcel.writeString(productYear)
        parcel.writeInt(tvCnt)
        // For example, isDir = 1 is written as the ints 1, 1, while null is written as a single 0;
        // this is why the reader takes the second int only after a nonzero flag.
        if (isDir == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isDir)
        }
        parcel.writeString(tag)
        parcel.writeInt(recentlyUpdate)
        if (adult == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(adult)
        }
    }
}
