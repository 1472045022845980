/*
 * Carries a total count and an optional list of ShareResourceDataItem entries. It is loaded from
 * JSON by the total and detail keys and passed between components as a Parcelable. Keep prevents
 * code shrinking from removing or renaming the class.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TagProfileData(
    @SerializedName("total") val total: Int,
    @SerializedName("detail") val detail: List<ShareResourceDataItem>?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(total)
        // A 0/1 flag before the list keeps null distinct from an empty list. Null writes only 0,
        // while an empty list writes 1 and then a size of 0.
        if (detail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(detail.size)
            detail.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<TagProfileData> {
        override fun createFromParcel(parcel: Parcel): TagProfileData {
            return TagProfileData(
                total = parcel.readInt(),
                detail = if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    mutableListOf<ShareResourceDataItem>().apply {
                        repeat(size) {
                            add(ShareResourceDataItem.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<TagProfileData?> {
            return arrayOfNulls(size)
        }
    }
}
