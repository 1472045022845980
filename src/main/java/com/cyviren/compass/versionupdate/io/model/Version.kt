/*
 * Version data that Gson fills through the SerializedName keys, as a Response subclass. It can
 * also be passed between components as a Parcelable. Null strings survive the round trip, because
 * writeString accepts null and readString returns it.
 */
package com.cyviren.compass.versionupdate.io.model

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
     * Write order must match the read order in createFromParcel exactly: four strings, two ints,
     * then md5.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(version)
        out.writeString(title)
        out.writeString(detail)
        out.writeString(url)
        out.writeInt(forceUpdate)
        out.writeInt(versionCode)
        out.writeString(md5)
    }

    class VersionCreator : Parcelable.Creator<Version> {
        /**
         * Constructor arguments are positional, so each read lines up with the matching write
         * above.
         */
        override fun createFromParcel(parcel: Parcel): Version {
            return Version(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Version?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Android finds this by reflection as a static field named CREATOR, which is why JvmField
         * is needed.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Version> = VersionCreator()
    }
}
