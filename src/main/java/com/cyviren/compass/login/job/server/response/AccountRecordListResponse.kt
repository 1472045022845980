/*
 * Carries a nullable list of login history records from the JSON "data" key and moves it through
 * an Android Parcel. The writer and the private creator share one layout: a presence int, then a
 * count, then each record in its own layout. A change on either side must be mirrored on the
 * other.
 */
package com.cyviren.compass.login.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * accountrecordlist
 */
class AccountRecordListResponse(
    @SerializedName("data")
    val data: List<LoginHistoryResponse>?
) : Response() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        } else {
            // An empty list writes 1 then 0 and is read back as an empty list, while null writes a
            // lone 0, so the two stay distinct.
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            data.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountRecordListResponse> = AccountRecordListResponseCreator()
    }
}

private class AccountRecordListResponseCreator : Parcelable.Creator<AccountRecordListResponse> {
    override fun createFromParcel(parcel: Parcel): AccountRecordListResponse {
        // Despite its name, this first int is the presence flag; the count is read only when it is
        // nonzero.
        val dataSize = parcel.readInt()
        val data = if (dataSize == 0) {
            null
        } else {
            val size = parcel.readInt()
            val arrayList = ArrayList<LoginHistoryResponse>(size)
            (0 until size).forEach { _ ->
                arrayList.add(LoginHistoryResponse.CREATOR.createFromParcel(parcel))
            }
            arrayList as List<LoginHistoryResponse>
        }
        return AccountRecordListResponse(data)
    }

    override fun newArray(size: Int): Array<AccountRecordListResponse?> {
        return arrayOfNulls(size)
    }
}
