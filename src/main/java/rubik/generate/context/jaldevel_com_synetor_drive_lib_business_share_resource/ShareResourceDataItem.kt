/*
 * Bundles one share entry: its from value, the sharing user, the share and resource details, and
 * optional YouTube data. Parceling writes each child's writeToParcel output straight into the same
 * parcel, and the creator rebuilds the children by calling their CREATORs in that same order.
 */
package rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.google.gson.annotations.SerializedName

/**
 *@Describe data item of a share resource
 **/
@ModelMarker
@Keep
class ShareResourceDataItem(
    // 分享来源
    @SerializedName("from") val from: Int,
    // 分享用户信息
    @SerializedName("share_user") val shareUser: ShareUser,
    // 分享信息
    @SerializedName("share_info") val shareInfo: ShareInfo,
    // 分享资源信息
    @SerializedName("resource_info") val resourceInfo: ResourceInfo,
    // Youtube分享信息
    @SerializedName("youtube_info") val youtubeInfo: YoutubeInfo?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(from)
            // The three required children are written without a presence flag because their
            // properties are non-null, so the reader calls their creators unconditionally.
            shareUser.writeToParcel(this, flags)
            shareInfo.writeToParcel(this, flags)
            resourceInfo.writeToParcel(this, flags)
            // youtubeInfo is the only optional child and gets a 0/1 flag before its fields.
            if (youtubeInfo == null) {
                writeInt(0)
            } else {
                writeInt(1)
                youtubeInfo.writeToParcel(this, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourceDataItem> = ShareResourceDataItemParcelCreator()
    }

    class ShareResourceDataItemParcelCreator : Parcelable.Creator<ShareResourceDataItem> {
        override fun createFromParcel(parcel: Parcel): ShareResourceDataItem {
            // Each child creator reads its own fields and leaves the parcel positioned at the next
            // child, which is why these calls must stay in the written order.
            return ShareResourceDataItem(
                parcel.readInt(), ShareUser.CREATOR.createFromParcel(
                    parcel
                ),
                ShareInfo.CREATOR.createFromParcel(parcel),
                ResourceInfo.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else YoutubeInfo.CREATOR.createFromParcel(
                    parcel
                )
            )
        }

        override fun newArray(size: Int): Array<ShareResourceDataItem?> {
            return arrayOfNulls(size)
        }
    }
}
