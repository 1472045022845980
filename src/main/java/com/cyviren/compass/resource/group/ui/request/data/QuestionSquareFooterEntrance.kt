/*
 * Marker record that RequestResourceViewModel appends after the last item of a non-empty record
 * list holding seven or fewer records. Its parcel form is one int, which the creator reads and
 * discards before returning a fresh instance, so the write and the read must stay paired.
 */
package com.cyviren.compass.resource.group.ui.request.data

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.resource.group.base.domain.job.server.response.BaseSearchResourceRecordData

/**
 * 搜索历史项不超过7个时，补充问题广场入口
 */
class QuestionSquareFooterEntrance : BaseSearchResourceRecordData() {

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(1)
    }

    class ParcelCreator : Parcelable.Creator<QuestionSquareFooterEntrance> {
        override fun createFromParcel(parcel: Parcel): QuestionSquareFooterEntrance {
            parcel.readInt()
            return QuestionSquareFooterEntrance()
        }

        override fun newArray(size: Int): Array<QuestionSquareFooterEntrance?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionSquareFooterEntrance> = ParcelCreator()
    }
}
