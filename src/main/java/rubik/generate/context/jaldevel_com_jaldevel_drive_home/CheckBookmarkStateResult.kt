/*
 * Parcelable answer pairing an isBookmarked flag with a nullable BookMark; the two are set
 * independently.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_home

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
@Parcelize
class CheckBookmarkStateResult(
    val isBookmarked: Boolean,
    val bookmark: BookMark?,
) : Parcelable
