/*
 * Carries an optional content Uri and an optional status listener across a parcel. The Uri is
 * written as a Parcelable and the listener through Java serialization. createFromParcel reads them
 * back in write order, so a change to one method needs the same change in the other.
 */
package com.cyviren.compass.extdownload.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.cyviren.compass.extdownload.IStatusListener

data class OutputStreamWrapper(
    val uri: Uri?,
    val listener: IStatusListener?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeSerializable(listener)
    }

    companion object CREATOR : Parcelable.Creator<OutputStreamWrapper> {
        override fun createFromParcel(parcel: Parcel): OutputStreamWrapper {
            return parcel.run {
                OutputStreamWrapper(
                    readParcelable(OutputStreamWrapper::class.java.classLoader),
                    readSerializable() as IStatusListener?
                )
            }
        }

        override fun newArray(size: Int): Array<OutputStreamWrapper?> = arrayOfNulls(size)
    }
}
