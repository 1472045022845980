/*
 * Carries a list of CloudFile objects from the JSON key list and moves it through an Android
 * Parcel. Each file is written with writeParcelable, which records the class along with the data.
 * Each file is read back with readParcelable, which uses this class's class loader to resolve the
 * recorded class.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class SerialResponse(
    @SerializedName("list")
    val list: List<CloudFile>?
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The layout is 1, then the size, then one writeParcelable entry per file; a null list
            // is the single int 0.
            parcel.writeInt(list.size)
            list.forEach { file ->
                parcel.writeParcelable(file, flags)
            }
        }
    }

    class Creator : Parcelable.Creator<SerialResponse> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): SerialResponse {
            return SerialResponse(
                list = if (source.readInt() == 0) {
                    null
                } else {
                    (0 until source.readInt()).map {
                        source.readParcelable<CloudFile>(SerialResponse::class.java.classLoader)
                    } as List<CloudFile>
                }
            )
        }

        override fun newArray(size: Int): Array<SerialResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SerialResponse> = Creator()
    }
}
