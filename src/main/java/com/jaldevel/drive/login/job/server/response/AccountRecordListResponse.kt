/*
 * Holds a nullable list of login history records and writes it to a Parcel. The layout is a
 * presence flag, then the count, then each record's own fields. RecordListCreator reads them back
 * in that same order, so a null list and an empty list stay different.
 */
package com.jaldevel.drive.login.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 登录历史记录列表
 */
class AccountRecordListResponse(
    @SerializedName("data")
    val data: List<LoginHistoryResponse>?
) : Response() {

    /**
     * Only data is written. Null writes a single 0. Two records write 1, 2, then each record's
     * fields. An empty list writes 1, 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        when (data) {
            null -> out.writeInt(0)
            else -> {
                out.writeInt(1)
                out.writeInt(data.size)
                data.forEach {
                    it.writeToParcel(out, flags)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountRecordListResponse> = RecordListCreator()
    }

    class RecordListCreator : Parcelable.Creator<AccountRecordListResponse> {
        override fun createFromParcel(parcel: Parcel): AccountRecordListResponse {
            return parseFromParcel(parcel)
        }

        fun parseFromParcel(parcel: Parcel): AccountRecordListResponse {
            // Flag 0 gives back a null list, not an empty one.
            val data = when (parcel.readInt()) {
                0 -> null
                else -> {
                    val size = parcel.readInt()
                    val recordList = ArrayList<LoginHistoryResponse>(size)
                    repeat(size) {
                        // Each record uses up exactly its own fields, so the next record starts
                        // right where this one ends.
                        recordList.add(LoginHistoryResponse.CREATOR.createFromParcel(parcel))
                    }

                    recordList
                }
            }

            return AccountRecordListResponse(data)
        }

        override fun newArray(size: Int): Array<AccountRecordListResponse?> {
            return newRecordArray(size)
        }

        fun newRecordArray(size: Int): Array<AccountRecordListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
