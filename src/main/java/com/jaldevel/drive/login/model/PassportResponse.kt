/*
 * Base reply for passport calls: maps code, logid and msg from JSON, answers the
 * BaseNetworkResponse queries from them, and parcels the three values for this class's CREATOR.
 */
package com.jaldevel.drive.login.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.BaseNetworkResponse
import com.google.gson.annotations.SerializedName

/**
 * 通行证返回值基类
 */
open class PassportResponse(
        @SerializedName("code")
        val code: Int = 0,
        @SerializedName("logid")
        val logid: Long? = null,
        @SerializedName("msg")
        val msg: String? = null) : BaseNetworkResponse(), Parcelable {

    override fun getErrorNo() = code

    /**
     * A null logid gives the text "null", because Kotlin's toString on a nullable value does not
     * throw.
     */
    override fun getRequestId(): String = logid.toString()

    override fun getErrorMsg() = msg ?: ""

    /**
     * Only code 0 counts as success, and the constructor default is also 0, so an instance built
     * without a code reports success.
     */
    override fun isSuccess() = code == 0

    override fun toString() = "code = $code, logid= $logid, msg=$msg"

    override fun describeContents() = 0

    override fun getHeaderYme(): String = ""

    /**
     * The argument is discarded, so getHeaderYme returns the same value whatever was set.
     */
    override fun setHeaderYme(headerYme: String) {}

    /**
     * Layout: code, then a presence int, then logid as a long only when present, then msg; e.g.
     * code 5, logid 42, msg "x" writes 5, 1, 42L, "x".
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(code)
        if (logid == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(logid)
        }
        writeString(msg)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PassportResponse> = object :
            Parcelable.Creator<PassportResponse> {
            override fun createFromParcel(source: Parcel) = source.run {
                // Arguments are read left to right in the written order, and the flag is read
                // before readLong, so a null logid consumes no long.
                PassportResponse(readInt(), if (readInt() == 0) null else readLong(), readString())
            }

            override fun newArray(size: Int): Array<PassportResponse?> = arrayOfNulls(size)
        }
    }
}
