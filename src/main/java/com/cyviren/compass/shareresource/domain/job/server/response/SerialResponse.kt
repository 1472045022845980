/*
 * Holds a nullable list of CloudFile under the JSON key "list". It parcels that list as a presence
 * flag and an element count, then writes each element with writeParcelable. Because
 * writeParcelable records the element's class name together with its data, reading uses
 * readParcelable with this class's class loader to resolve CloudFile. For example, a two-element
 * list is written as 1, 2, then each element's class name and data.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 连续剧数据集合信息
 */
class SerialResponse(
    @SerializedName("list")
    val list: List<CloudFile>?
) : Response(), Parcelable {

    constructor(src: Parcel) : this(
        list = src.run {
            if (readInt() == 0) null else {
                val size = readInt()
                // The buffer is typed CloudFile? because readParcelable can return null. The list
                // is then cast to List<CloudFile> to fit the property type.
                val items = ArrayList<CloudFile?>(size)
                repeat(size) {
                    items.add(readParcelable<CloudFile>(SerialResponse::class.java.classLoader))
                }
                @Suppress("UNCHECKED_CAST")
                items as List<CloudFile>
            }
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (list == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The element count comes before the elements so the reader knows how many
            // readParcelable calls to make. An empty list writes 1, 0 and reads back as an empty
            // list.
            dest.writeInt(list.size)
            list.forEach {
                dest.writeParcelable(it, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SerialResponse> =
            object : Parcelable.Creator<SerialResponse> {
                override fun createFromParcel(source: Parcel): SerialResponse {
                    return SerialResponse(source)
                }

                override fun newArray(size: Int): Array<SerialResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }

}
