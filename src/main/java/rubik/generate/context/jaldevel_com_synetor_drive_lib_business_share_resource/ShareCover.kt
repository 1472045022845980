/*
 * Carries the icon and three cover image URLs of a shared item, mapped from JSON and made
 * Parcelable by writing the four strings in order and reading them back in that same order.
 */
package rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.google.gson.annotations.SerializedName

/**
 *@Describe cover of a shared item
 **/
@ModelMarker
@Keep
class ShareCover(
    // icon链接
    @SerializedName("icon") val coverIcon: String,
    // 封面图URL1
    @SerializedName("url1") val coverUrl1: String,
    // 封面图URL2
    @SerializedName("url2") val coverUrl2: String,
    // 封面图URL3
    @SerializedName("url3") val coverUrl3: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order icon, url1, url2, url3 must match the four reads in createFromParcel, because the
     * parcel holds only the values and no field names.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(coverIcon)
            writeString(coverUrl1)
            writeString(coverUrl2)
            writeString(coverUrl3)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareCover> = ShareCoverParcelCreator()
    }

    class ShareCoverParcelCreator : Parcelable.Creator<ShareCover> {
        override fun createFromParcel(parcel: Parcel): ShareCover {
            // Each !! asserts that a non-null string was read back, matching the non-null
            // properties written above.
            return ShareCover(
                parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ShareCover?> {
            return arrayOfNulls(size)
        }
    }
}
