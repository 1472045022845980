/*
 * Holds one episode row's display text and check-box flags together with its file id, path, link,
 * checksum and series number, passed around as a Parcelable.
 */
package com.jaldevel.drive.shareresource.ui.state

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SeriesUiItemState(
    val coverUrl: String,
    val title: String,
    val duration: String,
    val size: String = "",
    val showCheck: Boolean = false,
    var selected: Boolean = true,

    val fsId: Long,
    val path: String,
    val dLink: String,
    val md5: String,
    val seriesNumber: Int,

    @Transient
    var isCurrentPlayingItem: Boolean = false,
) : Parcelable
