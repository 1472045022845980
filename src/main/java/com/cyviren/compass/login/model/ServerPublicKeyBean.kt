/*
 * Parcelable holder for the server public key string pp3, written to and read from the Parcel by
 * hand.
 */
package com.cyviren.compass.login.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * @Desc 服务端公钥bean类
 */
class ServerPublicKeyBean(
    @SerializedName("pp3")
    val pp3:String?
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pp3)
    }

    companion object CREATOR : Parcelable.Creator<ServerPublicKeyBean> {
        override fun createFromParcel(source: Parcel): ServerPublicKeyBean {
            // Reads the one string writeToParcel wrote; a null pp3 comes back from the round trip
            // as null.
            return ServerPublicKeyBean(source.readString())
        }

        override fun newArray(size: Int): Array<ServerPublicKeyBean?> {
            return arrayOfNulls(size)
        }
    }
}
