/*
 * Carries a share id, a uk value and the CloudFile list from a server reply, on top of the
 * Response base, and can be sent through a Parcel. ParcelCreator reads the same sequence that
 * writeToParcel writes, so the two must keep the same order.
 */
package com.cyviren.compass.sharelink.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class ShareListResponse(
    @SerializedName("share_id")
    var shareId: String? = null,

    @SerializedName("uk")
    var uk: String? = null,

    @SerializedName("list")
    val list: List<CloudFile>,
) : Response(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shareId)
        parcel.writeString(uk)

        // The count is written first so the reader knows how many entries follow. writeParcelable
        // also records each entry's class for readParcelable.
        parcel.writeInt(list.size)
        for (item in list) {
            parcel.writeParcelable(item, flags)
        }


    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareListResponse> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<ShareListResponse> {
        /**
         * readParcelable returns a nullable value, so the list is built as List<CloudFile?> and
         * then cast without a check to List<CloudFile>.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): ShareListResponse {
            return ShareListResponse(
                parcel.readString(),
                parcel.readString(),
                arrayListOf<CloudFile?>().apply {
                    val size = parcel.readInt()
                    for (i in 0 until size) {
                        add(parcel.readParcelable(ShareListResponse::class.java.classLoader))
                    }
                } as List<CloudFile>

            )
        }

        override fun newArray(size: Int): Array<ShareListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
