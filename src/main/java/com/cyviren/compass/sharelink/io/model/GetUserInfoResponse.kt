/*
 * Carries the user records that Gson reads from the records key, and makes them parcelable. The
 * parcel holds a presence flag, then a count and each record, and createFromParcel reads that same
 * sequence back. A null list therefore stays null and an empty list comes back empty.
 */
package com.cyviren.compass.sharelink.io.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.account.io.model.UserInfoBean
import kotlin.jvm.JvmField

class GetUserInfoResponse(
    @SerializedName("records")
    @JvmField
    val mRecords: ArrayList<UserInfoBean>? = null
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A flag of 0 marks a null list so the reader can tell it apart from an empty one; for
        // example, two records are written as 1, 2, record, record.
        if (mRecords == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(mRecords.size)
            mRecords.forEach {
                parcel.writeParcelable(it, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetUserInfoResponse> = GetUserInfoResponseCreator()
    }

    class GetUserInfoResponseCreator : Parcelable.Creator<GetUserInfoResponse> {

        /**
         * readParcelable may return null, so the list is built with nullable elements and then
         * cast unchecked to the element type the constructor takes.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): GetUserInfoResponse {
            return GetUserInfoResponse(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    // Items are added as read, null entries included
                    ArrayList<UserInfoBean?>(size).also { list ->
                        for (i in 0 until size) {
                            // The class loader of this class is handed to readParcelable to
                            // resolve each record's class.
                            list.add(parcel.readParcelable(GetUserInfoResponse::class.java.classLoader))
                        }
                    } as ArrayList<UserInfoBean>
                }
            )
        }

        override fun newArray(size: Int): Array<GetUserInfoResponse?> {
            return arrayOfNulls(size)
        }

    }
}
