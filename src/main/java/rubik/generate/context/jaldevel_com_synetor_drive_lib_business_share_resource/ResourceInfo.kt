/*
 * Holds the details of one shared resource, filled from JSON through the @SerializedName keys and
 * passed between Android components as a Parcelable. writeToParcel flattens every field in a fixed
 * order, and ResourceInfoParcelCreator rebuilds the object by reading the same order back, so the
 * two lists must change together. The nullable picSize travels behind a 0/1 presence int, while
 * the nullable strings rely on the parcel's own null marker for strings.
 */
package rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.google.gson.annotations.SerializedName

/**
 *@Describe resource details of a shared item
 **/
@ModelMarker
@Keep
class ResourceInfo(
    // 资源id
    @SerializedName("id") val id: Long,
    // 点赞数
    @SerializedName("liked_count") val likeNum: Int,
    // 用户点赞状态
    @SerializedName("liked") val likeState: Int,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: Int,
    @SerializedName("shared") val shared: Int,
    // 分享资源类型
    @SerializedName("kind") val kind: Int,
    // 权重
    @SerializedName("weight") val weight: Int,
    // 本地创建时间，单位纳秒
    @SerializedName("local_ctime_nano") val localCTimeNano: Long,
    // 分类id
    @SerializedName("category_id") val categoryId: Long,
    // 年代信息
    @SerializedName("product_year") val productYear: String?,
    // 总集数
    @SerializedName("tv_cnt") val tvCnt: Int,
    // 图片尺寸
    @SerializedName("pic_size") val picSize: PicSize?,
    // 来源
    @SerializedName("from") val from: Int,
    // 成人内容标记
    @SerializedName("adult") val adult: Int,
    // 是否最近有更新
    @SerializedName("is_recently_update") val recentlyUpdate: Int,
    // 资源的播放数
    @SerializedName("views_cnt") val viewsCnt: Int,
    // 源链接域名
    @SerializedName("origin_domain") val originDomain: String?,
    // 源链接地址
    @SerializedName("origin_url") val originUrl: String?,
    // 标签
    @SerializedName("tag_words") val tag: String?
) : Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here is the whole layout: each write pairs with the read at the same position in
     * createFromParcel, so inserting, removing or reordering one field shifts every value after
     * it.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeLong(id)
            writeInt(likeNum)
            writeInt(likeState)
            writeString(name)
            writeInt(type)
            writeInt(shared)
            writeInt(kind)
            writeInt(weight)
            writeLong(localCTimeNano)
            writeLong(categoryId)
            writeString(productYear)
            writeInt(tvCnt)
            // Writes 0 for a missing picSize, or 1 followed by its own fields; for example, a null
            // picSize costs one int, and the reader then moves straight on to from.
            if (picSize == null) {
                writeInt(0)
            } else {
                writeInt(1)
                picSize.writeToParcel(this, flags)
            }
            writeInt(from)
            writeInt(adult)
            writeInt(recentlyUpdate)
            writeInt(viewsCnt)
            writeString(originDomain)
            writeString(originUrl)
            writeString(tag)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResourceInfo> = ResourceInfoParcelCreator()
    }

    class ResourceInfoParcelCreator : Parcelable.Creator<ResourceInfo> {
        override fun createFromParcel(parcel: Parcel): ResourceInfo {
            // Kotlin evaluates these arguments left to right, so the reads consume the parcel in
            // the written order. The !! on name asserts that the string read back is non-null, and
            // the readInt before PicSize decides whether any PicSize bytes are read at all.
            return ResourceInfo(
                parcel.readLong(), parcel.readInt(), parcel.readInt(),
                parcel.readString()!!, parcel.readInt(), parcel.readInt(),
                parcel.readInt(), parcel.readInt(), parcel.readLong(),
                parcel.readLong(), parcel.readString(), parcel.readInt(),
                if (parcel.readInt() == 0) null else PicSize.CREATOR.createFromParcel(parcel),
                parcel.readInt(), parcel.readInt(), parcel.readInt(),
                parcel.readInt(), parcel.readString(), parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ResourceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
