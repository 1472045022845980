/*
 * Parcelable result pairing a success flag with a nullable BookMark; the bookmark may be null
 * whatever success says.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_home

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
@Parcelize
class AddBookmarkResult(
    val success: Boolean,
    val bookmark: BookMark?,
) : Parcelable
