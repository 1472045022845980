/*
 * Holds one ad creative's fields, filled by Gson from the JSON keys named in SerializedName, and
 * moves them across Android Parcel boundaries. writeToParcel writes the fields in a fixed order,
 * and the nested creator reads them back in that same order. Adding, removing or reordering a
 * field means changing both methods together, or every later field is read from the wrong
 * position. Android finds the creator through the CREATOR field in the companion object when it
 * rebuilds an instance.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DirectAdResponse(
    @SerializedName("text")
    val text: String? = "",
    @SerializedName("material_url")
    val materialUrl: String? = "",
    @SerializedName("material_type")
    val materialType: String? = "",
    @SerializedName("link")
    val link: String? = "",
    @SerializedName("deep_link")
    val deeplink: String? = "",
    @SerializedName("exposure_key")
    val exposureKey: String? = "",
    @SerializedName("click_key")
    val clickKey: String? = "",
    @SerializedName("ecpm")
    val ecpm: Double? = 0.0,
    @SerializedName("exposure_url")
    val exposureUrl: String? = "",
    @SerializedName("click_url")
    val clickUrl: String? = ""
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.text)
        dest.writeString(this.materialUrl)
        dest.writeString(this.materialType)
        dest.writeString(this.link)
        dest.writeString(this.deeplink)
        dest.writeString(this.exposureKey)
        dest.writeString(this.clickKey)
        // ecpm can be null, so a 0/1 marker int is written before it; a null ecpm writes only 0,
        // while 2.5 writes 1 and then 2.5. The creator reads the marker to decide whether a double
        // follows.
        if (this.ecpm == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.ecpm)
        }
        dest.writeString(this.exposureUrl)
        dest.writeString(this.clickUrl)
    }

    /**
     * Parcel实现类
     *
     */
    class DirectAdResponseParcelCreator
    constructor() : Parcelable.Creator<DirectAdResponse> {
        override fun createFromParcel(parcel: Parcel): DirectAdResponse {
            // Each readString consumes the next string in the order writeToParcel wrote them. A
            // field that was written as null comes back as null, not as the "" default, because
            // null is passed explicitly.
            val obj = DirectAdResponse(
                text = parcel.readString(),
                materialUrl = parcel.readString(),
                materialType = parcel.readString(),
                link = parcel.readString(),
                deeplink = parcel.readString(),
                exposureKey = parcel.readString(),
                clickKey = parcel.readString(),
                ecpm = if (parcel.readInt() == 0) null else parcel.readDouble(),
                exposureUrl = parcel.readString(),
                clickUrl = parcel.readString()
            )
            return obj
        }

        override fun newArray(size: Int): Array<DirectAdResponse?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /** 实现Parcelable接口的CREATOR对象，从Parcel还原DirectAdResponse  */
        @JvmField
        val CREATOR: Parcelable.Creator<DirectAdResponse> = DirectAdResponseParcelCreator()
    }
}
