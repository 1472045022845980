/*
 * Carries the list of user records that Gson parses from the records key, and flattens it into a
 * Parcel so it can be passed between components. writeToParcel writes a presence flag, then the
 * count, then each record as a Parcelable. readUserInfoResponse reads that same sequence back, so
 * both sides must keep the layout in step.
 */
package com.jaldevel.drive.sharelink.io.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.account.io.model.UserInfoBean
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 获取用户信息接口的返回数据结构。
 *
 */
class GetUserInfoResponse(
    @JvmField
    @SerializedName("records")
    val mRecords: ArrayList<UserInfoBean>? = null
) : Response(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetUserInfoResponse> = GetUserInfoResponseCreator()
    }

    class GetUserInfoResponseCreator : Parcelable.Creator<GetUserInfoResponse> {
        override fun createFromParcel(parcel: Parcel): GetUserInfoResponse = readUserInfoResponse(parcel)

        fun readUserInfoResponse(parcel: Parcel): GetUserInfoResponse {
            val mRecords: ArrayList<UserInfoBean?>?
            if (parcel.readInt() == 0) {
                mRecords = null
            } else {
                val mRecordsSize = parcel.readInt()
                mRecords = ArrayList(mRecordsSize)
                repeat(mRecordsSize) {
                    // null entries are kept as read
                    mRecords.add(parcel.readParcelable<UserInfoBean>(GetUserInfoResponse::class.java.classLoader))
                }
            }
            // The cast only changes the declared element type, so any null entries read from the
            // parcel stay in the list.
            @Suppress("UNCHECKED_CAST")
            return GetUserInfoResponse(mRecords as ArrayList<UserInfoBean>?)
        }

        override fun newArray(size: Int): Array<GetUserInfoResponse?> = newUserInfoResponseArray(size)

        fun newUserInfoResponseArray(size: Int): Array<GetUserInfoResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // When mRecords is null, run is skipped and the elvis branch writes the single 0 flag.
        mRecords?.run {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach {
                parcel.writeParcelable(it, flags)
            }
        } ?: parcel.writeInt(0)
    }
}
