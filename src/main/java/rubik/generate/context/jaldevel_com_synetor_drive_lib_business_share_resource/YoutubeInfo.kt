/*
 * A model that Gson fills from snake_case keys and that can travel through an Android Parcel. Five
 * fields use their @SerializedName keys, and viewCountText is matched by its own name. The Parcel
 * constructor and writeToParcel must handle the fields in the same order: Long, String, String,
 * Int, Int, String.
 */
package rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.google.gson.annotations.SerializedName

@ModelMarker
@Keep
class YoutubeInfo(
        @SerializedName("category_id")
        val categoryId: Long,

        @SerializedName("channel_id")
        val channelId: String,

        @SerializedName("origin_res_id")
        val origin_res_id: String,

        /**
         * 视频状态
         */
        @SerializedName("shorts_status")
        val shortsStatus: Int,

        /**
         * 是否从ytb-crack落地到youtube
         */
        @SerializedName("from_youtube_crack")
        val fromYoutubeCrackStatus: Int,

        val viewCountText: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<YoutubeInfo> {
        override fun createFromParcel(parcel: Parcel): YoutubeInfo {
            return YoutubeInfo(parcel)
        }

        override fun newArray(size: Int): Array<YoutubeInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If channelId or
     * origin_res_id is read back as null, the !! check throws a NullPointerException; only
     * viewCountText may be null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()) {

    }

    /**
     * Adding or reordering a field here needs the same change in the Parcel constructor above, or
     * every later read is shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(categoryId)
        parcel.writeString(channelId)
        parcel.writeString(origin_res_id)
        parcel.writeInt(shortsStatus)
        parcel.writeInt(fromYoutubeCrackStatus)
        parcel.writeString(viewCountText)
    }

    override fun describeContents(): Int {
        return 0
    }
}
