/*
 * Carries one tag name for each of eleven language codes, which Gson fills from the matching JSON
 * keys. The names are parcelled as eleven strings in a fixed order, and the private creator reads
 * them back in that same order. ImageTagConfigResponse embeds this block in its own parcel after a
 * presence marker.
 */
package com.jaldevel.drive.cloudimage.tag.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ImageTagNames(
    @SerializedName("en")
    val en: String,

    @SerializedName("es")
    val es: String,

    @SerializedName("hi")
    val hi: String,

    @SerializedName("id")
    val id: String,

    @SerializedName("ja")
    val ja: String,

    @SerializedName("ko")
    val ko: String,

    @SerializedName("ru")
    val ru: String,

    @SerializedName("th")
    val th: String,

    @SerializedName("ar")
    val ar: String,

    @SerializedName("pt")
    val pt: String,

    @SerializedName("vi")
    val vi: String
) : Parcelable {

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * This write order is the contract with createFromParcel, so reordering or adding a field must
     * be mirrored there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(en)
            writeString(es)
            writeString(hi)
            writeString(id)
            writeString(ja)
            writeString(ko)
            writeString(ru)
            writeString(th)
            writeString(ar)
            writeString(pt)
            writeString(vi)
        }
    }

    /** @notice Do not delete, the system will call this method. */
    private object ImageTagNamesCreator : Parcelable.Creator<ImageTagNames> {
        override fun createFromParcel(source: Parcel): ImageTagNames {
            // Each !! throws NullPointerException if the parcel yields a null string, so every
            // field must have been written as non-null.
            return ImageTagNames(
                en = source.readString()!!,
                es = source.readString()!!,
                hi = source.readString()!!,
                id = source.readString()!!,
                ja = source.readString()!!,
                ko = source.readString()!!,
                ru = source.readString()!!,
                th = source.readString()!!,
                ar = source.readString()!!,
                pt = source.readString()!!,
                vi = source.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<ImageTagNames?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Static field that Android looks up to rebuild instances, including the nested block
         * inside ImageTagConfigResponse.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImageTagNames> = ImageTagNamesCreator
    }
}
