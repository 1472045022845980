/*
 * Wraps the card list from the reply's "card_list" field and carries it through a Parcel.
 * writeToParcel writes a presence flag, then the size and each card in order, and createFromParcel
 * reads them back in that same order, so the two must change together.
 */
package com.cyviren.compass.radar.domain

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Detail(
    @SerializedName("card_list")
    val cardList: List<RadarCardResponse>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes only 0, while an empty list writes 1 and then 0, so it reads back as
        // an empty list, not null.
        if (cardList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(cardList.size)
            for (item in cardList) {
                item.writeToParcel(parcel, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Detail> {
        override fun createFromParcel(source: Parcel): Detail {
            val listSize = source.readInt()
            val cardList = if (listSize == 0) {
                null
            } else {
                List(source.readInt()) {
                    RadarCardResponse.CREATOR.createFromParcel(source)
                }
            }
            return Detail(cardList)
        }

        override fun newArray(size: Int): Array<Detail?> = arrayOfNulls(size)
    }
}
