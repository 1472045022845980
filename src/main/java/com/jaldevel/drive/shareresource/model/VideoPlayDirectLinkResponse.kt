/*
 * Models a server response holding a direct video play link and makes it Parcelable so Android can
 * pass it between components. The outer response writes a presence flag and then hands off to the
 * nested Data, which writes its one url string. The CREATOR objects read these back in the same
 * order, so writing and reading must stay in step.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class VideoPlayDirectLinkResponse(@SerializedName("data") var data: Data?) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val data = this.data
        // A leading flag marks whether the nested data follows
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<VideoPlayDirectLinkResponse> {
        /**
         * Reads the flag written by writeToParcel; 0 gives null data without reading anything
         * further.
         */
        override fun createFromParcel(parcel: Parcel) = VideoPlayDirectLinkResponse(
                if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<VideoPlayDirectLinkResponse?>(size)
    }

    /**
     * The url comes from the JSON key "data", so the link sits at data.data in the payload.
     */
    data class Data(@SerializedName("data") var url: String?) : Parcelable {
        /**
         * The read order must match writeToParcel, which writes only url; a null url reads back as
         * null.
         */
        private constructor(parcel: Parcel) : this(
                parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel) = Data(parcel)

            override fun newArray(size: Int) = arrayOfNulls<Data?>(size)
        }
    }
}
