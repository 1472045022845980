/*
 * Describes one share: the sharer's uk, the file's ids, path, link, times, size and md5, plus
 * optional thumbnail and cover blocks. It is filled from JSON through the @SerializedName keys and
 * round-trips through a Parcel, where writeToParcel and ShareInfoParcelCreator must keep the same
 * field sequence. The nested ShareThumbs and ShareCover are written inline after a 0/1 presence
 * int, not parceled as separate objects.
 */
package rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.google.gson.annotations.SerializedName

/**
 *@Describe share info of a shared item
 **/
@ModelMarker
@Keep
class ShareInfo(
    // 分享用户的uk
    @SerializedName("uk") val uk: Long,
    // 文件名称
    @SerializedName("server_filename") val fileName: String,
    // 文件id
    @SerializedName("fs_id") val fsId: Long,
    // 分享id
    @SerializedName("share_id") val shareId: Long,
    // 分享文件的文件地址
    @SerializedName("path") val path: String,
    // 分享链接
    @SerializedName("link") val link: String,
    // 服务端创建时间
    @SerializedName("server_ctime") val serverCTime: Long,
    // 服务端时间
    @SerializedName("server_time") val serverTime: Long,
    // 时长
    @SerializedName("duration") val duration: Long,
    // 文件大小
    @SerializedName("size") val fileSize: Long,
    // 缩略图
    @SerializedName("thumbs") val shareThumbs: ShareThumbs?,
    // 封面
    @SerializedName("cover") val shareCover: ShareCover?,
    // 资源md5值
    @SerializedName("md5") val md5: String,
    // 点赞数
    @SerializedName("like_num") val likeNum: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Ten scalar and string fields come first, then the two optional nested blocks, then md5 and
     * likeNum; the reader mirrors this sequence exactly.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeLong(uk)
            writeString(fileName)
            writeLong(fsId)
            writeLong(shareId)
            writeString(path)
            writeString(link)
            writeLong(serverCTime)
            writeLong(serverTime)
            writeLong(duration)
            writeLong(fileSize)
            // Each optional block is a presence int followed, only when that int is 1, by the
            // nested object's four strings; with thumbs absent and cover present, the parcel holds
            // 0, then 1 and the four cover strings.
            if (shareThumbs == null) {
                writeInt(0)
            } else {
                writeInt(1)
                shareThumbs.writeToParcel(this, flags)
            }
            if (shareCover == null) {
                writeInt(0)
            } else {
                writeInt(1)
                shareCover.writeToParcel(this, flags)
            }
            writeString(md5)
            writeLong(likeNum)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareInfo> = ShareInfoParcelCreator()
    }

    class ShareInfoParcelCreator : Parcelable.Creator<ShareInfo> {
        override fun createFromParcel(parcel: Parcel): ShareInfo {
            // The two readInt calls are the presence flags, read in the same thumbs-then-cover
            // order as written, so a 0 yields null without consuming any nested bytes.
            return ShareInfo(
                parcel.readLong(), parcel.readString()!!, parcel.readLong(),
                parcel.readLong(), parcel.readString()!!, parcel.readString()!!,
                parcel.readLong(), parcel.readLong(), parcel.readLong(),
                parcel.readLong(),
                if (parcel.readInt() == 0) null else ShareThumbs.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else ShareCover.CREATOR.createFromParcel(parcel),
                parcel.readString()!!, parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ShareInfo?> {
            return arrayOfNulls(size)
        }
    }
}
