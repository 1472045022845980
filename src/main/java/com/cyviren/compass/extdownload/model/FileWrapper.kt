/*
 * Carries an optional file and an optional status listener across a parcel, writing both with Java
 * serialization; createFromParcel reads them back in the same order, so the two methods must
 * change together.
 */
package com.cyviren.compass.extdownload.model

import android.os.Parcel
import android.os.Parcelable
import com.cyviren.compass.extdownload.IStatusListener
import java.io.File

data class FileWrapper(
    val file: File?,
    val listener: IStatusListener?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(file)
        dest.writeSerializable(listener)
    }

    companion object CREATOR : Parcelable.Creator<FileWrapper> {
        override fun createFromParcel(parcel: Parcel): FileWrapper {
            return parcel.run {
                // Reads the file first, then the listener, matching the write order in
                // writeToParcel.
                FileWrapper(readSerializable() as File?, readSerializable() as IStatusListener?)
            }
        }

        override fun newArray(size: Int): Array<FileWrapper?> = arrayOfNulls(size)
    }
}
