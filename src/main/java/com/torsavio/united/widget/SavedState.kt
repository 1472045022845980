/*
 * View saved state that carries a week, an hour and a minute, each defaulting to 0.
 */
package com.torsavio.united.widget

import android.os.Parcel
import android.os.Parcelable
import android.view.View

internal class SavedState(superState: Parcelable?) : View.BaseSavedState(superState) {
    internal var week = 0
    internal var hourOfDay = 0
    internal var minuteOfHour = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // These three ints are written after the superclass state, so anything reading this parcel
        // must read them back in the same order.
        super.writeToParcel(out, flags)
        out.writeInt(week)
        out.writeInt(hourOfDay)
        out.writeInt(minuteOfHour)
    }

}
