package com.cyviren.compass.resource.group.ui.request.data

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.resource.group.base.domain.job.server.response.BaseSearchResourceRecordData

/**
 * Entrance row inserted into lists longer than seven records, before every run of thirty records.
 * It carries no data.
 */
class QuestionSquareEntrance2 : BaseSearchResourceRecordData() {

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // Writes a single int that createFromParcel reads back and discards.
        parcel.writeInt(1)
    }

    class ParcelCreator : Parcelable.Creator<QuestionSquareEntrance2> {
        override fun createFromParcel(parcel: Parcel): QuestionSquareEntrance2 {
            parcel.readInt()
            return QuestionSquareEntrance2()
        }

        override fun newArray(size: Int): Array<QuestionSquareEntrance2?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionSquareEntrance2> = ParcelCreator()
    }
}
