/*
 * Extends the passport reply with an optional ServerPublicKeyBean; toString adds pp3 after the
 * base code, logid and msg text.
 */
package com.jaldevel.drive.login.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ServerPublicKeyResponse(@SerializedName("data") val data: ServerPublicKeyBean?) :
    PassportResponse() {
    override fun toString(): String = "${super.toString()}, pp3=${data?.pp3}"

    /**
     * This override replaces the base layout: it writes a presence int, 0 for null data, otherwise
     * 1 followed by the bean's pp3 string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        if (data == null) {
            writeInt(0)
        } else {
            writeInt(1)
            data.writeToParcel(this, flags)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ServerPublicKeyResponse> = object :
            Parcelable.Creator<ServerPublicKeyResponse> {
            override fun createFromParcel(source: Parcel) = source.run {
                // A 0 flag gives null data; any other value lets the nested CREATOR read the pp3
                // string from the same parcel.
                ServerPublicKeyResponse(if (readInt() == 0) null else ServerPublicKeyBean.CREATOR.createFromParcel(
                    this
                ))
            }

            override fun newArray(size: Int): Array<ServerPublicKeyResponse?> = arrayOfNulls(size)
        }
    }
}
