/*
 * HotSearchWordResponse carries a list of hot search strings under the JSON key data and parcels
 * it as a string list.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@Keep
data class HotSearchWordResponse(
    @SerializedName("data")
    var hotSearchWords: List<String>?,
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcel.writeStringList writes -1 for a null list, and createStringArrayList then returns
        // null, so a missing list stays null after the copy.
        parcel.writeStringList(hotSearchWords)
    }

    companion object CREATOR : Parcelable.Creator<HotSearchWordResponse> {
        override fun createFromParcel(parcel: Parcel): HotSearchWordResponse {
            return HotSearchWordResponse(parcel.createStringArrayList())
        }

        override fun newArray(size: Int): Array<HotSearchWordResponse?> {
            return arrayOfNulls(size)
        }
    }
}
