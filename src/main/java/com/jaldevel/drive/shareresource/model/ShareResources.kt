/*
 * Wraps a list of ShareResource for Parcel transfer. The size is written first, then each element
 * through writeParcelable, and ShareResourcesCreator reads that many elements back.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResource
import com.torsavio.kotlin.extension.Tag

@Tag("ShareResources")
data class ShareResources(val shareResources: List<ShareResource>) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(shareResources.size)
        shareResources.forEach { parcel.writeParcelable(it, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    class ShareResourcesCreator : Parcelable.Creator<ShareResources> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): ShareResources {
            val resourcesSize = parcel.readInt()
            val shareResources = ArrayList<ShareResource?>(resourcesSize)
            for (i in 0 until resourcesSize) {
                // readParcelable needs a class loader to resolve the element class name that
                // writeParcelable stored, so ShareResources' own loader is passed.
                shareResources.add(parcel.readParcelable(ShareResources::class.java.classLoader))
            }
            // readParcelable returns a nullable type, so the list is built as nullable and cast
            // here. The @Suppress on this method covers this unchecked cast.
            return ShareResources(shareResources as List<ShareResource>)
        }

        override fun newArray(size: Int): Array<ShareResources?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResources> = ShareResourcesCreator()
    }
}
