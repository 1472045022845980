/*
 * A search result record with no fields of its own. It writes a single int to the Parcel and is
 * rebuilt as a new instance, so only its type survives parcelling.
 */
package com.jaldevel.drive.resource.group.ui.request.data

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.resource.group.base.domain.job.server.response.BaseSearchResourceRecordData

class QuestionSquareFooterEntrance : BaseSearchResourceRecordData() {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<QuestionSquareFooterEntrance> {
        override fun createFromParcel(parcel: Parcel): QuestionSquareFooterEntrance {
            // Reads the int that writeToParcel wrote so the parcel position stays aligned. Its
            // value is ignored.
            parcel.readInt()
            return QuestionSquareFooterEntrance()
        }

        override fun newArray(size: Int): Array<QuestionSquareFooterEntrance?> {
            return arrayOfNulls(size)
        }
    }
}
