/*
 * Wraps a list of ShareResource entries so they can be passed as one Parcelable. The list is
 * written as a count followed by each element through writeParcelable, which also records the
 * element's class. It is then read back in the same order.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResource

@Tag("ShareResources")
data class ShareResources(
    val shareResources: List<ShareResource>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(shareResources.size)
        shareResources.forEach {
            parcel.writeParcelable(it, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ShareResources> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): ShareResources {
            val size = parcel.readInt()
            // Items are added as read, without a null check
            val resources = mutableListOf<ShareResource?>()
            repeat(size) {
                // readParcelable uses this class loader to resolve the concrete class recorded for
                // each element; one element is read per count written.
                resources.add(parcel.readParcelable(ShareResources::class.java.classLoader))
            }
            return ShareResources(resources as List<ShareResource>)
        }

        override fun newArray(size: Int): Array<ShareResources?> {
            return arrayOfNulls(size)
        }
    }
}
