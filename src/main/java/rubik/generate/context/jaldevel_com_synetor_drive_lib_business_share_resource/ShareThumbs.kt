/*
 * Carries the icon and three thumbnail URLs of a shared item, mapped from JSON by the
 * @SerializedName keys and parceled as four strings in a fixed order.
 */
package rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.google.gson.annotations.SerializedName

/**
 *@Describe thumbnails of a shared item
 **/
@ModelMarker
@Keep
class ShareThumbs(
    // icon链接
    @SerializedName("icon") val icon: String,
    // 缩略图URL1
    @SerializedName("url1") val thumbUrl1: String,
    // 缩略图URL2
    @SerializedName("url2") val thumbUrl2: String,
    // 缩略图URL3
    @SerializedName("url3") val thumbUrl3: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order icon, url1, url2, url3 is the only layout information in the parcel, so it
     * must match the four reads in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(icon)
            writeString(thumbUrl1)
            writeString(thumbUrl2)
            writeString(thumbUrl3)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareThumbs> = ShareThumbsParcelCreator()
    }

    class ShareThumbsParcelCreator : Parcelable.Creator<ShareThumbs> {
        override fun createFromParcel(parcel: Parcel): ShareThumbs {
            return ShareThumbs(
                parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readString()!!
            )
        }

        /**
         * Returns a null-filled array of the requested size, used when a parcel holds an array of
         * ShareThumbs.
         */
        override fun newArray(size: Int): Array<ShareThumbs?> {
            return arrayOfNulls(size)
        }
    }
}
