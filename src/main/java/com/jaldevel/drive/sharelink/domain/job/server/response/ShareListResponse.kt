/*
 * Carries a server list of CloudFile entries with a share id and a uk string, built on the network
 * Response base and made Parcelable. writeToParcel and createShareListResponse share one order:
 * shareId, uk, the list size, then each file.
 */
package com.jaldevel.drive.sharelink.domain.job.server.response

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
    val list: List<CloudFile>
) : Response(), Parcelable {
    /**
     * The list is written with no null flag because its type is non-null, and each CloudFile goes
     * through writeParcelable, which records its class so the reader can rebuild it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(shareId)
        dest.writeString(uk)
        dest.writeInt(list.size)
        list.forEach {
            dest.writeParcelable(it, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareListResponse> {
            override fun createFromParcel(source: Parcel): ShareListResponse {
                return createShareListResponse(source)
            }

            override fun newArray(size: Int): Array<ShareListResponse?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Reads len entries with this class's loader into a list typed as nullable, then casts it
         * to List<CloudFile> for the constructor.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createShareListResponse(parcel: Parcel): ShareListResponse {
            val shareId = parcel.readString()
            val uk = parcel.readString()
            val len = parcel.readInt()
            val list = ArrayList<CloudFile?>(len)
            repeat(len) {
                list.add(parcel.readParcelable<CloudFile>(ShareListResponse::class.java.classLoader))
            }
            return ShareListResponse(shareId, uk, list as List<CloudFile>)
        }
    }
}
