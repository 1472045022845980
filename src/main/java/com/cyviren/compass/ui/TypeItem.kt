package com.cyviren.compass.ui

import androidx.annotation.DrawableRes

/**
 * One choice of a list of types, such as a share channel: its label, its icon and its type id.
 */
data class TypeItem(
    val text: String,
    @DrawableRes val resourceId: Int,
    val typeId: Int,
)
