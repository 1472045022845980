/*
 * Record of a guide shown for a share resource, holding the resource id, a guide type code and the
 * date it appeared, stored through @Column fields and passed as a Parcelable. All three fields are
 * nullable, so each is written as an int flag (0 absent, 1 present) followed by its value when
 * present. CREATOR reads them back in the same order.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.torsavio.autodata.Column

class ShareResourceGuideRecord(
        @Column
        val shareResourceId: Long?,
        @Column
        val guideType: Int?,
        @Column
        val appearedDate: Long?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            if (shareResourceId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(shareResourceId)
            }
            if (guideType == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // guideType is an Int, so it uses writeInt here and readInt in CREATOR, unlike the
                // two long fields.
                writeInt(guideType)
            }
            if (appearedDate == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(appearedDate)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareResourceGuideRecord> {
            // Example: a record with only guideType = 1 parcels as 0, 1, 1, 0 and reads back as
            // (null, 1, null).
            override fun createFromParcel(source: Parcel): ShareResourceGuideRecord {
                return ShareResourceGuideRecord(
                        if (source.readInt() == 0) null else source.readLong(),
                        if (source.readInt() == 0) null else source.readInt(),
                        if (source.readInt() == 0) null else source.readLong()
                )
            }

            override fun newArray(size: Int): Array<ShareResourceGuideRecord?> {
                return arrayOfNulls(size)
            }
        }
    }

}
