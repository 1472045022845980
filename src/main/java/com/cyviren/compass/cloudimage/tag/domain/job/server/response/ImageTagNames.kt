/*
 * Holds one tag name per language code, filled by Gson from JSON keys and passed between Android
 * components as a Parcelable. writeToParcel writes the eleven strings in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.cyviren.compass.cloudimage.tag.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 图像标签名称
 *
 * Gson 解析：key 须与 JSON 字段名一致。
 */
data class ImageTagNames(
    @SerializedName("en") val en: String,
    @SerializedName("es") val es: String,
    @SerializedName("hi") val hi: String,
    @SerializedName("id") val id: String,
    @SerializedName("ja") val ja: String,
    @SerializedName("ko") val ko: String,
    @SerializedName("ru") val ru: String,
    @SerializedName("th") val th: String,
    @SerializedName("ar") val ar: String,
    @SerializedName("pt") val pt: String,
    @SerializedName("vi") val vi: String,
) : Parcelable {
    /**
     * Reads must follow the exact order of writeToParcel, since a Parcel has no field names. Each
     * readString result is asserted non-null with !!, so a null string in the parcel throws here.
     */
    constructor(parcel: Parcel) : this(
        en = parcel.readString()!!,
        es = parcel.readString()!!,
        hi = parcel.readString()!!,
        id = parcel.readString()!!,
        ja = parcel.readString()!!,
        ko = parcel.readString()!!,
        ru = parcel.readString()!!,
        th = parcel.readString()!!,
        ar = parcel.readString()!!,
        pt = parcel.readString()!!,
        vi = parcel.readString()!!
    )

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Adding or removing a language means changing this list and the constructor at the same
     * position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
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

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageTagNames> = ImageTagNamesCreator()
    }

    class ImageTagNamesCreator : Parcelable.Creator<ImageTagNames> {
        override fun createFromParcel(parcel: Parcel): ImageTagNames {
            return ImageTagNames(parcel)
        }

        /**
         * The framework fills the returned null slots itself.
         */
        override fun newArray(size: Int): Array<ImageTagNames?> {
            return arrayOfNulls(size)
        }
    }
}
