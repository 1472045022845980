/*
 * Carries a list of hot search words, which Gson reads from the "data" key, and passes it between
 * Android components as a Parcelable.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class HotSearchWordResponse(
    @SerializedName("data")
    var hotSearchWords: List<String>?
) : Response(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the word list goes into the parcel. A null list comes back as null through
        // createStringArrayList.
        parcel.writeStringList(hotSearchWords)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HotSearchWordResponse> {
            override fun createFromParcel(parcel: Parcel) = HotSearchWordResponse(
                parcel.createStringArrayList()
            )

            override fun newArray(size: Int): Array<HotSearchWordResponse?> = arrayOfNulls(size)
        }
    }
}
