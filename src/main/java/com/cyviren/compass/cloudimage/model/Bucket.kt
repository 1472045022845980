/*
 * Carries one image bucket (id, name, count, image path) across Android Parcel boundaries;
 * writeToParcel emits the fields in a fixed order and the nested creator reads them back in that
 * same order.
 */
package com.cyviren.compass.cloudimage.model

import android.os.Parcel
import android.os.Parcelable

class Bucket(val id: String, val name: String, val count: Int, val imgPath: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.name)
        dest.writeInt(this.count)
        dest.writeString(this.imgPath)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Bucket> = BucketCreator()
    }

    class BucketCreator : Parcelable.Creator<Bucket> {

        /**
         * Reads must mirror the write order (string, string, int, string); a null string in the
         * parcel makes !! throw.
         */
        override fun createFromParcel(source: Parcel): Bucket =
            Bucket(
                source.readString()!!, source.readString()!!, source.readInt(), source.readString()!!
            )

        override fun newArray(size: Int): Array<Bucket?> = arrayOfNulls(size)
    }
}
