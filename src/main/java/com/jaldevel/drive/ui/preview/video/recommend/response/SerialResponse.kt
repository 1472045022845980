/*
 * Holds the optional list of CloudFile entries from the list JSON field on top of the Response
 * base. It parcels the list as a null flag, then a count, then one writeParcelable record per
 * file.
 */
package com.jaldevel.drive.ui.preview.video.recommend.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class SerialResponse(
    @SerializedName("list")
    val list: List<CloudFile>?
) : Response(), Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val list = this.list
        if (list == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(list.size)
            list.forEach {
                // writeParcelable stores the element's class name ahead of its data, which is why
                // the reader passes a class loader to readParcelable; a null element is written as
                // a null marker.
                dest.writeParcelable(it, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SerialResponse> {
            // Null entries read from the parcel are kept as they are.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): SerialResponse {
                val list = if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    val list = mutableListOf<CloudFile?>()
                    repeat(size) {
                        list.add(parcel.readParcelable<CloudFile>(SerialResponse::class.java.classLoader))
                    }
                    list
                }
                // The unchecked cast changes only the static type of the list; no element is
                // checked or filtered.
                return SerialResponse(list as List<CloudFile>?)
            }

            override fun newArray(size: Int): Array<SerialResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
