/*
 * Link between a share resource id and a file's fsId, stored through @Column fields and passed as
 * a Parcelable. Both ids are non-null longs, so they are written and read back as two plain longs,
 * shareResourceId first, with no presence flags.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.torsavio.autodata.Column

class ShareResourceFile(
        @Column
        val shareResourceId: Long,
        @Column
        val fsId: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeLong(shareResourceId)
            writeLong(fsId)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareResourceFile> {
            override fun createFromParcel(source: Parcel): ShareResourceFile {
                return ShareResourceFile(
                        source.readLong(),
                        source.readLong()
                )
            }

            override fun newArray(size: Int): Array<ShareResourceFile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
