/*
 * Parcelable bookmark record with only non-null fields; isDefault is an Int, while isChecked is a
 * Boolean.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_home

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
@Parcelize
class BookMark(
    val id: Long,
    val iconUrl: String,
    val name: String,
    val content: String,
    val addTime: Long,
    val isDefault: Int,
    val isChecked: Boolean,
) : Parcelable
