/*
 * Records that a guide was shown for a shared resource, passed as a Parcel. All three fields are
 * nullable, so each one is written as a 0/1 presence flag followed by its value when present, and
 * ShareResourceGuideRecordCreator reads them back in the same order.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable

/**
 * [ShareResourceGuideRecord] 分享资源引导记录
 */
class ShareResourceGuideRecord(
    val shareResourceId: Long?,
    val guideType: Int?,
    val appearedDate: Long?  // 展示引导的日期
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The layout is flag, long; flag, int; flag, long. guideType is written as an int, so the
     * creator must use readInt for it, not readLong.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (shareResourceId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(shareResourceId)
        }
        if (guideType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // guideType is a plain Int and is written unchecked. Any value, not only 0 or 1,
            // survives the round trip.
            parcel.writeInt(guideType)
        }
        if (appearedDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(appearedDate)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourceGuideRecord> = ShareResourceGuideRecordCreator()
    }
}
