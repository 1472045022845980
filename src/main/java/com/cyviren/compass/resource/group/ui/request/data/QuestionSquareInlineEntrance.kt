/*
 * Marker record that RequestResourceViewModel inserts into record lists longer than seven, at
 * index 4 and after every further 30 records. Its parcel form is one int, which is read back and
 * ignored when a new instance is created.
 */
package com.cyviren.compass.resource.group.ui.request.data

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.resource.group.base.domain.job.server.response.BaseSearchResourceRecordData

class QuestionSquareInlineEntrance : BaseSearchResourceRecordData() {

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(1)
    }

    class ParcelCreator : Parcelable.Creator<QuestionSquareInlineEntrance> {
        override fun createFromParcel(parcel: Parcel): QuestionSquareInlineEntrance {
            parcel.readInt()
            return QuestionSquareInlineEntrance()
        }

        override fun newArray(size: Int): Array<QuestionSquareInlineEntrance?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionSquareInlineEntrance> = ParcelCreator()
    }
}
