/*
 * Holds one version record from the server, which Gson fills from JSON with snake_case keys for
 * the forced flag, version code and md5, and which is Parcelable so it can pass between Android
 * components. writeToParcel and VersionCreator must agree on field order and types, because a
 * Parcel is read back by position.
 */
package com.jaldevel.drive.versionupdate.io.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class Version(
    @JvmField
    val version: String? = null,
    @JvmField
    val title: String? = null,
    @JvmField
    val detail: String? = null,
    @JvmField
    val url: String? = null,
    @JvmField
    @SerializedName("force_update")
    val forceUpdate: Int = 0,
    @JvmField
    @SerializedName("version_code")
    val versionCode: Int = 0,
    @JvmField
    @SerializedName("md5")
    val md5: String? = null
) : Response(), Parcelable {

    /**
     * Writes the seven fields in declaration order, and the strings may be null here.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(version)
        dest.writeString(title)
        dest.writeString(detail)
        dest.writeString(url)
        dest.writeInt(forceUpdate)
        dest.writeInt(versionCode)
        dest.writeString(md5)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Version> = VersionCreator()
    }

    class VersionCreator : Parcelable.Creator<Version> {
        /**
         * Reads four strings, two ints, then one string, matching writeToParcel; changing the
         * order on either side shifts every later value.
         */
        override fun createFromParcel(parcel: Parcel): Version =
            Version(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()
            )

        override fun newArray(size: Int): Array<Version?> =
            arrayOfNulls(size)
    }

}
